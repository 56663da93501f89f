/*
 * Wraps Android SharedPreferences behind a process-wide singleton that reads and writes named
 * values in a few preference files. Most app flags, counters and times live in the "gwell" file
 * under fixed keys. The other files are keyed by device ID, SSID, hotspot name or account. Each
 * getter supplies its own default for an unset key, and every write uses apply, so it returns
 * before the value reaches disk.
 */
package com.landalia.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SharedPreferencesManager {
    public static final String SP_FILE_GWELL = "gwell";
    public static final String SP_FILE_SYSTEM_SET = "system_set";
    public static final String SP_FILE_AP_TIME = "ap_start_time";
    public static final String SP_FILE_WIFI_PWD = "wifi_pwd";
    public static final String SP_FILE_CANCLE_FORMAT_TF = "cancle_format_tf";
    public static final String SP_FILE_PANORAMIC_MODE = "panoramic_mode";
    public static final String SP_FILE_NEED_UPDATE_APP = "need_update_app";
    public static final String SP_FILE_MSG_ID = "msg_id";

    public static final String KEY_C_MUTE_STATE = "c_mute_state";
    public static final String KEY_C_VIBRATE_STATE = "c_vibrate_state";
    public static final String KEY_ALARM_TIME_INTERVAL = "alarm_time_interval";
    public static final String KEY_IGNORE_ALARM_TIME = "ignore_alarm_time";
    public static final String KEY_DEFAULT_CLARITY = "default_clarity";
    public static final String KEY_FOCUS_ZOOM_TIME = "focus_zoom_time";
    public static final String KEY_IS_FIRST_USE_GESTURE = "is_first_use_gesture_moniter";
    public static final String KEY_IS_NEED_LOAD_ADS = "is_need_load_ads";
    public static final String KEY_LAST_FETCH_ADS_TIME = "last_fetch_web_ads_time";
    public static final String KEY_IS_REMEMBER_PASS = "is_remember_pass";
    public static final String KEY_IS_SHOW_GUIDE = "is_show_guide";
    public static final String KEY_PUSH_HELP_SHOW_COUNT = "push_help_show_count";
    public static final String KEY_SYSTEM_CENTER_TIME = "system_center_time";
    public static final String KEY_COUNTRY_CODE_LIST = "country_code_list";
    public static final String KEY_REQUESTED_LOCATION = "requested_location_permission";
    public static final String KEY_MESSAGE_CENTER_MSG_ID = "message_center_msg_id";

    // 默认报警间隔(秒)
    public static final int DEFAULT_ALARM_TIME_INTERVAL = 10;

    /**
     * Created lazily on the first getInstance call and kept for the life of the process; it has no
     * instance fields.
     */
    private static SharedPreferencesManager manager;

    private SharedPreferencesManager() {
    }

    /**
     * synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized SharedPreferencesManager getInstance() {
        if (manager == null) {
            manager = new SharedPreferencesManager();
        }
        return manager;
    }

    /**
     * Looks the file up by name on each call; MODE_PRIVATE keeps it to this app.
     */
    private SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存时返回""
     */
    public String getData(Context context, String fileName, String key) {
        // The caller chooses the file here, unlike the boolean, count and time helpers below,
        // which are fixed to SP_FILE_GWELL.
        return sp(context, fileName).getString(key, "");
    }

    public void putData(Context context, String fileName, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        sp(context, fileName).edit().putString(key, value).apply();
    }

    public void putIntData(Context context, String fileName, String key, int value) {
        sp(context, fileName).edit().putInt(key, value).apply();
    }

    /**
     * An unset key reads false.
     */
    public boolean getBooleanData(Context context, String key) {
        return sp(context, SP_FILE_GWELL).getBoolean(key, false);
    }

    public void putBooleanData(Context context, String key, boolean value) {
        sp(context, SP_FILE_GWELL).edit().putBoolean(key, value).apply();
    }

    /**
     * Counts start at 0 for an unset key.
     */
    public int getIntCount(Context context, String key) {
        return sp(context, SP_FILE_GWELL).getInt(key, 0);
    }

    public void putIntCount(Context context, String key, int count) {
        sp(context, SP_FILE_GWELL).edit().putInt(key, count).apply();
    }

    /**
     * Times read 0 when nothing is stored.
     */
    public long getTime(Context context, String key) {
        return sp(context, SP_FILE_GWELL).getLong(key, 0);
    }

    public void putTime(Context context, String key, long time) {
        sp(context, SP_FILE_GWELL).edit().putLong(key, time).apply();
    }

    /**
     * 系统设置开关，未设置为关
     */
    public boolean getSystemSet(Context context, String key) {
        // Reads from the system_set file, not from gwell as getBooleanData does.
        return sp(context, SP_FILE_SYSTEM_SET).getBoolean(key, false);
    }

    /**
     * 来电铃声 1开 0关
     */
    public int getCMuteState(Context context) {
        // Unset means 1, so ringing is on until a 0 is stored.
        return sp(context, SP_FILE_GWELL).getInt(KEY_C_MUTE_STATE, 1);
    }

    /**
     * 来电震动 1开 0关
     */
    public int getCVibrateState(Context context) {
        return sp(context, SP_FILE_GWELL).getInt(KEY_C_VIBRATE_STATE, 1);
    }

    /**
     * 两次报警弹窗的最小间隔(秒)
     */
    public int getAlarmTimeInterval(Context context) {
        // Unset falls back to DEFAULT_ALARM_TIME_INTERVAL, 10 seconds.
        return sp(context, SP_FILE_GWELL).getInt(KEY_ALARM_TIME_INTERVAL, DEFAULT_ALARM_TIME_INTERVAL);
    }

    /**
     * 上次忽略报警的时间
     */
    public long getIgnoreAlarmTime(Context context) {
        return sp(context, SP_FILE_GWELL).getLong(KEY_IGNORE_ALARM_TIME, 0);
    }

    /**
     * 监控默认清晰度：NPC(类型2)只有标清/流畅，默认标清(5)；其它默认高清(7)
     */
    public int getDefaultClarity(Context context, int contactType) {
        // With nothing saved, contactType 2 gives 5 and contactType 3 gives 7.
        int def = contactType == 2 ? 5 : 7;
        // The key carries the type, for example "default_clarity2", so each contact type keeps its
        // own choice.
        int clarity = sp(context, SP_FILE_GWELL).getInt(KEY_DEFAULT_CLARITY + contactType, def);
        // A stored 7 for type 2 is turned into 5, since that type has no HD option.
        if (contactType == 2 && clarity == 7) {
            return 5;
        }
        return clarity;
    }

    public long getFocusZoomTime(Context context) {
        return sp(context, SP_FILE_GWELL).getLong(KEY_FOCUS_ZOOM_TIME, 0);
    }

    public void putFocusZoomTime(Context context, long time) {
        sp(context, SP_FILE_GWELL).edit().putLong(KEY_FOCUS_ZOOM_TIME, time).apply();
    }

    public boolean getIsFirstUseGestureMoniter(Context context) {
        // Defaults to true, so the gesture hint counts as first use until false is stored.
        return sp(context, SP_FILE_GWELL).getBoolean(KEY_IS_FIRST_USE_GESTURE, true);
    }

    public void putIsFirstUseGestureMoniter(Context context, boolean first) {
        sp(context, SP_FILE_GWELL).edit().putBoolean(KEY_IS_FIRST_USE_GESTURE, first).apply();
    }

    public boolean getIsNeedLoadAdsFlag(Context context) {
        return sp(context, SP_FILE_GWELL).getBoolean(KEY_IS_NEED_LOAD_ADS, false);
    }

    public void putIsNeedLoadAdsFlag(Context context, boolean isNeedLoad) {
        sp(context, SP_FILE_GWELL).edit().putBoolean(KEY_IS_NEED_LOAD_ADS, isNeedLoad).apply();
    }

    public long getLastFetchWebAdsInterfaceTime(Context context) {
        return sp(context, SP_FILE_GWELL).getLong(KEY_LAST_FETCH_ADS_TIME, 0);
    }

    public void putLastFetchWebAdsInterfaceTime(Context context, long time) {
        sp(context, SP_FILE_GWELL).edit().putLong(KEY_LAST_FETCH_ADS_TIME, time).apply();
    }

    public boolean getIsRememberPass(Context context) {
        // Unset means the password is remembered.
        return sp(context, SP_FILE_GWELL).getBoolean(KEY_IS_REMEMBER_PASS, true);
    }

    public void putIsRememberPass(Context context, boolean remember) {
        sp(context, SP_FILE_GWELL).edit().putBoolean(KEY_IS_REMEMBER_PASS, remember).apply();
    }

    /**
     * 是否还要显示引导页（只显示一次）
     */
    public boolean getIsShowGuide(Context context) {
        // Stays true until false is stored, so the guide shows on a fresh install.
        return sp(context, SP_FILE_GWELL).getBoolean(KEY_IS_SHOW_GUIDE, true);
    }

    public void putIsShowGuide(Context context, boolean show) {
        sp(context, SP_FILE_GWELL).edit().putBoolean(KEY_IS_SHOW_GUIDE, show).apply();
    }

    public int getPushHelpShowCount(Context context) {
        return sp(context, SP_FILE_GWELL).getInt(KEY_PUSH_HELP_SHOW_COUNT, 0);
    }

    public void putPushHelpShowCount(Context context, int count) {
        sp(context, SP_FILE_GWELL).edit().putInt(KEY_PUSH_HELP_SHOW_COUNT, count).apply();
    }

    /**
     * 上次通知栏显示系统消息的时间
     */
    public long getSystemCenterTime(Context context) {
        return sp(context, SP_FILE_GWELL).getLong(KEY_SYSTEM_CENTER_TIME, 0);
    }

    public void putSystemCenterTime(Context context, long time) {
        sp(context, SP_FILE_GWELL).edit().putLong(KEY_SYSTEM_CENTER_TIME, time).apply();
    }

    /**
     * 服务器返回的国家码列表(原样保存)
     */
    public String getCountryCodeList(Context context) {
        return sp(context, SP_FILE_GWELL).getString(KEY_COUNTRY_CODE_LIST, "");
    }

    public void putCountryCodeList(Context context, String countryCodeList) {
        sp(context, SP_FILE_GWELL).edit().putString(KEY_COUNTRY_CODE_LIST, countryCodeList).apply();
    }

    public void putRequestedLocationPermisson(Context context, boolean requested) {
        sp(context, SP_FILE_GWELL).edit().putBoolean(KEY_REQUESTED_LOCATION, requested).apply();
    }

    /**
     * 热点设备配网开始时间，热点在此后一段时间内不再当作待配网设备
     */
    public long getApNameAndStartTime(Context context, String apName) {
        // The hotspot name itself is the key; 0 means no start time was stored.
        return sp(context, SP_FILE_AP_TIME).getLong(apName, 0);
    }

    /**
     * The boxed Long is unboxed for putLong, so a null time throws NullPointerException.
     */
    public void putApNameAndStartTime(Context context, String apName, Long time) {
        sp(context, SP_FILE_AP_TIME).edit().putLong(apName, time).apply();
    }

    public String getWifiPwd(Context context, String ssid) {
        return sp(context, SP_FILE_WIFI_PWD).getString(ssid, "");
    }

    public void putWifiPwd(Context context, String ssid, String pwd) {
        sp(context, SP_FILE_WIFI_PWD).edit().putString(ssid, pwd).apply();
    }

    /**
     * 上次拒绝格式化TF卡的时间(毫秒)，从未拒绝为"0"
     */
    public String getCancleFormatTFTime(Context context, String deviceId) {
        // Stored as a long but returned as its decimal string, for example 1500 becomes "1500".
        return String.valueOf(sp(context, SP_FILE_CANCLE_FORMAT_TF).getLong(deviceId, 0));
    }

    public void putCancleFormatTFTime(Context context, String deviceId, long time) {
        sp(context, SP_FILE_CANCLE_FORMAT_TF).edit().putLong(deviceId, time).apply();
    }

    /**
     * 上次使用的全景显示模式，没有为-1
     */
    public int getLastPanoramicMode(Context context, String deviceId) {
        // -1 means no mode is stored for this device.
        return sp(context, SP_FILE_PANORAMIC_MODE).getInt(deviceId, -1);
    }

    public void putLastPanoramicMode(Context context, String deviceId, int mode) {
        sp(context, SP_FILE_PANORAMIC_MODE).edit().putInt(deviceId, mode).apply();
    }

    /**
     * 设备通知需要升级app
     */
    public boolean getIsNeedUpdateApp(Context context, String deviceId) {
        return sp(context, SP_FILE_NEED_UPDATE_APP).getBoolean(deviceId, false);
    }

    public void putNeedUpdateApp(Context context, String deviceId) {
        // Only ever writes true; nothing in this class clears the flag.
        sp(context, SP_FILE_NEED_UPDATE_APP).edit().putBoolean(deviceId, true).apply();
    }

    /**
     * 已收到的消息中心消息ID(每个账号)
     */
    public void putMessageCenterMsgID(Context context, String msgId, String userId) {
        // The key is the prefix plus the user ID, so user "42" gives "message_center_msg_id42" and
        // each account keeps its own value.
        sp(context, SP_FILE_MSG_ID).edit().putString(KEY_MESSAGE_CENTER_MSG_ID + userId, msgId).apply();
    }

    /**
     * 某类消息最后收到的ID(每个账号)
     */
    public void putMsgID(Context context, long msgId, String userId, String type) {
        // The key is the type followed by the user ID, so type "a" and user "7" give "a7"; the
        // value is a long, unlike the message-center ID.
        sp(context, SP_FILE_MSG_ID).edit().putLong(type + userId, msgId).apply();
    }
}
