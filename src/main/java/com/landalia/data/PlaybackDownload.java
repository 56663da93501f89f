/*
 * Serializable bean for one cloud-playback download task, tied to a device and an account. Each
 * field is plain state with a getter and setter. Nothing here checks values or links fields
 * together, so the state code and progress numbers are whatever callers set.
 */
package com.landalia.data;

import java.io.Serializable;

/**
 * 云回放下载任务
 * state: 0下载中 1完成 2出错 3暂停 4等待 5文件不存在
 */
public class PlaybackDownload implements Serializable {
    private int id;
    private String activeUser;
    private String deviceId;
    private String url;
    // 以"开始时间-结束时间"作为任务标识
    private String downloadTime;
    private String fileName;
    /**
     * Defaults to 0, which the codes above read as downloading.
     */
    private int state;
    private int progress;
    private int total;
    /**
     * A long, so sizes above 2^31 - 1 bytes fit, unlike the int progress and total.
     */
    private long itemFileSize;
    /**
     * Held as a String, not a number, so it is stored and shown exactly as set.
     */
    private String netSpeed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActiveUser() {
        return activeUser;
    }

    public void setActiveUser(String activeUser) {
        this.activeUser = activeUser;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getItemFileSize() {
        return itemFileSize;
    }

    public void setItemFileSize(long itemFileSize) {
        this.itemFileSize = itemFileSize;
    }

    public String getNetSpeed() {
        return netSpeed;
    }

    public void setNetSpeed(String netSpeed) {
        this.netSpeed = netSpeed;
    }

    @Override
    public String toString() {
        // Leaves out id, activeUser, itemFileSize and netSpeed, and puts url last.
        return "PlaybackDownload{deviceId='" + deviceId + "', downloadTime='" + downloadTime
                + "', fileName='" + fileName + "', state=" + state + ", progress=" + progress
                + ", total=" + total + ", url='" + url + "'}";
    }
}
