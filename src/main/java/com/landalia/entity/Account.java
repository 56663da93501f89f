package com.landalia.entity;

import java.io.Serializable;

/**
 * The signed-in account as AccountPersist keeps it. three_number is the user id (UserID of the
 * login answer); "0517401" marks the anonymous account used on a device's AP hotspot.
 */
public class Account implements Serializable {
    public String three_number;
    public String email;
    public String phone;
    public String countryCode;
    public String nickName;
    public String sessionId;
    public String SessionId2;
    public String rCode1;
    public String rCode2;
    // 0 account, 1 WeChat, 3 LINE
    public String logintype;
    public String emailValided;
    public String autoid;
    public int reserve;
    public String wxnickname;
    public String wxheadimgurl;

    public Account() {
    }

    @Override
    public String toString() {
        return "Account{three_number='" + three_number + "', email='" + email + "', phone='" + phone
                + "', countryCode='" + countryCode + "', logintype='" + logintype + "'}";
    }
}
