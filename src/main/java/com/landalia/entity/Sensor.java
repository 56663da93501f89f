package com.landalia.entity;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A sensor or remote attached to a device (the "fisheye" sensor protocol).
 * <p>
 * Category 0, a learnt sensor: a 21-byte remote-control record or a 24-byte sensor record.
 * Bytes 0-3 are its signature (byte 0 its type, 0 = remote control), byte 4 its switch
 * (1 = armed), byte 5 is 1 when it is a switchable lamp or socket, and the name follows from
 * byte 6, zero-terminated (UTF-8).
 * <p>
 * Category 1, a special alarm input: a 4-byte record, byte 0 its type, byte 1 its switch
 * (1 = armed); it may carry a preset (camera position) to turn to when it fires.
 */
public class Sensor implements Serializable {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int SIGNATURE_LENGTH = 4;
    private static final int SWITCH_INDEX = 4;
    private static final int CONTROL_INDEX = 5;
    private static final int NAME_INDEX = 6;
    private static final int SPECIAL_SWITCH_INDEX = 1;

    private int sensorCategory;
    private byte[] sensorData;
    private byte sensorType;
    private String name = "";
    private byte lampState;
    private byte prepoint = -1;

    public Sensor(int sensorCategory, byte[] data, byte sensorType) {
        this.sensorCategory = sensorCategory;
        this.sensorData = data == null ? new byte[SIGNATURE_LENGTH] : Arrays.copyOf(data, data.length);
        this.sensorType = sensorType;
        this.name = readName();
    }

    /** from a learn answer (RET_INTO_LEARN_STATE): the new sensor's record follows its 4-byte head */
    public Sensor(int sensorCategory, byte[] answer) {
        this(sensorCategory, answer == null || answer.length <= 4 ? null : Arrays.copyOfRange(answer, 4, answer.length),
                answer != null && answer.length > 4 ? answer[4] : 0);
    }

    private String readName() {
        if (sensorCategory != 0 || sensorData.length <= NAME_INDEX) {
            return "";
        }
        int end = NAME_INDEX;
        while (end < sensorData.length && sensorData[end] != 0) {
            end++;
        }
        return new String(sensorData, NAME_INDEX, end - NAME_INDEX, UTF8).trim();
    }

    public int getSensorCategory() {
        return sensorCategory;
    }

    public byte getSensorType() {
        return sensorType;
    }

    public byte[] getSensorData() {
        return sensorData;
    }

    /** the first four bytes, which name the sensor in commands */
    public byte[] getSensorSignature() {
        return Arrays.copyOf(sensorData, SIGNATURE_LENGTH);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** renames the sensor and writes the name into its record */
    public void ModifySensorName(String newName) {
        setName(newName);
        if (sensorCategory != 0 || sensorData.length <= NAME_INDEX) {
            return;
        }
        Arrays.fill(sensorData, NAME_INDEX, sensorData.length, (byte) 0);
        byte[] bytes = this.name.getBytes(UTF8);
        System.arraycopy(bytes, 0, sensorData, NAME_INDEX, Math.min(bytes.length, sensorData.length - NAME_INDEX));
    }

    public boolean getSensorSwitch() {
        int index = sensorCategory == 0 ? SWITCH_INDEX : SPECIAL_SWITCH_INDEX;
        return sensorData.length > index && sensorData[index] == 1;
    }

    public void setSensorSwitch(boolean on) {
        int index = sensorCategory == 0 ? SWITCH_INDEX : SPECIAL_SWITCH_INDEX;
        if (sensorData.length > index) {
            sensorData[index] = (byte) (on ? 1 : 0);
        }
    }

    /** a learnt lamp or socket the app can switch */
    public boolean isControlSensor() {
        return sensorCategory == 0 && sensorData.length > CONTROL_INDEX && sensorData[CONTROL_INDEX] == 1;
    }

    public int getLampState() {
        return lampState;
    }

    public void setLampState(byte lampState) {
        this.lampState = lampState;
    }

    public byte getPrepoint() {
        return prepoint;
    }

    public void setPrepoint(byte prepoint) {
        this.prepoint = prepoint;
    }

    public void setPrepoint(int prepoint) {
        this.prepoint = (byte) prepoint;
    }

    /** takes the sensor's record from an answer, starting at offset */
    public void upDataSensorData(byte[] data, int offset) {
        if (data == null || offset < 0 || offset >= data.length) {
            return;
        }
        int length = Math.min(sensorData.length, data.length - offset);
        System.arraycopy(data, offset, sensorData, 0, length);
        sensorType = sensorData[0];
        if (sensorCategory == 0) {
            name = readName();
        }
    }
}
