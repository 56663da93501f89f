/*
 * One date entry in the list returned by queryPlaybackableList.
 */
package com.cydara.entity;

/**
 * 有云录像的日期
 */
public class VasPlaybackableResult {
    private String date;

    public String getDate() {
        return date;
    }
}
