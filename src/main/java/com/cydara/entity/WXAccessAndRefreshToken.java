/*
 * Token response used by both getWXAccessToken and refreshWXToken; it is not an HttpResult, so it
 * has no error_code.
 */
package com.cydara.entity;

/**
 * 微信 access_token / refresh_token 接口的返回
 */
public class WXAccessAndRefreshToken {
    private String access_token;
    private String refresh_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }
}
