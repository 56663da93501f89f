/*
 * Stateless helpers used across the app's screens, plus two pieces of shared static state: the
 * last click time for double-click filtering and the last file stamp that keeps new file names
 * apart. Most methods reach resources and services through MyApp.app, so the application object
 * must exist first. The byte helpers use little-endian ints, matching the UDP packets built here
 * and parsed by UDPHelper, and the address helpers keep the first octet in the low byte. The file
 * name helpers build paths under the AppConfig.Relese folders, which the listing and gallery
 * helpers read back.
 */
package com.landalia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cydara.entity.HttpResult;
import com.landalia.data.Contact;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.Account;
import com.landalia.entity.AlarmMessage;
import com.landalia.entity.CountryCode;
import com.landalia.global.AccountPersist;
import com.landalia.global.AppConfig;
import com.landalia.global.CountryCodeList;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.p2p.core.P2PClient;
import com.valtatro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: dates, sizes, bytes and addresses, server answer codes,
 * input checks, screenshots and recordings, presets and the status bar.
 */
public class Utils {
    /** user id of the anonymous account used on a device's AP hotspot */
    private static final String AP_USER_ID = "0517401";
    /** server codes whose message is shown to the user as it is */
    private static final String ERROR_SYSTEM = "10000";
    /**
     * With 10901061, the server's own text is shown with the code appended; 10000 and 10901060
     * show the app's system error text instead.
     */
    private static final String ERROR_MESSAGE = "10001";
    private static final String ERROR_SYSTEM_BUSY = "10901060";
    private static final String ERROR_MESSAGE_2 = "10901061";

    /**
     * Binary units: displayFileSize divides by these, so 1 MB here is 1048576 bytes.
     */
    private static final long KB = 1024L;
    private static final long MB = 1024L * KB;
    private static final long GB = 1024L * MB;
    /**
     * Milliseconds in a day; as a long it makes days * DAY_MS long arithmetic, so large day counts
     * do not overflow int.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Two clicks closer than this are treated as one by isFastDoubleClick.
     */
    private static final int FAST_CLICK_MS = 1000;
    /** preset action that reads the saved presets */
    private static final int PRESET_GET = 2;
    /** weak password: only digits, only one letter case, or one repeated character */
    private static final Pattern WEAK_PASSWORD = Pattern.compile("^\\d+$|^[A-Z]+$|^[a-z]+$|^(.)\\1+$");
    /** at least two of: upper case, lower case, digits, symbols */
    private static final Pattern MIDDLE_PASSWORD = Pattern.compile("^(?![A-Z]+$)(?![a-z]+$)(?!\\d+$)(?![\\W_]+$)\\S+$");
    /**
     * Also matches the empty string, which isNumeric rules out by checking for emptiness first.
     */
    private static final Pattern NUMERIC = Pattern.compile("[0-9]*");
    /**
     * A 1-5 digit country code, a dash, then 6-15 digits: "+1-5550100" matches, "15550100" does
     * not.
     */
    private static final Pattern MOBILE_WITH_COUNTRY = Pattern.compile("^\\+\\d{1,5}-\\d{6,15}$");

    private static final String USER_PROTOCOL_URL = "http://faq.vendor.example/protocol/index.html";

    /**
     * One value shared by every caller, so a click on one screen counts against a click on
     * another.
     */
    private static long lastClickTime = 0;

    // ---------------------------------------------------------------- dates and sizes

