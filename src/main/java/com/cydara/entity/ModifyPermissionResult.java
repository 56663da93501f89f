package com.cydara.entity;

/**
 * 修改访客权限的结果
 */
public class ModifyPermissionResult extends HttpResult {
}
