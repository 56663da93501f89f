package com.p2p.core.entity;

import java.io.Serializable;

/**
 * 通过手机号查找账号的结果（找回密码界面只持有引用，内容见 GetAccountByPhoneNoResult）
 */
public class AccountByPhoneResult implements Serializable {
}
