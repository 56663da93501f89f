package com.landalia;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import com.landalia.activity.AlarmWithPictrueActivity;
import com.landalia.data.AlarmRecord;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.AlarmMessage;
import com.landalia.service.LoadImageService;
import com.landalia.global.AppConfig;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;

/**
 * Keeps the state of the current P2P session and turns the device callbacks that P2PListener
 * forwards into the app's broadcasts (P2P_ACCEPT, P2P_READY, P2P_REJECT) and alarm screens.
 * mContext is the application context; MyApp sets it at start-up.
 */
public class P2PConnect {
    private static final String TAG = "P2PConnect";

    private static final String P2P_ACCEPT = "com.valtatro.P2P_ACCEPT";
    private static final String P2P_READY = "com.valtatro.P2P_READY";
    private static final String P2P_REJECT = "com.valtatro.P2P_REJECT";

    /** current_state: no session; 1 means a monitor or playback session is open. */
    private static final int P2P_STATE_NONE = 0;

    /** Alarm type of a device (doorbell) call, as SettingListener records it. */
    private static final int ALARM_TYPE_DEVICE_CALL = 13;

    public static Context mContext;

    private static int current_state = P2P_STATE_NONE;
    private static String current_call_id = "";
    /** A live-view screen is in the foreground. */
    private static boolean isPlaying = false;
    /** A playback screen is in the foreground. */
    private static boolean isPlayBack = false;
    /** Resolution mode of the stream: 7 HD, 5 SD, 6 LD. */
    private static int mode = 7;
    /** Number of viewers of the current stream. */
    private static int number = 0;

    public static void setCurrent_state(int state) {
        current_state = state;
        if (state == P2P_STATE_NONE) {
            number = 0;
        }
    }

    public static void setCurrent_call_id(String id) {
        current_call_id = id == null ? "" : id;
    }

