package com.cydara.entity;

/**
 * 账号安全设置信息
 */
public class AccountInfoResult extends HttpResult {
}
