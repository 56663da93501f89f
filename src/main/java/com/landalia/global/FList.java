/*
 * Holds the device list of the logged-in account: a list and a map by contactId, kept in step
 * under the list's lock and mirrored to the database through DataManager. getInstance reloads both
 * whenever NpcCommon.mThreeNum or MyApp.app differs from what was loaded last. Status queries go
 * out through P2PClient. The replies arrive in frushContact, which updates contacts and broadcasts
 * one GET_FRIENDS_STATE per device. It also keeps devices seen in access-point mode in Wi-Fi
 * scans, and a static list of LAN devices that survives reloads.
 */
package com.landalia.global;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.entity.ContactConfig;
import com.landalia.entity.LocalDevice;
import com.landalia.utils.ApUtils;
import com.landalia.utils.WifiUtils;
import com.p2p.core.P2PClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前账号的设备列表：内存中的列表 + DataManager 持久化；
 * 以及附近的热点(AP)设备和局域网内的设备
 */
public class FList {
    public static final String ACTION_REFRESH_CONTANTS = "com.valtatro.refresh.contants";
    public static final String ACTION_GET_FRIENDS_STATE = "com.valtatro.GET_FRIENDS_STATE";
    public static final String ACTION_AP_SEARCH_END = "com.valtatro.AP_SEARCH_END";
    public static final String ACTION_RET_DELETE_VISITOR = "com.valtatro.RET_DELETE_VISITOR";
    public static final String ACTION_RET_PERMISSION_MODIFY = "com.valtatro.RET_PERMISSION_MODIFY";
    /** 刚配网的热点设备在此时间内不再当作待配网设备 */
    public static final long AP_CONFIG_HIDE_TIME = 3 * 60 * 1000;

    private static FList manager;

    private final List<Contact> lists = new ArrayList<Contact>();
    /**
     * Mirror of lists keyed by contactId for lookups. Every change to either happens inside
     * synchronized (lists), so the two stay consistent.
     */
    private final Map<String, Contact> maps = new HashMap<String, Contact>();
    // 附近处于热点模式的设备
    private final List<LocalDevice> apDevices = new ArrayList<LocalDevice>();
    // 局域网内搜索到的设备
    private static final List<LocalDevice> localDevices = new ArrayList<LocalDevice>();
    // 列表所属账号及应用实例
    private String loadedUser;
    private MyApp loadedApp;
    /**
     * Used so that searchApDevice sends its end broadcast from the main thread, whatever thread
     * did the scan.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FList() {
    }

    /**
     * 账号变化后重新从数据库读取
     */
    public static synchronized FList getInstance() {
        if (manager == null) {
            manager = new FList();
        }
        // A null account counts as empty, which loads an empty list. Switching from account A to B
        // makes user differ from loadedUser and triggers a reload.
        String user = NpcCommon.mThreeNum == null ? "" : NpcCommon.mThreeNum;
        // Compares the application object by reference, so a new MyApp instance forces a reload
        // even for the same account.
        if (!user.equals(manager.loadedUser) || manager.loadedApp != MyApp.app) {
            manager.load(user);
        }
        return manager;
    }

    private void load(String user) {
        // Access-point results of the previous session are dropped as well; the LAN list is not
        // touched.
        synchronized (apDevices) {
            apDevices.clear();
        }
        synchronized (lists) {
            lists.clear();
            maps.clear();
            if (!TextUtils.isEmpty(user)) {
                for (Contact contact : DataManager.findContactByActiveUser(MyApp.app, user)) {
                    lists.add(contact);
                    maps.put(contact.contactId, contact);
                }
            }
            loadedUser = user;
            loadedApp = MyApp.app;
        }
    }

    private static void send(Intent intent) {
        MyApp.app.sendBroadcast(intent);
    }

    /**
     * Returns the live list itself, not a copy; insert, update and delete change it in place.
     */
    public List<Contact> list() {
        return lists;
    }

    /**
     * Looks up through maps only, so the result is the same object held in lists.
     */
    public Contact isContact(String contactId) {
        if (contactId == null) {
            return null;
        }
        synchronized (lists) {
            return maps.get(contactId);
        }
    }

    public Contact getContactById(String contactId) {
        return isContact(contactId);
    }

    /**
     * 设备返回过配置时返回其配置，否则null
     */
    public ContactConfig isContactWithConfig(String contactId) {
        Contact contact = isContact(contactId);
        return contact == null ? null : contact.getContactConfig();
    }

