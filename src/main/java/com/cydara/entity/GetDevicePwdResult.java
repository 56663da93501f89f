package com.cydara.entity;

/**
 * 设备密码
 */
public class GetDevicePwdResult extends HttpResult {
}