    public static String ConvertDateByLong(long time) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe to share; the
        // phone's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public static String ConvertTimeByLong(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String ConvertTimeByLong2(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm:ss" to ms, 0 when it does not parse */
    public static long ConvertLongbyTime(String time) {
        return parseTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    /** "yyyy-MM-dd HH:mm" to ms, 0 when it does not parse */
    public static long ConvertLongbyTime2(String time) {
        return parseTime(time, "yyyy-MM-dd HH:mm");
    }

    private static long parseTime(String time, String pattern) {
        try {
            // Parses in the default time zone, the inverse of ConvertTimeByLong; null or malformed
            // text falls into the catch and gives 0.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when the time (ms, as text) is unset or at least the given number of days ago.
     */
    public static boolean comparedDateIsMore(String time, int days) {
        long then;
        try {
            then = Long.parseLong(time);
        } catch (Exception e) {
            then = 0;
        }
        // With days 7, a time 8 days back gives true and 6 days back false; text that does not
        // parse, or a value of 0 or less, counts as unset and gives true.
        return then <= 0 || System.currentTimeMillis() - then >= days * DAY_MS;
    }

    public static String displayFileSize(long size) {
        if (size >= GB) {
            // 1610612736 bytes gives "1.5 GB".
            return String.format(Locale.US, "%.1f GB", (float) size / GB);
        }
        if (size >= MB) {
            float value = (float) size / MB;
            // Above 100 the decimal is dropped: 150.4 MB shows as "150 MB", 12.34 MB as "12.3 MB".
            return String.format(Locale.US, value > 100 ? "%.0f MB" : "%.1f MB", value);
        }
        if (size >= KB) {
            float value = (float) size / KB;
            return String.format(Locale.US, value > 100 ? "%.0f KB" : "%.1f KB", value);
        }
        // Below 1024 bytes the exact count is shown.
        return String.format(Locale.US, "%d B", size);
    }

    public static void sleepThread(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long last = lastClickTime;
        // Updated even on a fast click, so clicks at 0, 800 and 1600 ms are all refused after the
        // first: each is within 1000 ms of the one before.
        lastClickTime = now;
        return now - last < FAST_CLICK_MS;
    }

    // ---------------------------------------------------------------- bytes and addresses

    public static byte ChangeBitTrue(byte value, int bit) {
        // Value 0x01 with bit 3 gives 0x09.
        return (byte) (value | (1 << bit));
    }

    public static byte ChangeByteFalse(byte value, int bit) {
        // Value 0x09 with bit 0 gives 0x08.
        return (byte) (value & ~(1 << bit));
    }

    /**
     * The eight bits of a byte; lowFirst puts bit 0 at index 0, otherwise bit 7 comes first.
     */
    public static int[] getByteBinnery(byte value, boolean lowFirst) {
        int[] bits = new int[8];
        for (int i = 0; i < 8; i++) {
            // 0x05 gives {1,0,1,0,0,0,0,0} with lowFirst, otherwise {0,0,0,0,0,1,0,1}.
            int bit = (value >> i) & 0x1;
            bits[lowFirst ? i : 7 - i] = bit;
        }
        return bits;
    }

    /** little-endian int at offset */
    public static int bytesToInt(byte[] data, int offset) {
        // Each byte is masked with 0xFF so sign extension cannot spill into higher bits;
        // {0x01,0,0,0} gives 1. Needs four bytes from offset.
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    /** little-endian bytes of an int */
    public static byte[] intToBytes(int value) {
        // Inverse of bytesToInt: 1 gives {1,0,0,0}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** "0A1B" to {0x0A, 0x1B}; an odd length is refused */
    public static byte[] hex2byte(String hex) throws IllegalArgumentException {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hex length must be even");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed in base 16; a non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] HexString2Bytes(String hex) {
        // Same rules and exceptions as hex2byte.
        return hex2byte(hex);
    }

    /** text of a zero-terminated byte buffer */
    public static String arryToString(byte[] data) {
        int end = 0;
        // Stops at the first zero byte or the end of the buffer; the bytes are decoded with the
        // platform's default charset.
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end).trim();
    }

    /** the address as the device side reads it: first octet in the low byte */
    public static int ipToIntValue(InetAddress address) {
        if (address == null) {
            return 0;
        }
        byte[] b = address.getAddress();
        if (b.length != 4) {
            return 0;
        }
        return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | (b[0] & 0xFF);
    }

    public static int ipToIntValue(String address) {
        if (TextUtils.isEmpty(address)) {
            return 0;
        }
        try {
            // A dotted literal is parsed without a lookup, a host name may need DNS, and a failure
            // gives 0.
            return ipToIntValue(InetAddress.getByName(address));
        } catch (UnknownHostException e) {
            return 0;
        }
    }

    private static String intToIp(int value) {
        return (value & 0xFF) + "." + (value >> 8 & 0xFF) + "." + (value >> 16 & 0xFF) + "." + (value >> 24 & 0xFF);
    }

    /**
     * The device's address while the phone is on its hotspot: the DHCP server (else the
     * gateway) of the Wi-Fi; "0.0.0.0" when the phone has no Wi-Fi address.
     */
    public static String getAPDeviceIp(Context context) {
        DhcpInfo dhcp = wifiManager(context).getDhcpInfo();
        if (dhcp == null) {
            return intToIp(0);
        }
        return intToIp(dhcp.serverAddress != 0 ? dhcp.serverAddress : dhcp.gateway);
    }

    /** the same address as an InetAddress, null when the phone has none */
    public static InetAddress getAPDeviceNetAddress(Context context) {
        try {
            // The text is always a dotted literal here, so no name lookup is made.
            return InetAddress.getByName(getAPDeviceIp(context));
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private static WifiManager wifiManager(Context context) {
        // Uses the application context, so the Wi-Fi manager is not tied to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean is5GWifi(int frequency) {
        // 5 GHz band in MHz: 5180 gives true, 2437 false.
        return frequency > 4900 && frequency < 5900;
    }

    /** true when the network needs no password */
    public static boolean isWifiOpen(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities.toLowerCase(Locale.US);
        // Lower-cased first so "WPA2-PSK" and "wpa2" match alike; any WEP, WPA or SAE entry means
        // a password is needed.
        return !caps.contains("wep") && !caps.contains("wpa") && !caps.contains("sae");
    }

    /**
     * The packet that tells a device on the LAN (UDP port 8899) its new password and owner:
     * 48 bytes, byte 0 = 48, bytes 4-7 the numeric password and bytes 44-47 the user id, both
     * little-endian.
     */
    public static byte[] getUDPSetInitPwdData(String userId, String password) {
        byte[] data = new byte[48];
        // The first byte carries the packet length, 48.
        data[0] = 48;
        // An empty or non-numeric password is sent as 0.
        byte[] pwd = intToBytes(parseIntOrZero(password));
        System.arraycopy(pwd, 0, data, 4, 4);
        byte[] user = intToBytes(parseIntOrZero(userId));
        System.arraycopy(user, 0, data, 44, 4);
        return data;
    }

    private static int parseIntOrZero(String value) {
        try {
            // Parsed as a long and then cut to 32 bits, so "4294967295" becomes -1 instead of
            // failing.
            return (int) Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 100; the bitmap is recycled only after it has been compressed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
        Matrix matrix = new Matrix();
        // Separate scale factors per axis: 200x100 to 100x100 gives 0.5 by 1.0, so the aspect
        // ratio can change.
        matrix.postScale((float) (width / bitmap.getWidth()), (float) (height / bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** {width, height} of an image file */
    public static int[] getDrawableWAndrH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    // ---------------------------------------------------------------- resources and text

    public static int dip2px(Context context, int dip) {
        return dip2px(context, (float) dip);
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 28 px.
        return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Truncates instead of rounding, unlike dip2px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static String getStringByResouceID(int id) {
        return MyApp.app.getString(id);
    }

    public static String getStringForId(int id) {
        return MyApp.app.getResources().getString(id);
    }

    /** "message(code)" */
    public static String getErrorWithCode(int stringId, String code) {
        try {
            // The string "Failed" with code 12 gives "Failed(12)"; an unknown string id gives only
            // the code.
            return MyApp.app.getResources().getString(stringId) + "(" + code + ")";
        } catch (Resources.NotFoundException e) {
            return String.valueOf(code);
        }
    }

    public static String getErrorWithCode(int stringId, int code) {
        return getErrorWithCode(stringId, String.valueOf(code));
    }

    /** the codes whose text is shown to the user as the server gave it */
    public static boolean isTostCmd(String errorCode) {
        return ERROR_SYSTEM.equals(errorCode) || ERROR_MESSAGE.equals(errorCode)
                || ERROR_SYSTEM_BUSY.equals(errorCode) || ERROR_MESSAGE_2.equals(errorCode);
    }

    public static boolean isTostCmd(HttpResult result) {
        // A null result counts as no.
        return result != null && isTostCmd(result.getError_code());
    }

    public static String GetToastCMDString(String errorCode, String msg) {
        if (ERROR_MESSAGE.equals(errorCode) || ERROR_MESSAGE_2.equals(errorCode)) {
            // msg "Busy" with code 10001 gives "Busy(10001)".
            return msg + "(" + errorCode + ")";
        }
        if (ERROR_SYSTEM.equals(errorCode) || ERROR_SYSTEM_BUSY.equals(errorCode)) {
            return getStringByResouceID(R.string.system_error);
        }
        // Any other code is shown on its own.
        return String.valueOf(errorCode);
    }

    public static String GetToastCMDString(HttpResult result) {
        // result must not be null here, unlike in isTostCmd(HttpResult).
        return GetToastCMDString(result.getError_code(), result.getError());
    }

    public static SpannableStringBuilder getTwoColorSizeStyleString(String first, String second) {
        Resources res = MyApp.app.getResources();
        // The same 14-size dimension, in px, is used for both parts.
        int size = (int) res.getDimension(R.dimen.text_size_14);
        return getTwoColorSizeStyleString(first, second, ContextCompat.getColor(MyApp.app, R.color.light_gray),
                ContextCompat.getColor(MyApp.app, R.color.text_color_blue), size, size);
    }

    public static SpannableStringBuilder getTwoColorSizeStyleString(String first, String second, int firstColor,
                                                                    int secondColor, int firstSize, int secondSize) {
        // Span ranges follow the concatenation: "ID:" and "42" give 0-3 for the first and 3-5 for
        // the second.
        SpannableStringBuilder builder = new SpannableStringBuilder(first + second);
        int end1 = first.length();
        int end2 = end1 + second.length();
        // INCLUSIVE_INCLUSIVE makes text inserted at a span edge take that span's style.
        builder.setSpan(new ForegroundColorSpan(firstColor), 0, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(secondColor), end1, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(firstSize), 0, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(secondSize), end1, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder getThreeColorSizeStyleString(String first, String second, String third,
                                                                      int firstColor, int secondColor, int thirdColor,
                                                                      int firstSize, int secondSize, int thirdSize) {
        // Same layout as the two-part form, with a third range from end2 to end3.
        SpannableStringBuilder builder = new SpannableStringBuilder(first + second + third);
        int end1 = first.length();
        int end2 = end1 + second.length();
        int end3 = end2 + third.length();
        builder.setSpan(new ForegroundColorSpan(firstColor), 0, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(secondColor), end1, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(thirdColor), end2, end3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(firstSize), 0, end1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(secondSize), end1, end2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(thirdSize), end2, end3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /** shows at most limit characters, the rest as "..." */
    public static void setTextWithLimit(TextView textView, String text, int limit) {
        if (text == null) {
            text = "";
        }
        // Limit 5 turns "abcdefgh" into "abcde..."; text exactly at the limit is left as it is.
        textView.setText(text.length() > limit ? text.substring(0, limit) + "..." : text);
    }

    /** an address longer than 24 characters is shortened before the "@" */
    public static String getEmaiStringlimit24(String email) {
        if (email == null || email.length() <= 24) {
            return email;
        }
        // The last @, so the domain is whatever follows the final one.
        int at = email.lastIndexOf('@');
        if (at > 0) {
            String domain = email.substring(at);
            int keep = 24 - domain.length() - 3;
            if (keep > 0) {
                return email.substring(0, keep) + "..." + domain;
            }
        }
        // When the domain leaves no room, or there is no @ after the first character, the address
        // is simply cut at 24.
        return email.substring(0, 24);
    }

    // ---------------------------------------------------------------- input checks

    public static boolean isEmpty(String value) {
        // The text "null" in any letter case also counts as empty.
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    public static boolean isNumeric(String value) {
        return !TextUtils.isEmpty(value) && NUMERIC.matcher(value).matches();
    }

    public static boolean isEmail(String value) {
        // Only checks that an @ and a dot occur somewhere in the text.
        return value != null && value.contains("@") && value.contains(".");
    }

    /** 6 to 15 digits */
    public static boolean isMobileNO(String value) {
        // Digits only, with a length of 6 to 15.
        return isNumeric(value) && value.length() > 5 && value.length() < 16;
    }

    /** a mainland China mobile number: 11 digits starting with 1 */
    public static boolean isZhMobileNO(String value) {
        return isNumeric(value) && value.length() == 11 && value.startsWith("1");
    }

    /** "+countrycode-number" */
    public static boolean isMobileNOAddCountryCode(String value) {
        return value != null && MOBILE_WITH_COUNTRY.matcher(value).matches();
    }

    /** fewer than 6 characters, or one kind of character only */
    public static boolean isWeakPassword(String password) {
        if (password == null || password.length() < 6) {
            return true;
        }
        // "abcdef", "123456" and "aaaaaa" are weak; "abc123" is not, since it mixes two kinds.
        return WEAK_PASSWORD.matcher(password).matches() || !MIDDLE_PASSWORD.matcher(password).matches();
    }

    /** phone registration is offered for the countries the server lists */
    public static boolean isSupportPhoneRegister(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }
        List<CountryCode.CountryCodeBean> list = CountryCodeList.getInstance().getSupportPhoneRegisterList();
        // A list that has not been loaded gives false.
        if (list == null) {
            return false;
        }
        for (CountryCode.CountryCodeBean bean : list) {
            if (countryCode.equals(bean.getCountryCode())) {
                return true;
            }
        }
        return false;
    }

    /** the country of the phone's locale, "other" when it is not in the list */
    public static CountryCode.CountryCodeBean getCurrentCountryCodeInfo() {
        // Looks the country up by the locale's country, such as "CN"; an empty country or a miss
        // falls back to the "other" entry.
        String country = MyApp.app.getResources().getConfiguration().locale.getCountry();
        CountryCode.CountryCodeBean bean = null;
        if (!TextUtils.isEmpty(country)) {
            bean = CountryCodeList.getInstance().getCountryCodeInfo(country);
        }
        if (bean == null) {
            bean = CountryCodeList.getInstance().getCountryCodeInfo("other");
        }
        return bean;
    }

    // ---------------------------------------------------------------- account and locale

    /** a real account is signed in (not the AP-hotspot account) */
    public static boolean verifyLogin() {
        Account account = AccountPersist.getInstance().getActiveAccountInfo(MyApp.app);
        // Needs a user id other than the AP account's and a session id that is neither empty nor
        // "0".
        return account != null && !TextUtils.isEmpty(account.three_number)
                && !AP_USER_ID.equals(account.three_number) && !TextUtils.isEmpty(account.sessionId)
                && !"0".equals(account.sessionId);
    }

    public static String getRecentName(Context context) {
        // The first non-empty of three stored keys, in this order; "" when none is set.
        return firstNotEmpty(SharedPreferencesManager.getInstance().getData(context, "gwell", "recentName_emailorphone"),
                SharedPreferencesManager.getInstance().getData(context, "gwell", "recentName"),
                SharedPreferencesManager.getInstance().getData(context, "gwell", "recentName_email"));
    }

    public static String getRecentPwd(Context context) {
        return firstNotEmpty(SharedPreferencesManager.getInstance().getData(context, "gwell", "recentPass_emailorphone"),
                SharedPreferencesManager.getInstance().getData(context, "gwell", "recentPass"),
                SharedPreferencesManager.getInstance().getData(context, "gwell", "recentPass_email"));
    }

    private static String firstNotEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public static boolean isZh(Context context) {
        // Language only, so zh-TW counts too; isZh_CN also needs country CN.
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isZh_CN(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    public static boolean isZhOrEn() {
        String language = MyApp.app.getResources().getConfiguration().locale.getLanguage();
        return "zh".equals(language) || "en".equals(language);
    }

    /** the user agreement page (the same page the register screen opens in the web view) */
    public static String getUserProtocolUrl() {
        return USER_PROTOCOL_URL;
    }

    // ---------------------------------------------------------------- phone and apps

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static boolean isHuaWei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaoMi() {
        return "XIAOMI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeiZu() {
        return "MEIZU".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSpecificBrand(String brand, String model) {
        // Both must match, ignoring case; brand and model must not be null.
        return brand.equalsIgnoreCase(Build.BRAND) && model.equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isWeixinAvilible(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isFacebookAvilible(Context context) {
        return isAppInstalled(context, "com.facebook.katana");
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        // Linear search by exact package name over the installed package list.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                if (packageName.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** this build is the app itself: the package that the kill method ends and the app update replaces */
    public static boolean isYooseePackge() {
        return "com.valtatro".equals(MyApp.app.getPackageName());
    }

    /** the app has no activity in front */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list counts as foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only the process named like the package is checked; any importance other than
                // IMPORTANCE_FOREGROUND counts as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Ends the app: the given activity (with the task cleared) finishes everything, then the
     * process goes.
     */
    public static void killYoosee(Activity activity, Class<?> killActivity) {
        Intent intent = new Intent(activity, killActivity);
        // CLEAR_TASK with NEW_TASK removes every other activity of the task before killActivity
        // starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) MyApp.app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clip, no items or a first item without text all give "".
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) MyApp.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clears by putting an empty plain-text clip in place of the current one.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public static void hindKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) MyApp.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was forced open with SHOW_FORCED in place.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void setKeepScreenOn(Window window) {
        // Keeps the screen on and turns it on when the window shows; the flags stay until cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public static int getStatusHeigh() {
        Resources res = MyApp.app.getResources();
        // Looked up by name in the framework's resources; 0 when the dimen is missing.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Colours the status bar: a colour is set on the bar itself; a drawable is laid as a
     * status-bar-high strip over the top of the window. Dark icons are used on a light bar.
     */
    public static void setStatusColor(Activity activity, int resId) {
        Window window = activity.getWindow();
        // Translucent status has to be cleared and bar backgrounds drawn, or setStatusBarColor has
        // no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        String type = activity.getResources().getResourceTypeName(resId);
        boolean lightBar = true;
        if ("color".equals(type)) {
            int color = ContextCompat.getColor(activity, resId);
            window.setStatusBarColor(color);
            // White (luminance 1) gets dark icons; a dark blue, below 0.5, gets light ones.
            lightBar = android.graphics.Color.luminance(color) > 0.5f;
        } else {
            // The bar is made transparent so the strip added below shows through; the strip sits
            // at the top of the decor view, as high as the status bar.
            window.setStatusBarColor(0);
            View strip = new View(activity);
            strip.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusHeigh()));
            strip.setBackgroundResource(resId);
            ((ViewGroup) window.getDecorView()).addView(strip);
        }
        // A drawable leaves lightBar true, so dark icons; this call also replaces any other system
        // UI flags set on the decor view.
        window.getDecorView().setSystemUiVisibility(lightBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    // ---------------------------------------------------------------- devices, alarms, permissions

    /** the name the user gave the device, else its id */
    public static String getDeviceName(String deviceId) {
        // Looks the id up in the device list; no entry or an empty name gives the id itself.
        Contact contact = FList.getInstance().isContact(deviceId);
        if (contact != null && !TextUtils.isEmpty(contact.contactName)) {
            return contact.contactName;
        }
        return deviceId;
    }

    public static String getDefenceAreaByGroup(Context context, int group) {
        // Indexed by group number: 0 is remote, 1 hall, and so on up to 8 yard.
        int[] names = {R.string.remote, R.string.hall, R.string.window, R.string.kitchen, R.string.bedroom,
                R.string.balcony, R.string.study, R.string.toilet, R.string.yard};
        // Out of range gives "" rather than throwing.
        if (group < 0 || group >= names.length) {
            return "";
        }
        return context.getResources().getString(names[group]);
    }

    /** the text of an alarm type; zone alarms name the zone and channel */
    public static String getAlarmType(String deviceId, int alarmType, boolean isSupport, int group, int item, String customMsg) {
        // Types 1 and 6 are zone alarms whose text can carry area and channel; several codes share
        // one text, such as 7 and 45 or 13 and 54.
        switch (alarmType) {
            case 1:
                return zoneAlarm(R.string.allarm_type1, isSupport, group, item);
            case 2:
                return getStringByResouceID(R.string.allarm_type2);
            case 3:
                return getStringByResouceID(R.string.allarm_type3);
            case 5:
                return getStringByResouceID(R.string.allarm_type5);
            case 6:
                return zoneAlarm(R.string.low_voltage_alarm, isSupport, group, item);
            case 7:
            case 45:
                return getStringByResouceID(R.string.allarm_type4);
            case 8:
                return getStringByResouceID(R.string.defence);
            case 9:
                return getStringByResouceID(R.string.no_defence);
            case 10:
                return getStringByResouceID(R.string.battery_low_alarm);
            case 13:
            case 54:
                return getStringByResouceID(R.string.guest_coming);
            case 15:
                return getStringByResouceID(R.string.record_failed);
            case 40:
                return getStringByResouceID(R.string.alarm_type40);
            case 41:
                return getStringByResouceID(R.string.alarm_type41);
            case 42:
                return getStringByResouceID(R.string.door_alarm);
            case 43:
                return getStringByResouceID(R.string.alarm_type43);
            case 44:
                return getStringByResouceID(R.string.alarm_type44);
            default:
                // Unknown types show the device's custom message when there is one, else a generic
                // not-known text.
                return TextUtils.isEmpty(customMsg) ? getStringByResouceID(R.string.not_know) : customMsg;
        }
    }

    private static String zoneAlarm(int typeText, boolean isSupport, int group, int item) {
        StringBuilder sb = new StringBuilder(getStringByResouceID(typeText));
        if (isSupport) {
            sb.append("\n").append(getStringByResouceID(R.string.area)).append(":")
                    .append(getDefenceAreaByGroup(MyApp.app, group)).append("  ")
                    .append(getStringByResouceID(R.string.channel)).append(":").append(item + 1);
        }
        return sb.toString();
    }

    /** "device: name\nalarm type: text" */
    public static String getAlarmMessage(AlarmMessage message) {
        String type = getAlarmType(message.getAlarmId(), message.getAlarmType(), message.isSupport(),
                message.getGroup(), message.getItem(), message.getCustomMsg());
        // The device label is followed by a full-width colon; the type label is followed directly
        // by the type text.
        return getStringByResouceID(R.string.alarm_device) + "：" + getDeviceName(message.getAlarmId())
                + "\n" + getStringByResouceID(R.string.allarm_type) + type;
    }

    /** sets (value 1) or clears bit index of a device permission */
    public static int getPermissionByIndex(long permission, int index, int value) {
        // Permission 0b0101 with index 1 and value 1 gives 0b0111; any value other than 1 clears
        // the bit. The long is cut to int, so bits above 31 are lost.
        long result = value == 1 ? permission | (1L << index) : permission & ~(1L << index);
        return (int) result;
    }

    /** the device supports the HXST preset commands (function bit 9) */
    public static boolean isHXSTDevice(Contact contact) {
        // A negative function word counts as unset, not as a bit pattern.
        return contact != null && contact.getConfigFunction() >= 0 && (contact.getConfigFunction() >> 9 & 0x1) == 1;
    }

    /** the smallest free preset index, -1 when every index up to the array size is taken */
    public static int getNextItem(int[] used) {
        // Tries each index below the array length: {0,1,3} gives 2, while {0,1,2} gives -1 because
        // 3 is never tried.
        for (int i = 0; i < used.length; i++) {
            boolean taken = false;
            for (int u : used) {
                if (u == i) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Preset command to the device: action 0 go to, 1 save, 2 read the saved ones, 3 delete.
     * After a save or delete the saved presets are read again.
     */
    public static void setPrePoints(String deviceId, String password, int action, int preset) {
        // Without a password no command is sent.
        if (TextUtils.isEmpty(password)) {
            return;
        }
        P2PClient.getInstance().setPrePoints(deviceId, password, action, preset);
        // Save (1) and delete (3) are followed by a read (2) so the device sends back its current
        // list.
        if (action == 1 || action == 3) {
            P2PClient.getInstance().setPrePoints(deviceId, password, PRESET_GET, 0);
        }
    }

    /** HXST preset commands: 0 save as slot preset, 1 delete the slots set in preset, 2 go to, 3 read the saved */
    public static void setHxstPrePoints(String deviceId, String password, int action, int preset) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        P2PClient.getInstance().setHxstPrePoints(deviceId, password, action, preset);
    }

    /** view mode for a panorama: 360 cameras have five, 180 cameras two */
    public static int getShapeType(Contact contact, int position) {
        // On a 360 camera positions map 0 to 5, 1 to 3, 2 to 2, anything else to 0; otherwise 0
        // gives 1, 1 gives 2, and any other position is returned as it is.
        if (contact.is360Panorama()) {
            switch (position) {
                case 0:
                    return 5;
                case 1:
                    return 3;
                case 2:
                    return 2;
                default:
                    return 0;
            }
        }
        return position == 0 ? 1 : position == 1 ? 2 : position;
    }

    /** keeps the panorama view mode chosen for the device, restored when its view opens again */
    public static void setSelectMode(Contact contact, int position) {
        // Stores the mapped shape type, not the list position.
        SharedPreferencesManager.getInstance().putLastPanoramicMode(MyApp.app, contact.contactId, getShapeType(contact, position));
    }

    // ---------------------------------------------------------------- pictures and recordings

    public static boolean isSD() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only media does not.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /** id_type_subType_width_height_fishPos[_cutRatio], the prefix of a device's files */
    private static String getVideoInfo(Contact contact) {
        // The real contact id comes first, which is the "id_" prefix getScreenShotImagePath
        // filters on.
        StringBuilder sb = new StringBuilder(contact.getRealContactID());
        sb.append('_').append(contact.contactType).append('_').append(contact.subType)
                .append('_').append(contact.videow).append('_').append(contact.videoh)
                .append('_').append(contact.fishPos);
        if (contact.isPanorama()) {
            sb.append('_').append(contact.getCutRatio());
        }
        return sb.toString();
    }

    /**
     * Last stamp handed out, in ms; read and written only inside the synchronized nowStamp.
     */
    private static long lastStamp;

    /** the time of a new file to the millisecond, never the same twice, so files made at once get their own names */
    private static synchronized String nowStamp() {
        // Two calls in the same millisecond get stamps one ms apart: the second takes last + 1.
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        // Formats the adjusted value, not the clock, so stamps can run slightly ahead during a
        // burst.
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ssSSS", Locale.getDefault()).format(new Date(lastStamp));
    }

    /**
     * A new recording file: LOCALVIDEO_PATH/user/device/info_time.mp4.
     */
    public static String getVideoRecodeName(String userId, Contact contact) throws NoSuchFieldException {
        if (!isSD()) {
            // No mounted storage is reported as a NoSuchFieldException with the message "noSD".
            throw new NoSuchFieldException("noSD");
        }
        if (contact == null) {
            throw new NullPointerException("contact is null");
        }
        File dir = new File(AppConfig.Relese.LOCALVIDEO_PATH + File.separator + userId + File.separator + contact.contactId);
        if (!dir.exists()) {
            // Creates the user and device folders on first use.
            dir.mkdirs();
        }
        return dir.getPath() + File.separator + getVideoInfo(contact) + "_" + nowStamp() + ".mp4";
    }

    /**
     * Type 1 is the device's list picture (tempHead/user/id.jpg), anything else a new
     * screenshot in SCREENSHORT.
     */
    public static String getScreenShotPath(Contact contact, int type) {
        if (contact == null) {
            return "";
        }
        File file;
        if (type == 1) {
            // One fixed name per user and device, so a new list picture replaces the old one.
            file = new File(AppConfig.Relese.SCREENSHORT + File.separator + "tempHead" + File.separator
                    + NpcCommon.mThreeNum + File.separator + contact.getRealContactID() + ".jpg");
        } else {
            file = new File(AppConfig.Relese.SCREENSHORT + File.separator + getVideoInfo(contact) + "_" + nowStamp() + ".jpg");
        }
        // The parent is created so the caller can write straight to the returned path.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file.getPath();
    }

    /**
     * The screenshots of a device (all .jpg when no id is given), newest first when order is 1,
     * oldest first otherwise.
     */
    public static List<String> getScreenShotImagePath(final String deviceId, int order) {
        // Only files directly in the folder are listed, so the list pictures in tempHead are left
        // out.
        File[] files = new File(AppConfig.Relese.SCREENSHORT).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (!file.isFile()) {
                    return false;
                }
                if (TextUtils.isEmpty(deviceId)) {
                    return file.getName().endsWith(".jpg");
                }
                // Matches the id prefix that getVideoInfo puts first, with any extension.
                return file.getName().startsWith(deviceId + "_");
            }
        });
        List<String> paths = new ArrayList<>();
        // A missing or unreadable folder gives an empty list.
        if (files == null) {
            return paths;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        final boolean newestFirst = order == 1;
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(a.lastModified(), b.lastModified());
                if (c == 0) {
                    // Equal times fall back to the name, which carries the stamp, so the order
                    // does not depend on the listing.
                    c = a.getName().compareTo(b.getName());
                }
                return newestFirst ? -c : c;
            }
        });
        for (File f : list) {
            paths.add(f.getPath());
        }
        return paths;
    }

    /** the picture of a preset: PREPOINTPATH/device_preset.jpg */
    public static String getPrepointPath(String deviceId, int preset) {
        return AppConfig.Relese.PREPOINTPATH + File.separator + deviceId + "_" + preset + ".jpg";
    }

    /** the preset number of a preset picture name ("123_2.jpg" gives 2), 0 when there is none */
    public static int getPointFromPointPath(String path) {
        if (path == null) {
            return 0;
        }
        int dot = path.lastIndexOf('.');
        // The last underscore before the extension: in "123_2.jpg" it is found at 3 and the dot at
        // 5.
        int underscore = path.lastIndexOf('_', dot < 0 ? path.length() : dot);
        // No underscore, or nothing between it and the dot, gives 0.
        if (underscore < 0 || dot <= underscore + 1) {
            return 0;
        }
        try {
            return Integer.parseInt(path.substring(underscore + 1, dot));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Copies a file; returns 1 when it was copied. Existing targets are replaced when asked and
     * the source is removed afterwards when asked.
     */
    public static int copyfile(File from, File to, boolean replace, boolean deleteSource) {
        if (!from.exists() || !from.isFile() || !from.canRead()) {
            return 0;
        }
        if (to.getParentFile() != null && !to.getParentFile().exists()) {
            to.getParentFile().mkdirs();
        }
        // An existing target without replace is left alone and reported as 0.
        if (to.exists() && !replace) {
            return 0;
        }
        if (to.exists() && replace) {
            to.delete();
        }
        // Both streams are closed when the block ends, on error too; a failed copy returns 0 and
        // keeps the source.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return 0;
        }
        // The source is removed only after the copy has finished.
        if (deleteSource) {
            from.delete();
        }
        return 1;
    }

    public static boolean saveImgToGallery(String path) {
        return saveImgToGallery(path, 0);
    }

    /**
     * Adds a saved picture (type 0) or video (type 1) to the phone's media library.
     */
    public static boolean saveImgToGallery(String path, int type) {
        if (!isSD() || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            // DATE_ADDED is in seconds, hence the division by 1000.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.MIME_TYPE, type == 1 ? "video/mp4" : "image/jpeg");
            // Registered by file path; the scan below then makes the media store read the file
            // itself.
            values.put(MediaStore.MediaColumns.DATA, path);
            MyApp.app.getContentResolver().insert(type == 1 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            MediaScannerConnection.scanFile(MyApp.app, new String[]{path}, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
