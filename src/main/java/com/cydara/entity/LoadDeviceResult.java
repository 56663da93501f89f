/*
 * One page of the cloud device list with every value, the count included, kept as an unparsed
 * string; LastUpgradeFlag shares its name with a loadDeviceInfo request key.
 */
package com.cydara.entity;

/**
 * 云端设备列表（一页）
 */
public class LoadDeviceResult extends HttpResult {
    private String LastUpgradeFlag;
    private String ResponeCount;
    private String DeviceInfo;
    private String RetUpgCheckList;

    public String getLastUpgradeFlag() {
        return LastUpgradeFlag;
    }

    public String getResponeCount() {
        return ResponeCount;
    }

    public String getDeviceInfo() {
        return DeviceInfo;
    }

    public String getRetUpgCheckList() {
        return RetUpgCheckList;
    }
}
