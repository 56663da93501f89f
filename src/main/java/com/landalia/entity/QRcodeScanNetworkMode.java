package com.landalia.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The QR code printed on a device that tells how it joins Wi-Fi: a URL carrying
 * D=&lt;serial number&gt;-&lt;device id&gt;-&lt;hex mask of ways&gt;. Bit 0 smart link, 1 sound wave,
 * 2 AP, 3 simple config, 4 bluetooth, 5 scan. The app offers the highest way it has (0 to 3).
 */
public class QRcodeScanNetworkMode implements Serializable {
    private static final Pattern NETWORK_MODE = Pattern.compile("[?&]D=([0-9]{1,20})-([0-9]{1,9})-([0-9A-Fa-f]{1,4})");
    /** ways the app can configure: smart link, sound wave, AP, simple config */
    private static final int LAST_APP_MODE = 3;
    private static final int LAST_MODE = 5;

    private String url;
    private String deviceID = "";
    private String serialNumber = "";
    private boolean isNetworkModeQRcode = false;
    private boolean isAlreadyNetworkMode = false;
    private int networkMode = 0;

    public QRcodeScanNetworkMode(String url) {
        this.url = url;
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Matcher matcher = NETWORK_MODE.matcher(url.trim());
        if (!matcher.find()) {
            return;
        }
        serialNumber = matcher.group(1);
        deviceID = matcher.group(2);
        int mask = Integer.parseInt(matcher.group(3), 16);
        isNetworkModeQRcode = true;
        for (int i = LAST_APP_MODE; i >= 0; i--) {
            if ((mask >> i & 0x1) == 1) {
                networkMode = i;
                isAlreadyNetworkMode = true;
                return;
            }
        }
        for (int i = LAST_MODE; i > LAST_APP_MODE; i--) {
            if ((mask >> i & 0x1) == 1) {
                networkMode = i;
                return;
            }
        }
    }

    public boolean isNetworkModeQRcode() {
        return isNetworkModeQRcode;
    }

    public boolean isAlreadyNetworkMode() {
        return isAlreadyNetworkMode;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getNetworkMode() {
        return networkMode;
    }
}
