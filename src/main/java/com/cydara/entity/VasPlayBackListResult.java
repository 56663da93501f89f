/*
 * Times and the address are strings, so begin and end need parsing before any comparison or
 * arithmetic.
 */
package com.cydara.entity;

/**
 * 云回放的一段录像，begin/end 为录像起止时间(秒)，url 为这段录像的播放地址
 */
public class VasPlayBackListResult {
    private String begin;
    private String end;
    private String url;

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public String getUrl() {
        return url;
    }
}
