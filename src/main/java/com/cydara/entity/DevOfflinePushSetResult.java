package com.cydara.entity;

/**
 * 设备离线推送设置结果
 */
public class DevOfflinePushSetResult extends HttpResult {
}
