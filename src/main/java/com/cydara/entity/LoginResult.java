/*
 * Login response holding user ID, two session IDs, two P2P verify codes and account contact data,
 * all read-only strings. ThirdPartyLoginResult extends it, so the same getters serve third-party
 * login.
 */
package com.cydara.entity;

/**
 * 登录结果
 */
public class LoginResult extends HttpResult {
    private String UserID;
    private String SessionID;
    private String SessionID2;
    private String P2PVerifyCode1;
    private String P2PVerifyCode2;
    private String PhoneNO;
    private String Email;
    private String CountryCode;
    private String NickName;

    public String getUserID() {
        return UserID;
    }

    public String getSessionID() {
        return SessionID;
    }

    public String getSessionID2() {
        return SessionID2;
    }

    public String getP2PVerifyCode1() {
        return P2PVerifyCode1;
    }

    public String getP2PVerifyCode2() {
        return P2PVerifyCode2;
    }

    public String getPhoneNO() {
        return PhoneNO;
    }

    public String getEmail() {
        return Email;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getNickName() {
        return NickName;
    }

    /**
     * Prints error_code, UserID, SessionID2 and the contact fields; SessionID, both P2PVerifyCode
     * values and the error message are left out.
     */
    @Override
    public String toString() {
        return "LoginResult{" +
                "error_code='" + getError_code() + '\'' +
                ", UserID='" + UserID + '\'' +
                ", SessionID2='" + SessionID2 + '\'' +
                ", PhoneNO='" + PhoneNO + '\'' +
                ", Email='" + Email + '\'' +
                ", CountryCode='" + CountryCode + '\'' +
                ", NickName='" + NickName + '\'' +
                '}';
    }
}