    /**
     * Writes the database first, then replaces any entry with the same contactId so the list holds
     * no duplicate. Finally it asks P2PClient for the new device's status, whose reply comes back
     * through frushContact.
     */
    public void insert(Contact contact) {
        if (TextUtils.isEmpty(contact.activeUser)) {
            contact.activeUser = NpcCommon.mThreeNum;
        }
        DataManager.insertContact(MyApp.app, contact);
        synchronized (lists) {
            Contact old = maps.get(contact.contactId);
            if (old != null) {
                lists.remove(old);
            }
            lists.add(contact);
            maps.put(contact.contactId, contact);
        }
        P2PClient.getInstance().getDevicesStatus(new String[]{contact.contactId});
    }

    public void update(Contact contact) {
        synchronized (lists) {
            boolean found = false;
            for (int i = 0; i < lists.size(); i++) {
                // Replacing at the index keeps the device's position; a contact not found is
                // appended.
                if (lists.get(i).contactId.equals(contact.contactId)) {
                    lists.set(i, contact);
                    found = true;
                    break;
                }
            }
            if (!found) {
                lists.add(contact);
            }
            maps.put(contact.contactId, contact);
        }
        // activeUser is filled after the in-memory update but before the database write, so the
        // stored row gets it when empty.
        if (TextUtils.isEmpty(contact.activeUser)) {
            contact.activeUser = NpcCommon.mThreeNum;
        }
        DataManager.updateContact(MyApp.app, contact);
    }

    /**
     * 从列表中删除；数据库中保留为已删除(dropFlag=0)，供同步使用
     */
    public void delete(Contact contact, int position, Handler handler) {
        synchronized (lists) {
            maps.remove(contact.contactId);
            // position is only a hint. It is used when it points at this very object; otherwise
            // the object is searched for, so -1 from indexOf still works.
            if (position >= 0 && position < lists.size() && lists.get(position) == contact) {
                lists.remove(position);
            } else {
                lists.remove(contact);
            }
        }
        contact.setDropFlag(0);
        DataManager.updateContact(MyApp.app, contact);
        // When a handler is given, it receives an empty message with what 0 after the database
        // write.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setDefenceState(String contactId, int state) {
        Contact contact = isContact(contactId);
        if (contact != null) {
            // Changes memory only; the state is not written to the database.
            contact.defenceState = state;
        }
    }

    public void setDeviceType(String contactId, int mainType, int subType) {
        Contact contact = isContact(contactId);
        // The database is written only when type or subtype actually changed.
        if (contact != null && (contact.contactType != mainType || contact.subType != subType)) {
            contact.contactType = mainType;
            contact.subType = subType;
            DataManager.updateContact(MyApp.app, contact);
        }
    }

    /**
     * 设备升级检查结果
     */
    public void setUpdate(String contactId, int result, String curVersion, String upgVersion) {
        Contact contact = isContact(contactId);
        if (contact == null) {
            return;
        }
        // Kept in memory only. An empty curVersion keeps the old value, while a null upgVersion is
        // stored as an empty string.
        contact.updateState = result;
        if (!TextUtils.isEmpty(curVersion)) {
            contact.cur_version = curVersion;
        }
        contact.up_version = upgVersion == null ? "" : upgVersion;
    }

    /**
     * 设备对权限相关命令的应答(9997成功 9996无权限 9999密码错误)
     */
    public void modifyDevicePermision(String contactId, int result) {
        Contact contact = isContact(contactId);
        if (contact != null) {
            // The result code is kept as the ack flag in memory only, then the list is told to
            // refresh.
            contact.setAckFlag(result);
            send(new Intent(ACTION_REFRESH_CONTANTS));
        }
    }

    /**
     * 主人修改了本账号对该设备的权限
     */
    public void updatePermission(String contactId, int permission, long modifyTime) {
        Contact contact = isContact(contactId);
        if (contact == null) {
            return;
        }
        // Unlike modifyDevicePermision, this change is written to the database. A permission
        // broadcast with desID and permission goes out before the general refresh.
        contact.setPermission(permission);
        contact.setModifyTime(String.valueOf(modifyTime));
        DataManager.updateContact(MyApp.app, contact);
        Intent intent = new Intent(ACTION_RET_PERMISSION_MODIFY);
        intent.putExtra("desID", contactId);
        intent.putExtra("permission", permission);
        send(intent);
        send(new Intent(ACTION_REFRESH_CONTANTS));
    }

    /**
     * 主人把本账号从访客中删除
     */
    public void deleteVisitor(String contactId, long modifyTime) {
        Contact contact = isContact(contactId);
        if (contact == null) {
            return;
        }
        contact.setModifyTime(String.valueOf(modifyTime));
        // indexOf runs outside the lock; delete rechecks the index and falls back to removing the
        // object. With a null handler, no message is sent.
        delete(contact, lists.indexOf(contact), null);
        Intent intent = new Intent(ACTION_RET_DELETE_VISITOR);
        intent.putExtra("deviceID", contactId);
        send(intent);
        send(new Intent(ACTION_REFRESH_CONTANTS));
    }

