/*
 * Holds one light-schedule entry as five raw bytes set by the constructor. It has getters for the
 * first four and setters for hour, minute and the on/off flag only. Being Serializable, an entry
 * can be written with Java serialization, and the byte fields cap each value at 127.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * One white-light schedule entry: at hour:min the light goes on (scheduleON 1) or off (0).
 */
public class WhiteLightScheduleInfo implements Serializable {
    private byte hour;
    private byte min;
    private byte scheduleON;
    private byte scheduleEN;
    private byte reserve;

    /**
     * No range check is made: hour and min are stored as given, even outside 0–23 and 0–59.
     */
    public WhiteLightScheduleInfo(byte hour, byte min, byte scheduleON, byte scheduleEN, byte reserve) {
        this.hour = hour;
        this.min = min;
        this.scheduleON = scheduleON;
        this.scheduleEN = scheduleEN;
        this.reserve = reserve;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public byte getScheduleON() {
        return scheduleON;
    }

    public void setScheduleON(byte scheduleON) {
        this.scheduleON = scheduleON;
    }

    public byte getScheduleEN() {
        return scheduleEN;
    }
}
