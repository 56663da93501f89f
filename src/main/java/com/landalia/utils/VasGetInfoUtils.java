package com.landalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landalia.data.Contact;
import com.landalia.entity.Account;
import com.landalia.global.AccountPersist;
import com.landalia.global.FList;

import java.util.ArrayList;
import java.util.List;

/**
 * What the cloud-service (VAS) web pages are given about the user and the devices. Devices are
 * JSON objects {"deviceId","deviceName","version","isMaster"}; Gson escapes quotes, so the text
 * can be put into the page's script as it is.
 */
public class VasGetInfoUtils {
    private static final String KEY_ID = "deviceId";
    private static final String KEY_NAME = "deviceName";
    private static final String KEY_VERSION = "version";
    private static final String KEY_MASTER = "isMaster";

    /** cloud services need a signed-in account */
    public static boolean isSupportVas() {
        return Utils.verifyLogin();
    }

    private static JsonObject deviceJson(Contact contact) {
        JsonObject obj = new JsonObject();
        obj.addProperty(KEY_ID, contact.getRealContactID());
        obj.addProperty(KEY_NAME, contact.getContactName());
        obj.addProperty(KEY_VERSION, contact.cur_version == null ? "" : contact.cur_version);
        obj.addProperty(KEY_MASTER, contact.getAddType() == Contact.ADD_TYPE_MASTER);
        return obj;
    }

    public static String getCurDeviceInfo(Contact contact) {
        if (contact == null) {
            return "";
        }
        return new Gson().toJson(deviceJson(contact));
    }

    /** the device a page's "currentDevice" JSON names, null when it is not in the list */
    public static Contact getCurDeviceInfo(String json) {
        try {
            JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
            String id = obj.get(KEY_ID).getAsString();
            return FList.getInstance().isContact(id);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Contact> devices() {
        List<Contact> list = FList.getInstance().list();
        return list == null ? new ArrayList<Contact>() : list;
    }

    /** all of the user's devices as a JSON array */
    public static String getVasDeviceList(Context context) {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        for (Contact contact : devices()) {
            array.add(deviceJson(contact));
        }
        return new Gson().toJson(array);
    }

    /** the ids of the user's devices, joined by "," */
    public static String getDeviceIdsStr() {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : devices()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(contact.getRealContactID());
        }
        return sb.toString();
    }

    /** the account's phone number, "" when it has none */
    public static String getCurUserPhone(Context context) {
        Account account = AccountPersist.getInstance().getActiveAccountInfo(context);
        if (account == null || TextUtils.isEmpty(account.phone) || "0".equals(account.phone)) {
            return "";
        }
        return account.phone;
    }

    /** keeps the firmware version the device reported */
    public static void updateDeviceVersion(Contact contact, String version) {
        if (contact == null || TextUtils.isEmpty(version)) {
            return;
        }
        contact.cur_version = version;
        FList.getInstance().update(contact);
    }
}
