/*
 * Mirrors the nested shape of the Graph API user answer, so the picture URL is reached as
 * getPicture().getData().getUrl(). Any level can be null when the answer lacks it. It also holds
 * the Option codes for the third-party login call.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * Facebook 登录得到的用户信息（Graph API 的 id、name、picture.data.url）
 */
public class FBLoginResult implements Serializable {
    private String id;
    private String name;
    private Picture picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Picture getPicture() {
        return picture;
    }

    /**
     * Picture and PictureData exist only to match the picture.data.url nesting; each holds a
     * single field.
     */
    public static class Picture implements Serializable {
        private PictureData data;

        public PictureData getData() {
            return data;
        }
    }

    public static class PictureData implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * 第三方登录接口（Users/ThirdLogin.ashx）的 Option 参数
     */
    public static class FacebookLoginOptioner {
        //用第三方账号登录
        public static final String OPTION_THIRD_LOGIN = "1";
        //用第三方账号注册新账号
        public static final String OPTION_THIRD_REGIST = "2";
        //把第三方账号绑定到已有账号
        public static final String OPTION_THIRD_BIND = "3";
    }
}
