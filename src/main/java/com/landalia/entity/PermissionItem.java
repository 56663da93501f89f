/*
 * One visitor permission row: the index and name are fixed at construction, and only switchState
 * can change afterwards.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * One visitor permission (bit index of the device permission) and whether it is switched on (1).
 */
public class PermissionItem implements Serializable {
    private int peimissionIndex;
    /**
     * Holds 1 when the permission is on; the setter accepts any int without checking it.
     */
    private int switchState;
    private String permissionName;

    public PermissionItem(int peimissionIndex, int switchState, String permissionName) {
        this.peimissionIndex = peimissionIndex;
        this.switchState = switchState;
        this.permissionName = permissionName;
    }

    public int getPeimissionIndex() {
        return peimissionIndex;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public String getPermissionName() {
        return permissionName;
    }
}
