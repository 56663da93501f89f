/*
 * Holds one time-of-day entry of a guard plan: an hour, a minute, an on/off flag and one of three
 * mode codes, all stored as bytes. The constants give the allowed byte values for the flag and the
 * mode. compareTo orders entries by hour, then by minute, so a sorted list runs from earliest to
 * latest time.
 */
package com.landalia.entity;

import java.io.Serializable;

public class GuardPlanScheduleInfo implements Serializable,Comparable {
    /**
     * Mode codes stored in guardPlanMode; the setters do not check that a value is one of these
     * three.
     */
    public static final byte GUARD_PLAN_MODE_SLEEP = 0;
    public static final byte GUARD_PLAN_MODE_OUT = 1;
    public static final byte GUARD_PLAN_MODE_HOME = 2;

    /**
     * Values for scheduleEN: 1 turns the entry on, 0 turns it off.
     */
    public static final byte SCHEDULE_EN_ON = 1;
    public static final byte SCHEDULE_EN_OFF = 0;

    private byte hour;
    private byte min;
    private byte scheduleEN;
    private byte guardPlanMode;

    public GuardPlanScheduleInfo() {
    }

    public GuardPlanScheduleInfo(byte hour, byte min, byte scheduleEN, byte guardPlanMode) {
        this.hour = hour;
        this.min = min;
        this.scheduleEN = scheduleEN;
        this.guardPlanMode = guardPlanMode;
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

    public byte getScheduleEN() {
        return scheduleEN;
    }

    public void setScheduleEN(byte scheduleEN) {
        this.scheduleEN = scheduleEN;
    }

    public byte getGuardPlanMode() {
        return guardPlanMode;
    }

    public void setGuardPlanMode(byte guardPlanMode) {
        this.guardPlanMode = guardPlanMode;
    }

    @Override
    public String toString() {
        return "GuardPlanScheduleInfo{" +
                "hour=" + hour +
                ", min=" + min +
                ", scheduleEN=" + scheduleEN +
                ", guardPlanMode=" + guardPlanMode +
                '}';
    }

    /**
     * Raw Comparable, so the argument arrives as Object and is cast; anything other than a
     * GuardPlanScheduleInfo throws ClassCastException.
     */
    public int compareTo(Object o) {
        GuardPlanScheduleInfo temp = (GuardPlanScheduleInfo) o;
        // Bytes are promoted to int before subtracting, so the difference cannot overflow. For
        // 7:30 against 7:45 the hours match and the result is 30 - 45 = -15; for 8:00 against 7:45
        // it is 8 - 7 = 1, and the minutes are ignored.
        int c = this.hour - temp.hour == 0 ? this.min - temp.min:this.hour - temp.hour;
        return c;
    }
}