    /**
     * 账号(0+用户号)开通了设备的权限管理；开通者是本账号时成为新方式的主人
     */
    public void openDeviceAuthorityManagementSuccess(String accountId, String deviceId) {
        Contact contact = isContact(deviceId);
        // Acts only when the reporting account is the logged-in one and the device is in the list.
        if (contact == null || accountId == null || !accountId.equals(NpcCommon.mThreeNum)) {
            return;
        }
        // OR-ing 0x3 sets the two lowest bits and keeps the others, e.g. 0x4 becomes 0x7.
        contact.setPermission(contact.getPermission() | 0x3);
        DataManager.updateContact(MyApp.app, contact);
        send(new Intent(ACTION_REFRESH_CONTANTS));
    }

    /**
     * 查询全部设备的在线状态，结果在 frushContact
     * queryType: 7 为定时刷新
     */
    public void updateOnlineState(int queryType) {
        String[] ids;
        // IDs are copied under the lock and the request is sent after releasing it, so the P2P
        // call does not hold up list changes.
        synchronized (lists) {
            ids = new String[lists.size()];
            for (int i = 0; i < lists.size(); i++) {
                ids[i] = lists.get(i).contactId;
            }
        }
        // With no devices there is nothing to query, so a bare GET_FRIENDS_STATE with no extras is
        // sent at once.
        if (ids.length == 0) {
            send(new Intent(ACTION_GET_FRIENDS_STATE));
            return;
        }
        P2PClient.getInstance().getDevicesStatus(ids);
    }

    /**
     * 在线状态应答：每个设备发一次 GET_FRIENDS_STATE(contactIDs,status,type,subtype,configFunction)
     */
    public void frushContact(int count, String[] ids, int[] types, int[] status) {
        for (int i = 0; i < ids.length; i++) {
            Contact contact = isContact(ids[i]);
            // Arrays shorter than ids give 0 for the missing entries; a type of 0 or less leaves
            // the stored type as it is.
            int type = i < types.length ? types[i] : 0;
            int state = i < status.length ? status[i] : 0;
            if (contact != null) {
                contact.onLineState = state;
                if (type > 0) {
                    contact.contactType = type;
                }
            }
            // A reply for a device not in the list is still broadcast, with subtype 0 and
            // configFunction -1.
            sendFriendState(ids[i], state, type,
                    contact == null ? 0 : contact.subType, contact == null ? -1 : contact.getConfigFunction());
        }
    }

    /**
     * index服务器的在线状态应答：functions 为功能位(configFunction)，mainTypes/subTypes 为设备类型
     */
    public void frushContact(int count, String[] ids, int[] functions, int[] status, int[] mainTypes,
                             int[] subTypes, int[] netTypes, byte scene, long[] time, int[][] lockInfo,
                             int[][] lockExt, int[] accountGroup, short[] indexArray) {
        for (int i = 0; i < ids.length; i++) {
            Contact contact = isContact(ids[i]);
            int state = at(status, i, 0);
            int type = at(mainTypes, i, 0);
            int subType = at(subTypes, i, 0);
            // A function of -1 means none was reported: the stored configFunction is kept, but -1
            // is still broadcast.
            int function = at(functions, i, -1);
            if (contact != null) {
                contact.onLineState = state;
                // Type and subtype are replaced together, and only when a positive main type
                // arrived.
                if (type > 0) {
                    contact.contactType = type;
                    contact.subType = subType;
                }
                if (function != -1) {
                    contact.setConfigFunction(function);
                }
            }
            sendFriendState(ids[i], state, type, subType, function);
        }
    }

    /**
     * Reads array[i], or returns def when the array is null or too short: at({3,5}, 2, -1) gives
     * -1, and at({3,5}, 1, -1) gives 5.
     */
    private static int at(int[] array, int i, int def) {
        return array != null && i < array.length ? array[i] : def;
    }

    private void sendFriendState(String id, int status, int type, int subType, int configFunction) {
        Intent intent = new Intent(ACTION_GET_FRIENDS_STATE);
        intent.putExtra("contactIDs", id);
        intent.putExtra("status", status);
        intent.putExtra("type", type);
        intent.putExtra("subtype", subType);
        intent.putExtra("configFunction", configFunction);
        send(intent);
    }

    // ---------------- 热点(AP)设备 ----------------

