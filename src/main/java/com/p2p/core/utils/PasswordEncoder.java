package com.p2p.core.utils;

import com.cydara.utils.MD5;

/**
 * 账号密码提交服务器前的编码：与登录、注册相同的MD5(32位大写十六进制)，重置后的密码才能登录
 */
public class PasswordEncoder {

    public String encrypt(String password) {
        return new MD5().getMD5ofStr(password);
    }
}
