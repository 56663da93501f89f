/*
 * Holds one alarm entry as a serializable record whose public fields are read and written
 * directly, with three private values reached through getters and setters.
 */
package com.landalia.data;

import java.io.Serializable;

public class AlarmRecord implements Serializable {
    public int id;
    public String deviceId;
    public int alarmType;
    /**
     * These string fields start empty rather than null, so toString prints '' for them until they
     * are set, while deviceId, activeUser and loadPicPath start null and print as 'null'.
     */
    public String alarmTime = "";
    public String activeUser;
    public int group;
    public int item;
    public String alarmPictruePath = "";
    public String sensorName = "";
    public String name = "";

    public boolean isLoad = false;
    public int isCheck = 0;
    public String loadPicPath;
    /**
     * These three values are left out of toString.
     */
    private int deviceType;
    private int count;
    private int option;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getOption() {
        return option;
    }
    public void setOption(int option) {
        this.option = option;
    }


    /**
     * Lists the thirteen public fields in declaration order; a fresh record begins
     * "AlarmRecord{id=0, deviceId='null', alarmType=0, alarmTime=''".
     */
    @Override
    public String toString() {
        return "AlarmRecord{" +
                "id=" + id +
                ", deviceId='" + deviceId + '\'' +
                ", alarmType=" + alarmType +
                ", alarmTime='" + alarmTime + '\'' +
                ", activeUser='" + activeUser + '\'' +
                ", group=" + group +
                ", item=" + item +
                ", alarmPictruePath='" + alarmPictruePath + '\'' +
                ", sensorName='" + sensorName + '\'' +
                ", name='" + name + '\'' +
                ", isLoad=" + isLoad +
                ", isCheck=" + isCheck +
                ", loadPicPath='" + loadPicPath + '\'' +
                '}';
    }
}
