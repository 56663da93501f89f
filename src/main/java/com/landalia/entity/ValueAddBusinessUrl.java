/*
 * Parses a cloud-service QR URL once, in the constructor. When the V parameter matches, it keeps
 * the serial number and device id; otherwise both stay empty and the flag stays false.
 */
package com.landalia.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A cloud-service (value-added) QR code: a URL carrying V=&lt;serial number&gt;-&lt;device id&gt;.
 */
public class ValueAddBusinessUrl implements Serializable {
    /**
     * V must start a query parameter, the serial is 1 to 32 letters or digits, and the id is 1 to
     * 9 digits; the lookahead rejects longer ids, e.g. "?V=AB12-1234567890" does not match.
     */
    private static final Pattern VALUE_ADD = Pattern.compile("[?&]V=([0-9A-Za-z]{1,32})-([0-9]{1,9})(?![0-9])");

    private String url;
    private String id = "";
    private String serialNumber = "";
    private boolean isValueAddBusinessUrl = false;

    public ValueAddBusinessUrl(String url) {
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = VALUE_ADD.matcher(url.trim());
            if (matcher.find()) {
                serialNumber = matcher.group(1);
                id = matcher.group(2);
                isValueAddBusinessUrl = true;
            }
        }
    }

    public boolean isValueAddBusinessUrl() {
        return isValueAddBusinessUrl;
    }

    public String getId() {
        return id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
