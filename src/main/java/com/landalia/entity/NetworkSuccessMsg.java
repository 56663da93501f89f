/*
 * An immutable answer from a device that joined Wi-Fi: the constructor sets all six values, and
 * the getters return them as received.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * A device's answer after it joined the Wi-Fi it was given (RET_CONFIG_NETWORK_SUCCESS).
 */
public class NetworkSuccessMsg implements Serializable {
    private String deviceId;
    private String wifiName;
    private String initPwd;
    // 1: the device already has an owner
    private int isBind;
    private int deviceType;
    private int subType;

    public NetworkSuccessMsg(String deviceId, String wifiName, String initPwd, int isBind, int deviceType, int subType) {
        this.deviceId = deviceId;
        this.wifiName = wifiName;
        this.initPwd = initPwd;
        this.isBind = isBind;
        this.deviceType = deviceType;
        this.subType = subType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getWifiName() {
        return wifiName;
    }

    /**
     * initPwd is returned exactly as the device sent it, with no check or change here.
     */
    public String getInitPwd() {
        return initPwd;
    }

    /**
     * Only the exact value 1 counts as bound; 0, 2 or any other int returns false.
     */
    public boolean isBind() {
        return isBind == 1;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getSubType() {
        return subType;
    }
}
