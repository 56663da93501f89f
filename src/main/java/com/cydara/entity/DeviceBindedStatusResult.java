package com.cydara.entity;

/**
 * 设备绑定状态
 */
public class DeviceBindedStatusResult extends HttpResult {
}
