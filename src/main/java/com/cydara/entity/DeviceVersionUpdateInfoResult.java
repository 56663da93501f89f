package com.cydara.entity;

/**
 * 设备固件版本更新信息
 */
public class DeviceVersionUpdateInfoResult extends HttpResult {
}
