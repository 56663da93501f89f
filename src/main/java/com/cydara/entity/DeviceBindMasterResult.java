/*
 * Holds a device-to-master-account binding reply on top of HttpResult's fields, with plain
 * accessors. Only the account getter changes what it returns, hiding an empty account behind a
 * placeholder.
 */
package com.cydara.entity;

import android.text.TextUtils;

/**
 * 设备绑定主账号结果
 */
public class DeviceBindMasterResult extends HttpResult {


    /**
     * 正常网络链接返回的数据
     */
    private String LastUpgradeFlag;//上次升级标识
    private int isPackage;//是否允许升级
    private String Account; //主账号

    public String getLastUpgradeFlag() {
        return LastUpgradeFlag;
    }

    public void setLastUpgradeFlag(String lastUpgradeFlag) {
        LastUpgradeFlag = lastUpgradeFlag;
    }

    public int getIsPackage() {
        return isPackage;
    }

    public void setIsPackage(int isPackage) {
        this.isPackage = isPackage;
    }

    public String getAccount() {
        // A null or empty account comes back as four asterisks, so callers never see null here,
        // while toString still prints the raw field.
        return TextUtils.isEmpty(Account)?"****":Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    @Override
    public String toString() {
        return "DeviceBindMasterResult{" +
                "LastUpgradeFlag='" + LastUpgradeFlag + '\'' +
                ", isPackage=" + isPackage +
                ", Account='" + Account + '\'' +
                '}';
    }
}