    /**
     * 扫描Wi-Fi，找出处于热点模式(GW_AP_设备ID)的设备；完成后发 AP_SEARCH_END
     */
    public void searchApDevice() {
        List<ScanResult> results = WifiUtils.getInstance().getLists();
        List<LocalDevice> found = new ArrayList<LocalDevice>();
        long now = System.currentTimeMillis();
        for (ScanResult result : results) {
            String ssid = result.SSID;
            if (!ApUtils.isApWifi(ssid)) {
                continue;
            }
            long configTime = SharedPreferencesManager.getInstance().getApNameAndStartTime(MyApp.app, ssid);
            // AP_CONFIG_HIDE_TIME is 3 × 60 × 1000 = 180000 ms. With configTime 60000 ms ago,
            // 60000 < 180000, so the network is hidden; after three minutes it shows again.
            if (now - configTime < AP_CONFIG_HIDE_TIME) {
                continue;
            }
            String id = ApUtils.wifiNameSubToContactID(ssid);
            // Duplicates are judged by the device ID taken from the network name, so two scan
            // entries for one device give one LocalDevice.
            boolean dup = false;
            for (LocalDevice d : found) {
                if (d.contactId.equals(id)) {
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                found.add(new LocalDevice(id, ssid, 7, 0, null, 0));
            }
        }
        // The new list is built outside the lock and swapped in at once, so readers see either the
        // old result or the complete new one.
        synchronized (apDevices) {
            apDevices.clear();
            apDevices.addAll(found);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                send(new Intent(ACTION_AP_SEARCH_END));
            }
        });
    }

    public int getAp868DeviceListSize() {
        synchronized (apDevices) {
            return apDevices.size();
        }
    }

    public LocalDevice getAp868DeviceByPosition(int position) {
        synchronized (apDevices) {
            if (position < 0 || position >= apDevices.size()) {
                return null;
            }
            return apDevices.get(position);
        }
    }

    /**
     * 设备已配网，不再是待配网的热点设备
     */
    public void deleteApDevice(String contactId) {
        synchronized (apDevices) {
            // Walks backwards so that removing an element does not shift the ones still to be
            // checked.
            for (int i = apDevices.size() - 1; i >= 0; i--) {
                if (apDevices.get(i).contactId.equals(contactId)) {
                    apDevices.remove(i);
                }
            }
        }
    }

    /**
     * 手机当前连在该设备的热点上
     */
    public boolean isApMode(String contactId) {
        if (TextUtils.isEmpty(contactId)) {
            return false;
        }
        // True only when the phone is connected to the network named AP_PREFIX followed by the ID.
        return WifiUtils.getInstance().isConnectWifi(ApUtils.AP_PREFIX + contactId);
    }

    // ---------------- 局域网设备 ----------------

    public LocalDevice getLocalDeviceById(String contactId) {
        synchronized (localDevices) {
            for (LocalDevice device : localDevices) {
                // Linear search; entries with a null contactId are skipped, and the first match
                // wins.
                if (device.contactId != null && device.contactId.equals(contactId)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 局域网内还没有设置密码的该设备，没有返回null
     */
    public LocalDevice isContactUnSetPassword(String contactId) {
        LocalDevice device = getLocalDeviceById(contactId);
        // Only a device with flag 0 is returned as having no password; any other flag gives null.
        return device != null && device.flag == 0 ? device : null;
    }

    /**
     * 设备密码已设置等状态变化
     */
    public void updateLocalDeviceFlag(String contactId, int flag) {
        LocalDevice device = getLocalDeviceById(contactId);
        if (device != null) {
            device.flag = flag;
        }
    }

    /**
     * 局域网设备改ID的应答：成功后该设备从局域网列表移除，待重新搜索
     */
    public void updateLocalDeviceId(String contactId, boolean success) {
        // A failed change leaves the list alone; on success every entry with that ID is removed.
        if (!success) {
            return;
        }
        synchronized (localDevices) {
            for (int i = localDevices.size() - 1; i >= 0; i--) {
                if (contactId.equals(localDevices.get(i).contactId)) {
                    localDevices.remove(i);
                }
            }
        }
    }

    /**
     * 已加入设备列表的设备不再显示为局域网新设备
     */
    public static void updateLocalDeviceWithLocalFriends() {
        // getInstance may reload the device list first. The locks are then taken in the order
        // localDevices, then lists inside isContact.
        FList flist = getInstance();
        synchronized (localDevices) {
            for (int i = localDevices.size() - 1; i >= 0; i--) {
                if (flist.isContact(localDevices.get(i).contactId) != null) {
                    localDevices.remove(i);
                }
            }
        }
    }
}