    public static void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public static void setPlayBack(boolean playBack) {
        isPlayBack = playBack;
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static void setNumber(int n) {
        number = n;
    }

    /** The device refused or ended the call; code is the reject type, error its text. */
    public static void vReject(int code, String error) {
        Log.d(TAG, "vReject code=" + code + " error=" + error);
        Intent intent = new Intent(P2P_REJECT);
        intent.putExtra("error", error);
        intent.putExtra("code", code);
        mContext.sendBroadcast(intent);
    }

    /** The device accepted the call; the two values are the display type of the stream. */
    public static void vAccept(int type, int state) {
        Log.d(TAG, "vAccept " + type + "," + state);
        Intent intent = new Intent(P2P_ACCEPT);
        intent.putExtra("type", new int[]{type, state});
        mContext.sendBroadcast(intent);
    }

    /** The connection carries media now. */
    public static void vConnectReady() {
        Log.d(TAG, "vConnectReady");
        mContext.sendBroadcast(new Intent(P2P_READY));
    }

    /**
     * A device calls the phone (doorbell). A call resumed after a screen change only keeps the
     * session; a new one is recorded and shown like the device call SettingListener handles.
     */
    public static void vCalling(boolean isOnResumeCall, int quality) {
        setMode(quality);
        if (isOnResumeCall) {
            return;
        }
        int id;
        try {
            id = Integer.parseInt(current_call_id);
        } catch (NumberFormatException e) {
            Log.e(TAG, "vCalling without a call id: " + current_call_id);
            return;
        }
        alarm(id, (int) (System.currentTimeMillis() / 1000), ALARM_TYPE_DEVICE_CALL, 0, "", -1, -1);
    }

    /**
     * An alarm without pictures.
     *
     * @param time time of the alarm in seconds since 1970
     */
    public static void vAllarming(int callId, int time, boolean isOnResum, int isSDcard, int alarmType,
                                  boolean hasRecord) {
        Log.d(TAG, "alarm " + callId + " type " + alarmType + " sd " + isSDcard + " record " + hasRecord
                + " resumed " + isOnResum);
        alarm(callId, time, alarmType, 0, "", -1, -1);
    }

    /**
     * An alarm with pictures: path1 is the first of size pictures on the device.
     *
     * @param time time of the alarm in seconds since 1970
     */
    public static void vAllarmingWithPath(String callID, int time, int isOnResum, int isSDcard, int alarmType,
                                          int hasRecord, String path1, String path2, String path3, String path4,
                                          int size) {
        Log.d(TAG, "alarm " + callID + " type " + alarmType + " sd " + isSDcard + " record " + hasRecord
                + " resumed " + isOnResum + " pictures " + size);
        vAllarmingWithPath(callID, time, alarmType, path1, size, -1, -1);
    }

    /**
     * The same, with the defence area (group) and channel (item) of the alarm, as a push names
     * them; -1 when unknown.
     */
    public static void vAllarmingWithPath(String callID, int time, int alarmType, String path1, int size,
                                          int group, int item) {
        int id;
        try {
            id = Integer.parseInt(callID);
        } catch (NumberFormatException e) {
            Log.e(TAG, "alarm from a non-numeric id: " + callID);
            return;
        }
        alarm(id, time, alarmType, size, path1 == null ? "" : path1, group, item);
    }

    /** alarm pictures are kept per account: screenshot/tempHead/alarm/<account>/<device>_<time>.jpg */
    private static String localPicture(String deviceId, int time) {
        File dir = new File(AppConfig.Relese.SCREENSHORT + "/tempHead/alarm/" + NpcCommon.mThreeNum);
        dir.mkdirs();
        return new File(dir, deviceId + "_" + time + ".jpg").getPath();
    }

    /**
     * Records the alarm, then shows it: with no live view in front it opens the alarm screen,
     * otherwise it tells the live view (which shows its alarm bar or a dialog for another device).
     */
    private static void alarm(int id, int time, int type, int imageCounts, String picture, int group, int item) {
        String deviceId = String.valueOf(id);
        String alarmTime = String.valueOf(time * 1000L);

        AlarmRecord record = new AlarmRecord();
        record.alarmTime = alarmTime;
        record.deviceId = deviceId;
        record.alarmType = type;
        record.activeUser = NpcCommon.mThreeNum;
        record.group = group;
        record.item = item;
        // loadPicPath: the picture on the device; alarmPictruePath: where LoadImageService saves it
        record.loadPicPath = picture;
        record.alarmPictruePath = imageCounts > 0 && !picture.isEmpty() ? localPicture(deviceId, time) : "";
        record.setCount(imageCounts);
        DataManager.insertAlarmRecord(mContext, record);
        mContext.sendBroadcast(new Intent("com.valtatro.REFRESH_ALARM_RECORD"));
        Contact contact = FList.getInstance().isContact(deviceId);
        if (!record.alarmPictruePath.isEmpty() && contact != null) {
            Intent load = new Intent(mContext, LoadImageService.class);
            load.putExtra("deviceAll", false);
            load.putExtra("deviceId", deviceId);
            load.putExtra("password", contact.getPassword());
            mContext.startService(load);
        }

        // Alarms inside the ignore interval, or from a device whose alarms are switched off, are
        // only recorded.
        long ignoreAlarmTime = SharedPreferencesManager.getInstance().getIgnoreAlarmTime(mContext);
        int alarmTimeInterval = SharedPreferencesManager.getInstance().getAlarmTimeInterval(mContext);
        if ((System.currentTimeMillis() - ignoreAlarmTime) < (alarmTimeInterval * 1000L)
                || (contact != null && contact.notifyType != 0)) {
            return;
        }

        int mainType = contact != null ? contact.contactType : 0;
        int subType = contact != null ? contact.subType : 0;

        if (!isPlaying) {
            Intent messageIntent = new Intent();
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            messageIntent.setClass(mContext, AlarmWithPictrueActivity.class);
            messageIntent.putExtra("alarm_id", id);
            messageIntent.putExtra("alarm_type", type);
            messageIntent.putExtra("isSupport", false);
            messageIntent.putExtra("group", group);
            messageIntent.putExtra("item", item);
            messageIntent.putExtra("isSupportDelete", false);
            messageIntent.putExtra("time", alarmTime);
            messageIntent.putExtra("imageCounts", imageCounts);
            messageIntent.putExtra("picture", record.alarmPictruePath);
            messageIntent.putExtra("hasPictrue", !record.alarmPictruePath.isEmpty());
            messageIntent.putExtra("alarmTime", alarmTime);
            messageIntent.putExtra("sensorName", "");
            messageIntent.putExtra("mainType", mainType);
            messageIntent.putExtra("subType", subType);
            mContext.startActivity(messageIntent);
        } else {
            Intent toMonIntent = new Intent();
            toMonIntent.setAction("com.valtatro.MONITOR_NEWDEVICEALARMING");
            toMonIntent.putExtra("messagetype", 2);
            toMonIntent.putExtra("alarmMessage", new AlarmMessage(deviceId, type, group >= 0 && item >= 0, group, item,
                    false, "", mainType, subType));
            toMonIntent.putExtra("contactId", deviceId);
            toMonIntent.putExtra("alarm_type", type);
            mContext.sendBroadcast(toMonIntent);
        }
    }
}
