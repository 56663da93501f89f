/*
 * Finds and parses a device share link in free text during construction. On success every field is
 * filled and isShareUrl is true; otherwise every field stays empty.
 */
package com.landalia.entity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A device share link as the account server hands it out (GetShareLink):
 * http://&lt;host&gt;/share?InviteCode=&lt;code&gt;&amp;DeviceID=&lt;id&gt;&amp;ShareID=&lt;owner user id&gt;&amp;Name=&lt;owner name&gt;.
 * The link may sit inside other text (a pasted message); the first such URL is used.
 */
public class ShareUrlEntity implements Serializable {
    /**
     * Matches http or https URLs in any letter case, stopping at whitespace, quotes or angle
     * brackets.
     */
    private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);

    private String url = "";
    private String inviteCode = "";
    private String deviceId = "";
    private String shareId = "";
    private String sharerName = "";
    private boolean isShareUrl = false;

    public ShareUrlEntity(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Matcher matcher = LINK.matcher(text);
        // Tries each URL in order and stops at the first one that parses, so an unrelated link
        // earlier in the text does not hide a later share link.
        while (matcher.find()) {
            if (parse(matcher.group())) {
                return;
            }
        }
    }

    private boolean parse(String link) {
        try {
            Uri uri = Uri.parse(link);
            String path = uri.getPath();
            // endsWith accepts any path ending in "share", such as "/share" or "/myshare".
            if (path == null || !path.endsWith("share")) {
                return false;
            }
            String code = uri.getQueryParameter("InviteCode");
            String id = uri.getQueryParameter("DeviceID");
            String sharer = uri.getQueryParameter("ShareID");
            // InviteCode, DeviceID and ShareID are all required; fields are written only after
            // this check, so a rejected candidate leaves nothing half-set.
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(id) || TextUtils.isEmpty(sharer)) {
                return false;
            }
            String name = uri.getQueryParameter("Name");
            url = link;
            inviteCode = code;
            deviceId = id;
            shareId = sharer;
            // A missing Name falls back to the ShareID, e.g. ShareID=1234 with no Name gives
            // sharerName "1234".
            sharerName = TextUtils.isEmpty(name) ? sharer : name;
            isShareUrl = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isShareUrl() {
        return isShareUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getShareId() {
        return shareId;
    }

    public String getSharerName() {
        return sharerName;
    }
}
