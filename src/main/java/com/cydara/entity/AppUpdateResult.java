/*
 * Carries the app version check response: an int update flag plus version number, message and URL
 * strings, each exposed read-only through getters.
 */
package com.cydara.entity;

/**
 * APP版本检查结果，UpdateFlag 为 1 时有新版本
 */
public class AppUpdateResult extends HttpResult {
    private int UpdateFlag;
    private String VersionNO;
    private String VerionMsg;
    private String URL;

    public int getUpdateFlag() {
        return UpdateFlag;
    }

    public String getVersionNO() {
        return VersionNO;
    }

    public String getVerionMsg() {
        return VerionMsg;
    }

    public String getURL() {
        return URL;
    }
}
