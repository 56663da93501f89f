package com.cydara.entity;

/**
 * 修改登录密码结果
 */
public class ModifyLoginPasswordResult extends HttpResult {
}
