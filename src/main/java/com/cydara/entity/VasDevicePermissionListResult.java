/*
 * Value-added service payload holding one fcouponid string and a list of per-device entries.
 */
package com.cydara.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 各设备拥有的增值服务
 */
public class VasDevicePermissionListResult {
    private String fcouponid;
    private List<VasAllDevicePermissionReuslt> devices_packages;

    public String getFcouponid() {
        return fcouponid;
    }

    public List<VasAllDevicePermissionReuslt> getDevices_packages() {
        // Never returns null: a missing list is replaced by an empty one stored in the field.
        if (devices_packages == null) {
            devices_packages = new ArrayList<>();
        }
        return devices_packages;
    }
}
