/*
 * Decodes a host-device QR text once, in the constructor, and exposes what it found; callers
 * should check isQRcodeAddDevice before using the id, type or password.
 */
package com.landalia.entity;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A host-device QR code: text whose part after the last '#' is Base64 of a JSON object
 * {"DevId":"...","DevType":n,"Password":"..."}. It adds a device only when id and password are
 * both present.
 */
public class QRcodeAddDevice implements Serializable {
    private static final String KEY_DEVICE_ID = "DevId";
    private static final String KEY_DEVICE_TYPE = "DevType";
    private static final String KEY_DEVICE_PWD = "Password";

    private String result;
    private String deviceId = "";
    private int deviceType;
    private String devicePwd = "";
    private boolean isQRcodeAddDevice = false;

    public QRcodeAddDevice(String result) {
        this.result = result;
        parse();
    }

    private void parse() {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // The payload is everything after the last '#'; with no '#', lastIndexOf returns -1
            // and the whole text is used.
            String encoded = result.substring(result.lastIndexOf('#') + 1).trim();
            // Bad Base64 or bad JSON throws, and the catch swallows it, leaving the defaults:
            // empty id and password, and the flag false.
            String json = new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
            JSONObject obj = new JSONObject(json);
            if (!obj.has(KEY_DEVICE_ID)) {
                return;
            }
            deviceId = obj.getString(KEY_DEVICE_ID);
            // A missing or non-numeric DevType becomes 0 instead of failing.
            deviceType = obj.optInt(KEY_DEVICE_TYPE, 0);
            if (obj.has(KEY_DEVICE_PWD)) {
                devicePwd = obj.getString(KEY_DEVICE_PWD);
                // The flag is set only in this branch, so a code without Password is never
                // accepted, even when it has an id.
                isQRcodeAddDevice = !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(devicePwd);
            }
        } catch (Exception e) {
            // not a device code
        }
    }

    public boolean isQRcodeAddDevice() {
        return isQRcodeAddDevice;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDevicePwd() {
        return devicePwd;
    }
}
