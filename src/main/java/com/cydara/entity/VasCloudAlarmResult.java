/*
 * One cloud alarm message with seven string fields. It does not extend HttpResult, so it arrives
 * as the data payload of VasBaseResult: a list from loadCloudMsgList and a single item from
 * getCloudMsgDetail.
 */
package com.cydara.entity;

/**
 * 云报警消息
 */
public class VasCloudAlarmResult {
    private String fid;
    private String fname;
    private String fpicnum;
    private String fsourceid;
    private String fsubtag;
    private String ftime;
    private String furl;

    public String getFid() {
        return fid;
    }

    public String getFname() {
        return fname;
    }

    public String getFpicnum() {
        return fpicnum;
    }

    public String getFsourceid() {
        return fsourceid;
    }

    public String getFsubtag() {
        return fsubtag;
    }

    public String getFtime() {
        return ftime;
    }

    public String getFurl() {
        return furl;
    }
}
