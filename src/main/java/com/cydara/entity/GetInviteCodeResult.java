/*
 * Share link response with the link and the invite code as strings.
 */
package com.cydara.entity;

/**
 * 分享链接（邀请码）
 */
public class GetInviteCodeResult extends HttpResult {
    private String ShareLink;
    private String InviteCode;

    public String getShareLink() {
        return ShareLink;
    }

    public String getInviteCode() {
        return InviteCode;
    }

    /**
     * Prints the inherited error_code through its getter but not the error message.
     */
    @Override
    public String toString() {
        return "GetInviteCodeResult{" +
                "error_code='" + getError_code() + '\'' +
                ", ShareLink='" + ShareLink + '\'' +
                ", InviteCode='" + InviteCode + '\'' +
                '}';
    }
}
