/*
 * Singleton over one private SharedPreferences file, fetched from the caller's context on every
 * call, so each method needs a context. Reads fall back to "" or false for a key that was never
 * written. Writes use commit, which saves to disk on the calling thread before returning. The
 * http-mode pair reads and writes strings exactly like the string pair.
 */
package com.cydara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 网络库使用的本地存储（文件 cydara_http）：公共参数、登录会话和服务器模式
 */
public class SharedPrefreUtils {
    public static final String SP_NAME = "cydara_http";

    private static class SharedPrefreUtilsHolder {
        private static final SharedPrefreUtils INSTANCE = new SharedPrefreUtils();
    }

    public static SharedPrefreUtils getInstance() {
        return SharedPrefreUtilsHolder.INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getStringData(Context context, String key) {
        // An unset key and a key stored as "" both come back as "", so callers can't tell them
        // apart.
        return sp(context).getString(key, "");
    }

    public void putStringData(Context context, String key, String value) {
        // commit blocks the caller until the write is on disk, unlike apply.
        sp(context).edit().putString(key, value).commit();
    }

    public boolean getBooleanData(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public void putBooleanData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public String getHttpMode(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public void putHttpMode(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }
}
