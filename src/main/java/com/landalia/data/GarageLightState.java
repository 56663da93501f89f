/*
 * Decodes a garage-light reply into a light mode and an induction time, and builds six-byte set
 * commands. The constructor and retSetResult both call parse, so a set-success reply overwrites
 * both fields with the device's current values.
 */
package com.landalia.data;

/**
 * 车库灯状态
 * 设备回复(RET_GARAGE_LIGHT_STATUE data):
 *   [0]=1 车库灯命令 [1]=0 [2]=结果(1状态 0设置成功 253/255不支持) [3]=灯模式(0关 1-3) [4..5]=感应时间(秒,小端)
 * 设置命令(setGarageLightStatus data):
 *   [0]=1 [1]=0 [2]=2设置灯模式/3设置感应时间 [3]=灯模式 [4..5]=感应时间(秒,小端)，不修改的项为0xFF/0xFFFF
 */
public class GarageLightState {
    public static final byte CMD_GARAGE_LIGHT = 1;
    public static final byte SUB_SET_LIGHT_MODE = 2;
    public static final byte SUB_SET_INDUCTION_TIME = 3;

    private int lightMode;
    private int inductionTime;

    public GarageLightState(byte[] data) {
        parse(data);
    }

    private void parse(byte[] data) {
        // Null or fewer than six bytes leaves both fields untouched, which is 0 for a freshly
        // built object.
        if (data == null || data.length < 6) {
            return;
        }
        lightMode = data[3] & 0xff;
        // Little-endian: bytes 0x2C, 0x01 give 44 | 1 << 8 = 300 seconds; << binds tighter than |.
        inductionTime = (data[4] & 0xff) | (data[5] & 0xff) << 8;
    }

    /**
     * 设置成功的回复带回设备当前状态
     */
    public void retSetResult(byte[] data) {
        parse(data);
    }

    public static byte[] getSetLightModeData(int mode) {
        return new byte[]{CMD_GARAGE_LIGHT, 0, SUB_SET_LIGHT_MODE, (byte) mode, (byte) 0xFF, (byte) 0xFF};
    }

    public static byte[] getSetInductionTimeData(int seconds) {
        // Only the low 16 bits are sent: 300 becomes 0x2C, 0x01, and 65536 becomes 0, 0.
        return new byte[]{CMD_GARAGE_LIGHT, 0, SUB_SET_INDUCTION_TIME, (byte) 0xFF,
                (byte) (seconds & 0xff), (byte) ((seconds >> 8) & 0xff)};
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public int getInductionTime() {
        return inductionTime;
    }

    public void setInductionTime(int inductionTime) {
        this.inductionTime = inductionTime;
    }
}
