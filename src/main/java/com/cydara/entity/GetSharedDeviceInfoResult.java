/*
 * Read-only response of the invite code lookup: device ID, guest key, permission and the device's
 * remark name, all kept as strings.
 */
package com.cydara.entity;

/**
 * 通过邀请码获取的分享设备信息
 */
public class GetSharedDeviceInfoResult extends HttpResult {
    private String DeviceID;
    private String GuestKey;
    private String Permission;
    private String DeviceRemarkName;

    public String getDeviceID() {
        return DeviceID;
    }

    public String getGuestKey() {
        return GuestKey;
    }

    public String getPermission() {
        return Permission;
    }

    public String getDeviceRemarkName() {
        return DeviceRemarkName;
    }
}
