/*
 * Holds the settings gathered while moving a device from its own access-point Wi-Fi onto a chosen
 * network: the device ID, the device's AP network name, the chosen network's name, password and
 * type, and the device-user and visitor passwords. Values come in through the full constructor or
 * the setters and go out through matching getters. getVisitorPwd is the one getter that transforms
 * a value, passing the stored visitor password through P2PClient before returning it.
 */
package com.landalia.entity;

import com.p2p.core.P2PClient;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID, so the runtime computes the
 * default one from the class shape.
 */
public class ApDeviceNetwork implements Serializable {
    private String deviceId;
    /** 设备AP模式下的wifi名称 */
    private String apWifiName;
    /** 配网选择的wifi名称 */
    private String ssidName;
    /** 配网选择的wifi密码 */
    private String ssidPwd;
    /** 配网选择的wifi类型 */
    private int ssidType;
    /** 配网过程中设置的设备用户密码 */
    private String deviceUserPwd;
    /** 配对的访客密码 */
    private String visitorUserPwd;

    /**
     * Leaves every String field null and ssidType 0 until the setters fill them in.
     */
    public ApDeviceNetwork() {
    }

    /**
     * Stores all seven values as given, with no checks for null or empty strings.
     */
    public ApDeviceNetwork(String deviceId, String apWifiName, String ssidName, String ssidPwd, int ssidType,
                           String deviceUserPwd, String visitorUserPwd) {
        this.deviceId = deviceId;
        this.apWifiName = apWifiName;
        this.ssidName = ssidName;
        this.ssidPwd = ssidPwd;
        this.ssidType = ssidType;
        this.deviceUserPwd = deviceUserPwd;
        this.visitorUserPwd = visitorUserPwd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getApWifiName() {
        return apWifiName;
    }

    public void setApWifiName(String apWifiName) {
        this.apWifiName = apWifiName;
    }

    public String getSsidName() {
        return ssidName;
    }

    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    public String getSsidPwd() {
        return ssidPwd;
    }

    public void setSsidPwd(String ssidPwd) {
        this.ssidPwd = ssidPwd;
    }

    public int getSsidType() {
        return ssidType;
    }

    public void setSsidType(int ssidType) {
        this.ssidType = ssidType;
    }

    public String getDeviceUserPwd() {
        return deviceUserPwd;
    }

    public void setDeviceUserPwd(String deviceUserPwd) {
        this.deviceUserPwd = deviceUserPwd;
    }

    public String getVisitorUserPwd() {
        return visitorUserPwd;
    }

    public void setVisitorUserPwd(String visitorUserPwd) {
        this.visitorUserPwd = visitorUserPwd;
    }

    /* 获取经P2PClient转换后的访客密码 */
    public String getVisitorPwd() {
        // The client instance is fetched first and its return value dropped; only the result of
        // convertPassword on visitorUserPwd is returned.
        P2PClient.getClient();
        return P2PClient.convertPassword(visitorUserPwd);
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, quoting the String fields and leaving ssidType
        // unquoted.
        return "ApDeviceNetwork{" +
                "deviceId='" + deviceId + '\'' +
                ", apWifiName='" + apWifiName + '\'' +
                ", ssidName='" + ssidName + '\'' +
                ", ssidPwd='" + ssidPwd + '\'' +
                ", ssidType=" + ssidType +
                ", deviceUserPwd='" + deviceUserPwd + '\'' +
                ", visitorUserPwd='" + visitorUserPwd + '\'' +
                '}';
    }
}
