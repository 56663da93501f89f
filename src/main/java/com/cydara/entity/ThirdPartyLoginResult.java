/*
 * Extends the login response with an AutoAllotID string and an int Reserve, which reads 0 when
 * never set.
 */
package com.cydara.entity;

/**
 * 第三方登录结果：登录成功时带有与普通登录相同的会话信息
 */
public class ThirdPartyLoginResult extends LoginResult {
    private String AutoAllotID;
    private int Reserve;

    public String getAutoAllotID() {
        return AutoAllotID;
    }

    public int getReserve() {
        return Reserve;
    }

    /**
     * Prints error_code, error and UserID from the parent plus its own two fields; the session IDs
     * and verify codes are not printed.
     */
    @Override
    public String toString() {
        return "ThirdPartyLoginResult{" +
                "error_code='" + getError_code() + '\'' +
                ", error='" + getError() + '\'' +
                ", UserID='" + getUserID() + '\'' +
                ", AutoAllotID='" + AutoAllotID + '\'' +
                ", Reserve=" + Reserve +
                '}';
    }
}
