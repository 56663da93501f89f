package com.cydara.entity;

/**
 * 找回密码时校验手机验证码的结果
 */
public class CheckPhoneVKeyResult extends HttpResult {
}
