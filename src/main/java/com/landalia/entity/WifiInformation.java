package com.landalia.entity;

import java.io.Serializable;

/**
 * The home Wi-Fi a device is to join: name, password, encryption (0 open, 1 WEP, 2 WPA), the
 * phone's IP address on it and the router's MAC.
 */
public class WifiInformation implements Serializable {
    private String wifiName;
    private String wifiPwd;
    private int encryptType;
    private int localIp;
    private String mac;

    public WifiInformation(String wifiName, String wifiPwd, int encryptType, int localIp, String mac) {
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        this.encryptType = encryptType;
        this.localIp = localIp;
        this.mac = mac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public String getMac() {
        return mac;
    }
}
