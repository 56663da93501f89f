package com.landalia.entity;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A device found on the local network (LAN search or the device's own AP), before or besides it
 * being in the device list.
 */
public class LocalDevice implements Serializable {
    public String contactId;
    public String name;
    public int type;
    public int subType;
    /** address the device answered from */
    public InetAddress address;
    /** address to use for LAN commands */
    public InetAddress ipadressAddress;
    /** 0: the device has no password set yet */
    public int flag;
    private int customId;
    private int encryptType;
    private String mac = "";

    public LocalDevice() {
    }

    public LocalDevice(String contactId, String name, int type, int subType, InetAddress address, int flag) {
        this.contactId = contactId;
        this.name = name;
        this.type = type;
        this.subType = subType;
        this.address = address;
        this.ipadressAddress = address;
        this.flag = flag;
    }

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    /** the device's function bits (Contact.configFunction) */
    public int getEncryptType() {
        return encryptType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
