package com.cydara.entity;

/**
 * 设备某项增值服务的权限
 */
public class VasPermissionResult {
}
