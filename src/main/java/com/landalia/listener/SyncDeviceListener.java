/*
 * Callbacks for a device sync: onStart, onError and onCompleted must be implemented, while the two
 * result callbacks do nothing unless overridden.
 */
package com.landalia.listener;

import com.cydara.entity.DeviceSync;
import com.cydara.entity.LoadDeviceResult;

import java.util.List;

/**
 * 设备同步结果回调
 */
public abstract class SyncDeviceListener {

    public abstract void onStart();

    public abstract void onError(String errorCode, Throwable e);

    public abstract void onCompleted();

    /**
     * 同步到本地的设备列表，出错时为null
     */
    public void onSuccess(List<DeviceSync> deviceSyncs) {
    }

    /**
     * 云端返回的待升级设备列表
     */
    public void onRetUpgCheckList(LoadDeviceResult data) {
    }
}
