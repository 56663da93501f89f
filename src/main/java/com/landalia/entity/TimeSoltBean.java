package com.landalia.entity;

/**
 * One hour of the playback day: its label and its start and end, in ms from midnight.
 */
public class TimeSoltBean {
    private String timeSolt;
    private long startTime;
    private long endTime;

    public TimeSoltBean(String timeSolt, long startTime, long endTime) {
        this.timeSolt = timeSolt;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getTimeSolt() {
        return timeSolt;
    }

    public long getStartTime() {
        return startTime;
    }

}
