/*
 * Holds a single access_token string and nothing else.
 */
package com.cydara.entity;

/**
 * 微信公众号 access_token
 */
public class WXSubscribeAccessToken {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
