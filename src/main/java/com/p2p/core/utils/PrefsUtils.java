package com.p2p.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * P2P 库的配置，保存在 "p2p" 文件中
 */
public class PrefsUtils {
    public static final String SP_FILE = "p2p";

    /**
     * 存取互斥：每次存取都在 LOCK 上同步；lock() 等待正在进行的存取完成
     */
    public static class PrefsLock {
        static final Object LOCK = new Object();

        public static void lock() {
            synchronized (LOCK) {
                // 进入即说明之前的存取已完成
            }
        }
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        synchronized (PrefsLock.LOCK) {
            return sp(context).getString(key, "");
        }
    }

    public static void putString(Context context, String key, String value) {
        synchronized (PrefsLock.LOCK) {
            sp(context).edit().putString(key, value).commit();
        }
    }

    /**
     * 以逗号分隔保存的整数数组，如 "1,2,"；没有保存时为空数组
     */
    public static int[] getIntArray(Context context, String key) {
        synchronized (PrefsLock.LOCK) {
            String value = sp(context).getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return new int[0];
            }
            String[] parts = value.split(",");
            int count = 0;
            int[] tmp = new int[parts.length];
            for (String part : parts) {
                String p = part.trim();
                if (p.length() > 0) {
                    tmp[count++] = Integer.parseInt(p);
                }
            }
            int[] result = new int[count];
            System.arraycopy(tmp, 0, result, 0, count);
            return result;
        }
    }
}
