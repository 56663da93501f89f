/*
 * Receives locally read devices with an upgrade flag, or the failure.
 */
package com.landalia.listener;

import com.cydara.entity.DeviceSync;

import java.util.List;

/**
 * 本地设备读取结果回调
 */
public interface DeviceReadyListener {

    void onSuccess(List<DeviceSync> devices, int upgradeFlag);

    void onError(Throwable e);
}
