/*
 * Static helpers with no shared state. They check whether a server error code calls for resending
 * to another server, format ints as hex, map the device locale to the language tag the server
 * expects, and pack the app's version name into one integer.
 */
package com.cydara.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class HttpUtils {
    /**
     * 服务器故障码：该服务器无法处理请求，需要换下一个服务器
     */
    private static final String[] RESEND_CODES = {"1", "29"};

    /**
     * 返回码是否要求切换服务器重发
     */
    public static boolean whetherReSend(String errorCode) {
        for (String code : RESEND_CODES) {
            // Calling equals on the constant means a null errorCode returns false instead of
            // throwing.
            if (code.equals(errorCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 32位整数转为8位十六进制字符串，如 255 -> "000000ff"
     */
    public static String numToHex32(int num) {
        // Negative numbers print in two's complement, e.g. -1 gives "ffffffff".
        return String.format("%08x", num);
    }

    /**
     * 服务器使用的语言标识，如 en、zh-Hans、zh-Hant
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Traditional Chinese is returned only for these three regions; any other country, or
            // none, gives zh-Hans, while other languages return their bare code such as "fr".
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return "zh-Hant";
            }
            return "zh-Hans";
        }
        return language;
    }

    /**
     * 版本名按位合成的版本号：a.b.c.d -> a<<24 | b<<16 | c<<8 | d
     */
    public static String getBitProcessingVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = 0;
        if (versionName != null) {
            // Missing parts count as 0, so "1.2.3" gives 1<<24 | 2<<16 | 3<<8 = 16909056.
            String[] parts = versionName.split("\\.");
            for (int i = 0; i < 4; i++) {
                int part = 0;
                if (i < parts.length) {
                    try {
                        // Everything from the first non-digit is dropped, so "2-beta" reads as 2.
                        // A part with no leading digit, or one too large for an int, throws here
                        // and becomes 0.
                        part = Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
                    } catch (NumberFormatException e) {
                        part = 0;
                    }
                }
                // Only the low 8 bits of each part survive, so 300 counts as 44, and a first part
                // above 127 makes the result negative.
                version = (version << 8) | (part & 0xff);
            }
        }
        return String.valueOf(version);
    }
}
