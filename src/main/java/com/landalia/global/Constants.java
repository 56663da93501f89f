/*
 * Collects global constants in nested holder classes, grouped by area.
 */
package com.landalia.global;

/**
 * 全局常量
 */
public class Constants {

    public static class MsgSection {
        // 传感器协议"进入对码(学习)状态"命令，ACK 的命令字(FishAckUtils.getACKCmd)与之比较；应答为0x20
        public static final int MSG_ID_FISHEYE_INTO_LEARN_STATE = 0x1F;
    }
}
