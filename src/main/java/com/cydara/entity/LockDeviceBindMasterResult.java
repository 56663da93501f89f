/*
 * Holds a lock binding reply on top of HttpResult: device ID, secret and guest keys, master
 * account and a config string, each with a plain getter and setter. Only the account getter alters
 * its value.
 */
package com.cydara.entity;

import android.text.TextUtils;

/**
 * 设备绑定主账号结果
 */
public class LockDeviceBindMasterResult extends HttpResult {


    /**
     * 正常网络链接返回的数据
     */
    private String DeviceID;
    private String SecretKey;
    private String GuestKey;
    private String Account; //主账号
    private String config;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String secretKey) {
        SecretKey = secretKey;
    }

    public String getGuestKey() {
        return GuestKey;
    }

    public void setGuestKey(String guestKey) {
        GuestKey = guestKey;
    }

    public String getAccount() {
        // A null or empty account is replaced by four asterisks, so this getter never returns null
        // or blank.
        return TextUtils.isEmpty(Account)?"****":Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    @Override
    public String toString() {
        // Prints every field raw, including both keys and the unmasked account, in declaration
        // order.
        return "LockDeviceBindMasterResult{" +
                "DeviceID='" + DeviceID + '\'' +
                ", SecretKey='" + SecretKey + '\'' +
                ", GuestKey='" + GuestKey + '\'' +
                ", Account='" + Account + '\'' +
                ", config='" + config + '\'' +
                '}';
    }
}
