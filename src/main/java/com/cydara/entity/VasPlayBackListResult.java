package com.cydara.entity;

/**
 * 云回放的一段录像，begin/end 为录像起止时间
 */
public class VasPlayBackListResult {
    private String begin;
    private String end;

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }
}
