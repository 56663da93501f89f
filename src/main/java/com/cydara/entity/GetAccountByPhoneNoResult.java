/*
 * Read-only phone lookup response whose two values match the id and vKey parameters of later
 * HttpMethods calls.
 */
package com.cydara.entity;

/**
 * 通过手机号查找账号的结果，ID 与 VKey 用于后续校验验证码和重置密码
 */
public class GetAccountByPhoneNoResult extends HttpResult {
    private String ID;
    private String VKey;

    public String getID() {
        return ID;
    }

    public String getVKey() {
        return VKey;
    }
}
