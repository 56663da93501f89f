package com.landalia.fisheye;

import android.util.Log;

import com.p2p.core.MediaPlayer;

import java.util.Arrays;

/**
 * Commands of the fisheye device family (wireless sensors, remotes, switch-type "lamp" sensors,
 * silencing the device). Each is an extended command of the form
 * {MESG_TYPE_WORKMODE_SETTING, sub-command, option, arguments...}; the device answers through
 * SettingListener.vRetFishEyeData with the sub-command + 1 in byte 1 and the result in byte 2.
 */
public class FisheyeSetHandler {
    private static final String TAG = "FisheyeSetHandler";

    private static final byte MESG_TYPE_WORKMODE_SETTING = (byte) 149;

    private static final byte SUB_GET_SENSOR_WORKMODE = 0x0B;
    private static final byte SUB_DELETE_ONE_CONTROLER = 0x17;
    private static final byte SUB_DELETE_ONE_SENSOR = 0x19;
    private static final byte SUB_CHANGE_CONTROLER_NAME = 0x1B;
    private static final byte SUB_CHANGE_SENSOR_NAME = 0x1D;
    private static final byte SUB_INTO_LEARN_STATE = 0x1F;
    private static final byte SUB_TURN_SENSOR = 0x21;
    private static final byte SUB_SET_ONE_SPECIAL_ALARM = 0x2E;
    private static final byte SUB_GET_ALL_SPECIAL_ALARM = 0x30;
    private static final byte SUB_DEAL_LAMP = 0x32;
    private static final byte SUB_KEEP_CLIENT = 0x34;

    /** Length of a sensor or remote name on the device. */
    private static final int NAME_LENGTH = 16;
    /** Message ids run from MSG_ID_BASE up to MSG_ID_BASE + 1000 and then start again. */
    private static final int MSG_ID_BASE = 0x6000;

    private static FisheyeSetHandler manager = null;
    private int msgId = MSG_ID_BASE;

    private FisheyeSetHandler() {
    }

    public static synchronized FisheyeSetHandler getInstance() {
        if (manager == null) {
            manager = new FisheyeSetHandler();
        }
        return manager;
    }

    /**
     * Sends {type, sub, 0, args...} to the device.
     */
    private synchronized void send(String contactId, String password, byte sub, byte[] args) {
        byte[] data = new byte[3 + args.length];
        data[0] = MESG_TYPE_WORKMODE_SETTING;
        data[1] = sub;
        System.arraycopy(args, 0, data, 3, args.length);
        if (msgId >= MSG_ID_BASE + 1000) {
            msgId = MSG_ID_BASE;
        }
        Log.d(TAG, "send " + contactId + ": " + Arrays.toString(data));
        MediaPlayer.iExtendedCmd(Integer.parseInt(contactId), Integer.parseInt(password), msgId++, data,
                data.length, 0);
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, offset, part.length);
            offset += part.length;
        }
        return all;
    }

    /** The name cut or padded with zeros to NAME_LENGTH bytes. */
    private static byte[] name(byte[] name) {
        return Arrays.copyOf(name, NAME_LENGTH);
    }

    /** Asks for the work mode and the list of the sensors and remotes. */
    public void sGetSenSorWorkMode(String contactId, String password) {
        send(contactId, password, SUB_GET_SENSOR_WORKMODE, new byte[1]);
    }

    public void sDeleteOneControler(String contactId, String password, byte[] signature) {
        send(contactId, password, SUB_DELETE_ONE_CONTROLER, signature);
    }

    public void sDeleteOneSensor(String contactId, String password, byte[] signature) {
        send(contactId, password, SUB_DELETE_ONE_SENSOR, signature);
    }

    public void sChangeControlerName(String contactId, String password, byte[] signature, byte[] newName) {
        send(contactId, password, SUB_CHANGE_CONTROLER_NAME, concat(signature, name(newName)));
    }

    public void sChangeSensorName(String contactId, String password, byte[] signature, byte[] newName) {
        send(contactId, password, SUB_CHANGE_SENSOR_NAME, concat(signature, name(newName)));
    }

    /** The device listens for a new sensor or remote. */
    public void sSetIntoLearnState(String contactId, String password) {
        send(contactId, password, SUB_INTO_LEARN_STATE, new byte[1]);
    }

    /**
     * Learning by the code printed on the sensor: mode (1 = by code), option, then the code.
     */
    public void sMesgQrcodeLearnDevice(String contactId, String password, byte mode, byte option, byte[] key) {
        send(contactId, password, SUB_INTO_LEARN_STATE, concat(new byte[]{mode, option}, key));
    }

    /**
     * @param state the new state of the sensor (on or off)
     */
    public void sTurnSensor(String contactId, String password, byte[] signature, byte state) {
        send(contactId, password, SUB_TURN_SENSOR, concat(new byte[]{state}, signature));
    }

    /**
     * Links a sensor's alarm to a preset position of the camera.
     */
    public void sSpecialAlarmData(String contactId, String password, byte[] sensorData, int prepoint) {
        send(contactId, password, SUB_SET_ONE_SPECIAL_ALARM,
                concat(new byte[1], sensorData, new byte[]{(byte) prepoint}));
    }

    public void sGetAllSpecialAlarmData(String contactId, String password) {
        send(contactId, password, SUB_GET_ALL_SPECIAL_ALARM, new byte[4]);
    }

    /**
     * Queries or switches a switch-type sensor ("lamp").
     *
     * @param lampState 1 query, 2 switch on, 3 switch off
     * @param lampInfo  the sensor's data, which identifies it
     */
    public void sGetLampStatu(String contactId, String password, byte lampState, byte[] lampInfo) {
        send(contactId, password, SUB_DEAL_LAMP, concat(new byte[]{lampState}, lampInfo));
    }

    /** Silences the device's alarm for this client. */
    public void sKeepClientCmd(String contactId, String password) {
        send(contactId, password, SUB_KEEP_CLIENT, new byte[]{1});
    }
}
