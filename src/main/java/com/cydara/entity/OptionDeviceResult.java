/*
 * Result of a device add, modify or delete call, adding one LastUpgradeFlag string.
 */
package com.cydara.entity;

/**
 * 添加、修改、删除设备的结果
 */
public class OptionDeviceResult extends HttpResult {
    private String LastUpgradeFlag;

    public String getLastUpgradeFlag() {
        return LastUpgradeFlag;
    }
}
