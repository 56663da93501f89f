package com.landalia.entity;

/**
 * An alarm picture to fetch from a device: device, password, its path on the device and where it
 * is saved.
 */
public class LoadImageBean {
    private String deviceId;
    private String password;
    private String alarmPath;
    private String localPath;

    public LoadImageBean() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAlarmPath() {
        return alarmPath;
    }

    public void setAlarmPath(String alarmPath) {
        this.alarmPath = alarmPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
