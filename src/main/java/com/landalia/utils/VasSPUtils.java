/*
 * Keeps per-user cloud-service flags and the latest coupon id in the private preferences file
 * "vas", where each key is a fixed prefix followed by NpcCommon.mThreeNum, so several users on one
 * phone each keep their own values. The token is the exception: it is read through
 * SharedPrefreUtils and is not stored in this file. Callers reach everything through the
 * getInstance singleton.
 */
package com.landalia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydara.utils.SharedPrefreUtils;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;

/**
 * Cloud-service state kept on the phone: the service token saved at login, whether the user's
 * devices have the cloud-alarm service, whether a new alarm came in, and the latest coupon.
 */
public class VasSPUtils {
    private static final String SP_NAME = "vas";
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_ALARM_STATE = "alarm_state_";
    private static final String KEY_RECEIVE_ALARM = "receive_alarm_";
    private static final String KEY_COUPON_ID = "coupon_id_";
    private static final String KEY_READ_COUPON = "read_coupon_";

    private static VasSPUtils instance;

    /**
     * The lock keeps two threads from each creating an instance on first use.
     */
    public static synchronized VasSPUtils getInstance() {
        if (instance == null) {
            instance = new VasSPUtils();
        }
        return instance;
    }

    /**
     * The preferences are looked up again on each call, so MyApp.app must be set before any getter
     * or setter runs.
     */
    private SharedPreferences sp() {
        return MyApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * When mThreeNum is null the keys fall back to the bare prefix, e.g. "alarm_state_", which
     * every call made with no user set then shares.
     */
    private static String user() {
        return NpcCommon.mThreeNum == null ? "" : NpcCommon.mThreeNum;
    }

    /** the token the login saved with the network library */
    public String getToken() {
        return SharedPrefreUtils.getInstance().getStringData(MyApp.app, KEY_TOKEN);
    }

    public boolean getAlarmSate() {
        return sp().getBoolean(KEY_ALARM_STATE + user(), false);
    }

    public void saveAlarmState(boolean state) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // following getAlarmSate sees it.
        sp().edit().putBoolean(KEY_ALARM_STATE + user(), state).apply();
    }

    public void saveReceiveAlarmState(boolean state) {
        sp().edit().putBoolean(KEY_RECEIVE_ALARM + user(), state).apply();
    }

    public String getCouponID() {
        // Returns "" when no coupon has been saved under the current user's key.
        return sp().getString(KEY_COUPON_ID + user(), "");
    }

    public void saveCouponID(String couponId) {
        sp().edit().putString(KEY_COUPON_ID + user(), couponId).apply();
    }

    public void saveReadCouponState(boolean read) {
        sp().edit().putBoolean(KEY_READ_COUPON + user(), read).apply();
    }
}
