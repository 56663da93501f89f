/*
 * Request body for binding a device owner, holding the bind password, the device data, a custom id
 * and a MAC. The constructor is the only place that sets the fields, and the getters only read
 * them back.
 */
package com.cydara.request;

import com.cydara.entity.DeviceSync;

/**
 * 绑定设备主人（或切换主人）时上传的数据：绑定密码、设备信息、客户ID和MAC
 */
public class MasterDeviceSync {
    private String bindPwd;
    private DeviceSync deviceSync;
    private int customId;
    private String mac;

    public MasterDeviceSync(String bindPwd, DeviceSync deviceSync, int customId, String mac) {
        this.bindPwd = bindPwd;
        this.deviceSync = deviceSync;
        this.customId = customId;
        this.mac = mac;
    }

    public String getBindPwd() {
        return bindPwd;
    }

    public DeviceSync getDeviceSync() {
        return deviceSync;
    }

    public int getCustomId() {
        return customId;
    }

    public String getMac() {
        return mac;
    }
}
