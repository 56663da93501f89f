/*
 * Keeps flags as bits of one int: setPermission sets bit index for state 1 and clears it
 * otherwise.
 */
package com.p2p.core.bits;

/**
 * 访客权限位集合
 */
public class PermissionBits {
    public int value;

    /**
     * state 1 打开第index位，0 关闭
     */
    public void setPermission(int index, int state) {
        if (state == 1) {
            value |= (1 << index);
        } else {
            value &= ~(1 << index);
        }
    }
}
