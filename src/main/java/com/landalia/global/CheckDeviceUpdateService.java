/*
 * Marks devices as upgradable from a list of device IDs handed over at login.
 * startCheckDeviceUpdate puts the list in an intent and starts the service. onHandleIntent then
 * runs on the IntentService worker thread and sets the update state of each ID found in FList. It
 * sends one list-refresh broadcast if any device matched.
 */
package com.landalia.global;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.landalia.data.Contact;

/**
 * 登录同步设备时服务器返回有新固件的设备(RetUpgCheckList)，在设备列表中标记为可升级
 */
public class CheckDeviceUpdateService extends IntentService {
    public static final String ACTION_CHECK_DEVICE_UPDATE = "com.valtatro.ACTION_CHECK_DEVICE_UPDATE";
    /** 与设备升级检查应答(vRetCheckDeviceUpdate)相同：1 有新版本 */
    public static final int UPDATE_AVAILABLE = 1;
    private static final String KEY_UPG_CHECK_LIST = "upgCheckList";

    public CheckDeviceUpdateService() {
        super("CheckDeviceUpdateService");
    }

    /**
     * upgCheckList: 以","或"|"分隔的设备ID
     */
    public static void startCheckDeviceUpdate(Context context, String upgCheckList) {
        // An empty list starts no service at all.
        if (TextUtils.isEmpty(upgCheckList)) {
            return;
        }
        Intent intent = new Intent(context, CheckDeviceUpdateService.class);
        intent.setAction(ACTION_CHECK_DEVICE_UPDATE);
        intent.putExtra(KEY_UPG_CHECK_LIST, upgCheckList);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_CHECK_DEVICE_UPDATE.equals(intent.getAction())) {
            return;
        }
        String list = intent.getStringExtra(KEY_UPG_CHECK_LIST);
        if (TextUtils.isEmpty(list)) {
            return;
        }
        boolean changed = false;
        // Splits on either separator and trims each piece, so "a1, b2|c3" gives a1, b2 and c3; IDs
        // not in the current list are skipped.
        for (String id : list.split("[,|]")) {
            Contact contact = FList.getInstance().isContact(id.trim());
            if (contact == null) {
                continue;
            }
            // The contact's own versions are passed back, so only the update state changes; a null
            // up_version becomes an empty string.
            FList.getInstance().setUpdate(contact.contactId, UPDATE_AVAILABLE, contact.cur_version, contact.up_version);
            changed = true;
        }
        if (changed) {
            sendBroadcast(new Intent(FList.ACTION_REFRESH_CONTANTS));
        }
    }
}
