/*
 * Serializable record of a device set up through its own hotspot, saved as one ap_device row whose
 * id is assigned on insert.
 */
package com.landalia.data;

import java.io.Serializable;

/**
 * 以热点(AP)方式配置过的设备
 */
public class ApDevice implements Serializable {
    public int id;
    public String activeUser;
    public String deviceId;
    // 设备热点名称
    public String apName;
    // 1已配网到路由器 0仍为热点模式
    public int apMark;

    public ApDevice() {
    }

    public ApDevice(String activeUser, String deviceId, String apName, int apMark) {
        this.activeUser = activeUser;
        this.deviceId = deviceId;
        this.apName = apName;
        this.apMark = apMark;
    }

    public void setApMark(int apMark) {
        this.apMark = apMark;
    }
}
