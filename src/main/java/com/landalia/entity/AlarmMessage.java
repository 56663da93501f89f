/*
 * An immutable holder for one pushed alarm: the constructor sets all nine values once, and getters
 * read them back, with no setters or other logic.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * An alarm pushed by a device while the app is showing another device's live view.
 */
public class AlarmMessage implements Serializable {
    private String alarmId;
    private int alarmType;
    /**
     * isSupport and isSupportDelete are plain flags passed in; nothing here derives them from
     * alarmType, group or item.
     */
    private boolean isSupport;
    private int group;
    private int item;
    private boolean isSupportDelete;
    private String customMsg;
    private int mainType;
    private int subType;

    /**
     * Takes the values in field order and checks none of them, so a null alarmId or customMsg is
     * stored and returned as is.
     */
    public AlarmMessage(String alarmId, int alarmType, boolean isSupport, int group, int item,
                        boolean isSupportDelete, String customMsg, int mainType, int subType) {
        this.alarmId = alarmId;
        this.alarmType = alarmType;
        this.isSupport = isSupport;
        this.group = group;
        this.item = item;
        this.isSupportDelete = isSupportDelete;
        this.customMsg = customMsg;
        this.mainType = mainType;
        this.subType = subType;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public int getGroup() {
        return group;
    }

    public int getItem() {
        return item;
    }

    public boolean isSupportDelete() {
        return isSupportDelete;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public int getMainType() {
        return mainType;
    }

    public int getSubType() {
        return subType;
    }
}
