/*
 * Holds one device's sync fields, all as strings, with a getter and setter for each. HttpMethods
 * wraps single instances with an OptionType into the DeviceInfo parameter for add, modify and the
 * bind-master calls. The class is serializable, so a record can be passed along whole.
 */
package com.cydara.entity;

import java.io.Serializable;

/**
 * 设备同步记录：本地与云端设备列表之间交换的一条设备信息
 */
public class DeviceSync implements Serializable {
    private String ModifyTime;
    private String DeviceInfoVersion;
    private String GroupID;
    private String DeviceID;
    private String Permission;
    /**
     * Stored and exposed like the other fields but left out of toString, so printing an instance
     * never shows it.
     */
    private String SecretKey;
    private String RemarkName;
    private String DropFlag;

    public String getModifyTime() {
        return ModifyTime;
    }

    public void setModifyTime(String modifyTime) {
        ModifyTime = modifyTime;
    }

    public String getDeviceInfoVersion() {
        return DeviceInfoVersion;
    }

    public void setDeviceInfoVersion(String deviceInfoVersion) {
        DeviceInfoVersion = deviceInfoVersion;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getPermission() {
        return Permission;
    }

    public void setPermission(String permission) {
        Permission = permission;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String secretKey) {
        SecretKey = secretKey;
    }

    public String getRemarkName() {
        return RemarkName;
    }

    public void setRemarkName(String remarkName) {
        RemarkName = remarkName;
    }

    public String getDropFlag() {
        return DropFlag;
    }

    public void setDropFlag(String dropFlag) {
        DropFlag = dropFlag;
    }

    /**
     * Lists every field except SecretKey, in declaration order; a null field appears as the text
     * null between the quotes.
     */
    @Override
    public String toString() {
        return "DeviceSync{" +
                "ModifyTime='" + ModifyTime + '\'' +
                ", DeviceInfoVersion='" + DeviceInfoVersion + '\'' +
                ", GroupID='" + GroupID + '\'' +
                ", DeviceID='" + DeviceID + '\'' +
                ", Permission='" + Permission + '\'' +
                ", RemarkName='" + RemarkName + '\'' +
                ", DropFlag='" + DropFlag + '\'' +
                '}';
    }
}
