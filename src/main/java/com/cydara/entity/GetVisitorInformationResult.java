/*
 * Read-only lookup response holding the found account's user ID and remark name.
 */
package com.cydara.entity;

/**
 * 被分享账号的信息
 */
public class GetVisitorInformationResult extends HttpResult {
    private String UserID;
    private String RemarkName;

    public String getUserID() {
        return UserID;
    }

    public String getRemarkName() {
        return RemarkName;
    }
}
