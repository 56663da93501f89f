package com.landalia.utils;

import android.text.TextUtils;

/**
 * A device in AP mode opens its own hotspot named "GW_AP_" followed by its device id.
 */
public class ApUtils {
    public static final String AP_PREFIX = "GW_AP_";

    public static boolean isApWifi(String wifiName) {
        String name = unquote(wifiName);
        if (TextUtils.isEmpty(name) || !name.startsWith(AP_PREFIX)) {
            return false;
        }
        String id = name.substring(AP_PREFIX.length());
        return !id.isEmpty() && TextUtils.isDigitsOnly(id);
    }

    /** the device id in a hotspot name ("GW_AP_123" gives "123"), "" for other names */
    public static String wifiNameSubToContactID(String wifiName) {
        String name = unquote(wifiName);
        if (!isApWifi(name)) {
            return "";
        }
        return name.substring(AP_PREFIX.length());
    }

    private static String unquote(String name) {
        if (name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }
}
