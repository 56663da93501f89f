package com.landalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.landalia.global.NpcCommon;

/**
 * What the device-list sync keeps per user: the server's last upgrade flag of the list and the
 * time of the last sync.
 */
public class DeviceSyncSPUtils {
    private static final String SP_NAME = "device_sync";
    private static final String KEY_UPGRADE_FLAG = "last_upgrade_flag_";
    private static final String KEY_SYNC_TIME = "sync_time_";

    private Context context;

    private DeviceSyncSPUtils() {
    }

    public static DeviceSyncSPUtils build() {
        return new DeviceSyncSPUtils();
    }

    public DeviceSyncSPUtils with(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return this;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String user() {
        return NpcCommon.mThreeNum == null ? "" : NpcCommon.mThreeNum;
    }

    public void saveLastUpgradeFlag(String flag) {
        sp().edit().putString(KEY_UPGRADE_FLAG + user(), flag).apply();
    }

    public void saveLastUpgradeFlag(int flag) {
        saveLastUpgradeFlag(String.valueOf(flag));
    }

    /** the saved flag, -1 when none or not a number */
    public int getLastUpgradeFlag() {
        try {
            return Integer.parseInt(sp().getString(KEY_UPGRADE_FLAG + user(), "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void saveSyncTime(String time) {
        sp().edit().putString(KEY_SYNC_TIME + user(), time).apply();
    }
}
