/*
 * Entry points for device syncing: a full sync, with or without a listener, and an upload of one
 * changed device.
 */
package com.landalia.syncdevice;

import com.landalia.listener.SyncDeviceListener;
import com.cydara.entity.DeviceSync;

/**
 * description : 设备同步任务
 */
public interface ISyncDeviceTask {

    /**
     * 同步全部设备（本地与云端）
     */
    void syncAllDevise();

    void syncAllDevise(SyncDeviceListener syncDeviceListener);

    /**
     * 把修改后的设备同步到云端
     */
    void modifyDevice(DeviceSync sync, SyncDeviceListener syncDeviceListener);
}
