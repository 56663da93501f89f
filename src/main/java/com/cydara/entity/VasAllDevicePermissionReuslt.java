/*
 * One device's entry in the devices_packages list: a device ID and four p_ values, all strings. It
 * does not extend HttpResult, so it carries no error fields of its own.
 */
package com.cydara.entity;

/**
 * 单个设备的增值服务期限
 */
public class VasAllDevicePermissionReuslt {
    private String device_id;
    private String p_alert;
    private String p_tel;
    private String p_storage;
    private String p_live;

    public String getDevice_id() {
        return device_id;
    }

    public String getP_alert() {
        return p_alert;
    }

    public String getP_tel() {
        return p_tel;
    }

    public String getP_storage() {
        return p_storage;
    }

    public String getP_live() {
        return p_live;
    }
}
