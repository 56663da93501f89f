/*
 * A serializable record of one third-party login, told apart by unionId, that pairs the
 * third-party profile (nickname, head image) with the linked account's id, email, phone and login
 * type.
 */
package com.landalia.data;

import java.io.Serializable;

/**
 * 第三方(微信/LINE)登录记录，以unionId区分
 */
public class WeChatLoginRec implements Serializable {
    public int id;
    public String unionId;
    public String nickname;
    public String headimageurl;
    // 对应的本平台账号信息
    public String jwcontactid;
    public String jwemail;
    public String jwphoneno;
    public String jwcountrycode;
    public String jwautoid;
    // 登录方式 "1"微信
    public String jwlogintype;
}
