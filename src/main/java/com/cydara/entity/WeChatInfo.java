/*
 * WeChat user profile with nickname, unionid and avatar address as read-only strings; serializable
 * so it can be passed along whole.
 */
package com.cydara.entity;

import java.io.Serializable;

/**
 * 微信用户信息
 */
public class WeChatInfo implements Serializable {
    private String nickname;
    private String unionid;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    /**
     * Prints all three fields, each in quotes, with null fields shown as the text null.
     */
    @Override
    public String toString() {
        return "WeChatInfo{" +
                "nickname='" + nickname + '\'' +
                ", unionid='" + unionid + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                '}';
    }
}
