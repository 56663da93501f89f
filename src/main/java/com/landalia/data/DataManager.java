/*
 * Keeps the app's local SQLite data: devices, hotspot setups, alarm records, playback downloads,
 * preset names, chat messages, WeChat login records, and system and share messages through their
 * own helper classes. Every public method is static and synchronized on the class, works on the
 * caller's thread, and opens the database through db(), which builds one SQLiteOpenHelper lazily
 * and reuses it. Each table has a ContentValues builder for writes and a cursor reader for reads,
 * and both must use the column names of its CREATE TABLE in onCreate. Contacts and WeChat records
 * are written by updating first and inserting only when no row matched.
 */
package com.landalia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.message.ShareMessage;
import com.message.SystemMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库(SQLite)。所有方法同步执行，值一律作为参数传给SQL。
 */
public class DataManager {
    public static final String DATABASE_NAME = "NpcDatabase.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time the database opens, which
     * runs the per-table statements and then onCreate again.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_CONTACT = "contact";
    public static final String TABLE_AP_DEVICE = "ap_device";
    public static final String TABLE_ALARM_RECORD = "alarm_record";
    public static final String TABLE_PLAYBACK_DOWNLOAD = "playback_download";
    public static final String TABLE_PREPOINT = "prepoint";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_WECHAT_LOGIN_REC = "wechat_login_rec";

    /**
     * Both fields are read and written only inside db(), which always runs under the class lock of
     * a synchronized public method.
     */
    private static DBHelper helper;
    private static Context helperContext;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // No unique constraint covers activeUser and contactId; insertContact keeps that pair
            // unique by trying an update first. In-memory fields such as onLineState and
            // defenceState have no column.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT + " ("
                    + "id integer PRIMARY KEY AUTOINCREMENT, activeUser varchar, contactId varchar, "
                    + "contactName varchar, contactPassword varchar, userPassword varchar, "
                    + "contactType integer, subType integer, messageCount integer, mode integer, "
                    + "ipAddress varchar, curVersion varchar, notifyType integer, permission integer, "
                    + "modifyTime varchar, dropFlag integer, defenceFlag integer, customId integer, "
                    + "mac varchar, cutRatio integer, cutX integer, cutY integer, configFunction integer, "
                    + "alarmDeadline varchar, alarmPhone varchar, storageDeadline varchar, liveDeadline varchar)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AP_DEVICE + " ("
                    + "id integer PRIMARY KEY AUTOINCREMENT, activeUser varchar, deviceId varchar, "
                    + "apName varchar, apMark integer)");
            // The record's group field is stored in the groupId column.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_RECORD + " ("
                    + "id integer PRIMARY KEY AUTOINCREMENT, activeUser varchar, deviceId varchar, "
                    + "alarmType integer, alarmTime varchar, groupId integer, item integer, "
                    + "alarmPictruePath varchar, sensorName varchar, name varchar, isCheck integer, "
                    + "loadPicPath varchar, deviceType integer, count integer, option integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYBACK_DOWNLOAD + " ("
                    + "id integer PRIMARY KEY AUTOINCREMENT, activeUser varchar, deviceId varchar, "
                    + "url varchar, downloadTime varchar, fileName varchar, state integer, "
                    + "progress integer, total integer, itemFileSize integer, netSpeed varchar)");
            // Only five name columns exist, and findPrepointByDevice reads name0 up to
            // name(COUNT-1), so Prepoint.COUNT must not exceed 5.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PREPOINT + " ("
                    + "id integer PRIMARY KEY AUTOINCREMENT, deviceId varchar, name0 varchar, "
                    + "name1 varchar, name2 varchar, name3 varchar, name4 varchar)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " ("
                    + "id integer PRIMARY KEY AUTOINCREMENT, activeUser varchar, fromId varchar, "
                    + "toId varchar, msg varchar, msgTime varchar, msgFlag varchar, msgState varchar)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WECHAT_LOGIN_REC + " ("
                    + "id integer PRIMARY KEY AUTOINCREMENT, unionId varchar, nickname varchar, "
                    + "headimageurl varchar, jwcontactid varchar, jwemail varchar, jwphoneno varchar, "
                    + "jwcountrycode varchar, jwautoid varchar, jwlogintype varchar)");
            // The two message tables get their SQL from ShareMesgDB and SystemMesgCenterDB, which
            // also do their reads and writes.
            db.execSQL(ShareMesgDB.getCreateTableString());
            db.execSQL(SystemMesgCenterDB.getCreateTableString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table created in onCreate has a matching statement here before onCreate runs
            // again, so a new table needs a line in both places.
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_CONTACT));
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_AP_DEVICE));
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_ALARM_RECORD));
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_PLAYBACK_DOWNLOAD));
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_PREPOINT));
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_MESSAGE));
            db.execSQL(SqlHelper.formDeleteTableSqlString(TABLE_WECHAT_LOGIN_REC));
            db.execSQL(ShareMesgDB.getDeleteTableSQLString());
            db.execSQL(SystemMesgCenterDB.getDeleteTableSQLString());
            onCreate(db);
        }
    }

    private static SQLiteDatabase db(Context context) {
        // The application context is normally the same object on every call, so one helper is
        // kept; the given context is used only when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper == null || helperContext != app) {
            helper = new DBHelper(app);
            helperContext = app;
        }
        // getWritableDatabase opens or creates the file on first use and runs onCreate or
        // onUpgrade at that point; later calls return the open database.
        return helper.getWritableDatabase();
    }

    /**
     * getColumnIndex gives -1 for a column the cursor lacks, so callers must name a column of the
     * queried table.
     */
    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    private static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndex(column));
    }

    /**
     * Selection arguments go through this because SQLite bind values may not be null; a null user
     * or ID therefore matches rows stored with "", not rows holding NULL.
     */
    private static String nn(String s) {
        return s == null ? "" : s;
    }

    // ---------------- contact ----------------

    private static ContentValues contactValues(Contact contact) {
        // No id is put, so an update never changes a row's id and an insert gets a new one from
        // AUTOINCREMENT.
        ContentValues v = new ContentValues();
        v.put("activeUser", contact.activeUser);
        v.put("contactId", contact.contactId);
        v.put("contactName", contact.contactName);
        v.put("contactPassword", contact.contactPassword);
        v.put("userPassword", contact.userPassword);
        v.put("contactType", contact.contactType);
        v.put("subType", contact.subType);
        v.put("messageCount", contact.messageCount);
        v.put("mode", contact.mode);
        // The address is stored as text, "" when absent, and readContact parses it back.
        v.put("ipAddress", contact.ipadressAddress == null ? "" : contact.ipadressAddress.getHostAddress());
        v.put("curVersion", contact.cur_version);
        v.put("notifyType", contact.notifyType);
        v.put("permission", contact.getPermission());
        v.put("modifyTime", contact.getModifyTime());
        v.put("dropFlag", contact.getDropFlag());
        v.put("defenceFlag", contact.getDefenceFlag());
        v.put("customId", contact.getCustomId());
        v.put("mac", contact.getMac());
        v.put("cutRatio", contact.getCutRatio());
        v.put("cutX", contact.getCutXValue());
        v.put("cutY", contact.getCutYValue());
        v.put("configFunction", contact.getConfigFunction());
        v.put("alarmDeadline", contact.getAlarmDeadline());
        v.put("alarmPhone", contact.getAlarmPhone());
        v.put("storageDeadline", contact.getStorageDeadline());
        v.put("liveDeadline", contact.getLiveDeadline());
        return v;
    }

    /**
     * Columns are read by name, so their order in the table does not matter. Several text columns
     * go through nn so the getters never see null; contactPassword does not, and getPassword turns
     * a null into "0".
     */
    private static Contact readContact(Cursor c) {
        Contact contact = new Contact();
        contact.id = integer(c, "id");
        contact.activeUser = str(c, "activeUser");
        contact.contactId = str(c, "contactId");
        contact.contactName = nn(str(c, "contactName"));
        contact.contactPassword = str(c, "contactPassword");
        contact.userPassword = nn(str(c, "userPassword"));
        contact.contactType = integer(c, "contactType");
        contact.subType = integer(c, "subType");
        contact.messageCount = integer(c, "messageCount");
        contact.mode = integer(c, "mode");
        String ip = str(c, "ipAddress");
        if (ip != null && ip.length() > 0) {
            try {
                // For a numeric address like the one contactValues saves, getByName only parses
                // the text; text that cannot be parsed leaves the address null and the rest of the
                // contact is still read.
                contact.ipadressAddress = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        contact.cur_version = nn(str(c, "curVersion"));
        contact.notifyType = integer(c, "notifyType");
        contact.setPermission(integer(c, "permission"));
        contact.setModifyTime(str(c, "modifyTime"));
        contact.setDropFlag(integer(c, "dropFlag"));
        contact.setDefenceFlag(integer(c, "defenceFlag"));
        contact.setCustomId(integer(c, "customId"));
        contact.setMac(str(c, "mac"));
        contact.setCutRatio(integer(c, "cutRatio"));
        contact.setCutXValue(integer(c, "cutX"));
        contact.setCutYValue(integer(c, "cutY"));
        contact.setConfigFunction(integer(c, "configFunction"));
        contact.setAlarmDeadline(nn(str(c, "alarmDeadline")));
        contact.setAlarmPhone(nn(str(c, "alarmPhone")));
        contact.setStorageDeadline(nn(str(c, "storageDeadline")));
        contact.setLiveDeadline(nn(str(c, "liveDeadline")));
        return contact;
    }

    private static List<Contact> queryContacts(Context context, String selection, String[] args) {
        List<Contact> list = new ArrayList<Contact>();
        // A null column list returns every column; ordering by id keeps insertion order.
        Cursor c = db(context).query(TABLE_CONTACT, null, selection, args, null, null, "id");
        // The finally closes the cursor even when reading a row throws.
        try {
            while (c.moveToNext()) {
                list.add(readContact(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 当前账号未删除的设备
     */
    public static synchronized List<Contact> findContactByActiveUser(Context context, String activeUser) {
        // Only rows with dropFlag 1 are returned; rows marked 0 stay in the table.
        return queryContacts(context, "activeUser=? AND dropFlag=1", new String[]{nn(activeUser)});
    }

    /**
     * 当前账号的全部设备，包括已删除(dropFlag=0)的，用于同步
     */
    public static synchronized List<Contact> findContactByActiveUserAll(Context context, String activeUser) {
        return queryContacts(context, "activeUser=?", new String[]{nn(activeUser)});
    }

    public static synchronized Contact findContactByActiveUserAndContactId(Context context, String activeUser, String contactId) {
        // No dropFlag filter here, so a deleted device is found too; with several matching rows
        // the one with the lowest id wins.
        List<Contact> list = queryContacts(context, "activeUser=? AND contactId=?",
                new String[]{nn(activeUser), nn(contactId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 同一账号同一设备只保存一行，已存在时更新
     */
    public static synchronized void insertContact(Context context, Contact contact) {
        SQLiteDatabase db = db(context);
        ContentValues v = contactValues(contact);
        // Only when this update changes no row is a new row inserted and its id copied back;
        // insert returns -1 on failure, which then becomes the id. After an update, contact.id
        // keeps whatever value it had.
        int rows = db.update(TABLE_CONTACT, v, "activeUser=? AND contactId=?",
                new String[]{nn(contact.activeUser), nn(contact.contactId)});
        if (rows == 0) {
            contact.id = (int) db.insert(TABLE_CONTACT, null, v);
        }
    }

    public static synchronized void updateContact(Context context, Contact contact) {
        // Same update-or-insert, so updating a device that is not yet stored creates its row.
        insertContact(context, contact);
    }

    // ---------------- ap device ----------------

    private static ApDevice readApDevice(Cursor c) {
        ApDevice d = new ApDevice(str(c, "activeUser"), str(c, "deviceId"), str(c, "apName"), integer(c, "apMark"));
        d.id = integer(c, "id");
        return d;
    }

    private static ApDevice queryApDevice(Context context, String selection, String[] args) {
        // Sorting by id descending with a limit of 1 returns the newest matching row, or null when
        // none match.
        Cursor c = db(context).query(TABLE_AP_DEVICE, null, selection, args, null, null, "id DESC", "1");
        try {
            return c.moveToNext() ? readApDevice(c) : null;
        } finally {
            c.close();
        }
    }

    public static synchronized ApDevice findApDeviceByActiveUserAndName(Context context, String activeUser, String apName) {
        return queryApDevice(context, "activeUser=? AND apName=?", new String[]{nn(activeUser), nn(apName)});
    }

    public static synchronized ApDevice findApDeviceByApName(Context context, String apName) {
        // Matches any account, so a hotspot set up under another login is found too.
        return queryApDevice(context, "apName=?", new String[]{nn(apName)});
    }

    private static ContentValues apDeviceValues(ApDevice apDevice) {
        ContentValues v = new ContentValues();
        v.put("activeUser", apDevice.activeUser);
        v.put("deviceId", apDevice.deviceId);
        v.put("apName", apDevice.apName);
        v.put("apMark", apDevice.apMark);
        return v;
    }

    public static synchronized void insertApDevice(Context context, ApDevice apDevice) {
        // Always inserts, so the same hotspot can have several rows; the lookups return the
        // newest.
        apDevice.id = (int) db(context).insert(TABLE_AP_DEVICE, null, apDeviceValues(apDevice));
    }

    public static synchronized void updateApDevice(Context context, ApDevice apDevice) {
        // Matches by id, so the object must come from insertApDevice or a lookup; an id of 0
        // matches no row, since AUTOINCREMENT ids start at 1.
        db(context).update(TABLE_AP_DEVICE, apDeviceValues(apDevice), "id=?", new String[]{String.valueOf(apDevice.id)});
    }

    // ---------------- alarm record ----------------

    private static ContentValues alarmValues(AlarmRecord r) {
        ContentValues v = new ContentValues();
        v.put("activeUser", r.activeUser);
        v.put("deviceId", r.deviceId);
        v.put("alarmType", r.alarmType);
        v.put("alarmTime", r.alarmTime);
        v.put("groupId", r.group);
        v.put("item", r.item);
        v.put("alarmPictruePath", r.alarmPictruePath);
        v.put("sensorName", r.sensorName);
        v.put("name", r.name);
        v.put("isCheck", r.isCheck);
        v.put("loadPicPath", r.loadPicPath);
        v.put("deviceType", r.getDeviceType());
        v.put("count", r.getCount());
        v.put("option", r.getOption());
        return v;
    }

    private static AlarmRecord readAlarm(Cursor c) {
        AlarmRecord r = new AlarmRecord();
        r.id = integer(c, "id");
        r.activeUser = str(c, "activeUser");
        r.deviceId = str(c, "deviceId");
        r.alarmType = integer(c, "alarmType");
        r.alarmTime = nn(str(c, "alarmTime"));
        r.group = integer(c, "groupId");
        r.item = integer(c, "item");
        r.alarmPictruePath = nn(str(c, "alarmPictruePath"));
        r.sensorName = nn(str(c, "sensorName"));
        r.name = nn(str(c, "name"));
        r.isCheck = integer(c, "isCheck");
        // loadPicPath is read without nn, so it can be null.
        r.loadPicPath = str(c, "loadPicPath");
        r.setDeviceType(integer(c, "deviceType"));
        r.setCount(integer(c, "count"));
        r.setOption(integer(c, "option"));
        return r;
    }

    private static List<AlarmRecord> queryAlarms(Context context, String selection, String[] args) {
        List<AlarmRecord> list = new ArrayList<AlarmRecord>();
        // Newest first, since ids grow with each insert.
        Cursor c = db(context).query(TABLE_ALARM_RECORD, null, selection, args, null, null, "id DESC");
        try {
            while (c.moveToNext()) {
                list.add(readAlarm(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static synchronized void insertAlarmRecord(Context context, AlarmRecord record) {
        record.id = (int) db(context).insert(TABLE_ALARM_RECORD, null, alarmValues(record));
    }

    public static synchronized void updateAlarmRecord(Context context, AlarmRecord record) {
        // Matches by id, as set by insertAlarmRecord or read by a lookup.
        db(context).update(TABLE_ALARM_RECORD, alarmValues(record), "id=?", new String[]{String.valueOf(record.id)});
    }

    /**
     * 新的在前
     */
    public static synchronized List<AlarmRecord> findAlarmRecordByDeviceId(Context context, String activeUser, String deviceId) {
        return queryAlarms(context, "activeUser=? AND deviceId=?", new String[]{nn(activeUser), nn(deviceId)});
    }

    /**
     * 账号的全部报警记录，新的在前
     */
    public static synchronized List<AlarmRecord> findAlarmRecordByActiveUser(Context context, String activeUser) {
        return queryAlarms(context, "activeUser=?", new String[]{nn(activeUser)});
    }

    public static synchronized void clearAlarmRecordByActiveUser(Context context, String activeUser) {
        // Removes every record of the account, across all its devices.
        db(context).delete(TABLE_ALARM_RECORD, "activeUser=?", new String[]{nn(activeUser)});
    }

    public static synchronized AlarmRecord findAlarmRecordByDeviceIdAndPicPath(Context context, String activeUser, String deviceId, String picPath) {
        List<AlarmRecord> list = queryAlarms(context, "activeUser=? AND deviceId=? AND alarmPictruePath=?",
                new String[]{nn(activeUser), nn(deviceId), nn(picPath)});
        // The list is newest first, so the newest record with this picture path is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------- playback download ----------------

    private static ContentValues downloadValues(PlaybackDownload d) {
        ContentValues v = new ContentValues();
        v.put("activeUser", d.getActiveUser());
        v.put("deviceId", d.getDeviceId());
        v.put("url", d.getUrl());
        v.put("downloadTime", d.getDownloadTime());
        v.put("fileName", d.getFileName());
        v.put("state", d.getState());
        v.put("progress", d.getProgress());
        v.put("total", d.getTotal());
        v.put("itemFileSize", d.getItemFileSize());
        v.put("netSpeed", d.getNetSpeed());
        return v;
    }

    public static synchronized void insertPlaybackDownload(Context context, PlaybackDownload download) {
        // The new row id is stored in the object; insert returns -1 on failure.
        download.setId((int) db(context).insert(TABLE_PLAYBACK_DOWNLOAD, null, downloadValues(download)));
    }

    /**
     * 以账号、设备和下载时间段确定任务
     */
    public static synchronized void updatePlaybackDownload(Context context, PlaybackDownload download) {
        // Matches by account, device and download time, not by id, so every row sharing those
        // three values gets the same new values.
        db(context).update(TABLE_PLAYBACK_DOWNLOAD, downloadValues(download),
                "activeUser=? AND deviceId=? AND downloadTime=?",
                new String[]{nn(download.getActiveUser()), nn(download.getDeviceId()), nn(download.getDownloadTime())});
    }

    public static synchronized List<PlaybackDownload> findPlaybackDownloadListByState(Context context, String activeUser, int... states) {
        List<PlaybackDownload> list = new ArrayList<PlaybackDownload>();
        // One placeholder per state: states 1 and 3 give "activeUser=? AND state IN (?,?)" with
        // the arguments user, "1", "3", so the values are bound rather than written into the SQL.
        StringBuilder selection = new StringBuilder("activeUser=? AND state IN (");
        String[] args = new String[states.length + 1];
        args[0] = nn(activeUser);
        for (int i = 0; i < states.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i + 1] = String.valueOf(states[i]);
        }
        selection.append(")");
        Cursor c = db(context).query(TABLE_PLAYBACK_DOWNLOAD, null, selection.toString(), args, null, null, "id");
        try {
            while (c.moveToNext()) {
                PlaybackDownload d = new PlaybackDownload();
                d.setId(integer(c, "id"));
                d.setActiveUser(str(c, "activeUser"));
                d.setDeviceId(str(c, "deviceId"));
                d.setUrl(str(c, "url"));
                d.setDownloadTime(str(c, "downloadTime"));
                d.setFileName(str(c, "fileName"));
                d.setState(integer(c, "state"));
                d.setProgress(integer(c, "progress"));
                d.setTotal(integer(c, "total"));
                // itemFileSize is read as a long, the other numbers as int.
                d.setItemFileSize(c.getLong(c.getColumnIndex("itemFileSize")));
                d.setNetSpeed(str(c, "netSpeed"));
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------- prepoint ----------------

    /**
     * 没有保存过时返回未命名的预置位
     */
    public static synchronized Prepoint findPrepointByDevice(Context context, String deviceId) {
        // The result is never null: with no saved row it keeps the device ID and its default
        // names, and its id is not assigned.
        Prepoint prepoint = new Prepoint(deviceId);
        // With a limit of 1, only the first matching row is read if a device has several.
        Cursor c = db(context).query(TABLE_PREPOINT, null, "deviceId=?", new String[]{nn(deviceId)}, null, null, null, "1");
        try {
            if (c.moveToNext()) {
                prepoint.id = integer(c, "id");
                for (int i = 0; i < Prepoint.COUNT; i++) {
                    // A NULL column is passed to setName as null.
                    prepoint.setName(i, str(c, "name" + i));
                }
            }
        } finally {
            c.close();
        }
        return prepoint;
    }

    // ---------------- message ----------------

    public static synchronized void insertMessage(Context context, Message message) {
        ContentValues v = new ContentValues();
        v.put("activeUser", message.activeUser);
        v.put("fromId", message.fromId);
        v.put("toId", message.toId);
        v.put("msg", message.msg);
        v.put("msgTime", message.msgTime);
        v.put("msgFlag", message.msgFlag);
        v.put("msgState", message.msgState);
        // The new row id is stored in the message.
        message.id = (int) db(context).insert(TABLE_MESSAGE, null, v);
    }

    // ---------------- wechat login record ----------------

    /**
     * 以unionId区分，已存在时更新
     */
    public static synchronized void updateOrInsertWechatLoginRec(Context context, WeChatLoginRec rec) {
        ContentValues v = new ContentValues();
        v.put("unionId", rec.unionId);
        v.put("nickname", rec.nickname);
        v.put("headimageurl", rec.headimageurl);
        v.put("jwcontactid", rec.jwcontactid);
        v.put("jwemail", rec.jwemail);
        v.put("jwphoneno", rec.jwphoneno);
        v.put("jwcountrycode", rec.jwcountrycode);
        v.put("jwautoid", rec.jwautoid);
        v.put("jwlogintype", rec.jwlogintype);
        SQLiteDatabase db = db(context);
        // A null unionId is matched as "", which does not match a row stored with NULL.
        int rows = db.update(TABLE_WECHAT_LOGIN_REC, v, "unionId=?", new String[]{nn(rec.unionId)});
        if (rows == 0) {
            // The id is copied back only on insert; after an update rec.id keeps its value.
            rec.id = (int) db.insert(TABLE_WECHAT_LOGIN_REC, null, v);
        }
    }

    // ---------------- system / share messages ----------------

    public static synchronized List<SystemMessage> findSysMessageByActiveUser(Context context, String activeUser) {
        // Each call wraps the shared open database in a new SystemMesgCenterDB, which runs the
        // query itself.
        return new SystemMesgCenterDB(db(context)).findByActiveUserId(nn(activeUser));
    }

    public static synchronized void insertSysMessage(Context context, SystemMessage message) {
        new SystemMesgCenterDB(db(context)).insert(message);
    }

    public static synchronized void updateSysMessageReadState(Context context, SystemMessage message) {
        new SystemMesgCenterDB(db(context)).update(message);
    }

    public static synchronized void deleteSysMessage(Context context, String messageId) {
        new SystemMesgCenterDB(db(context)).delete(nn(messageId));
    }

    public static synchronized List<ShareMessage> findShareMessageByActiveUser(Context context, String activeUser) {
        // Same pattern with ShareMesgDB; accounts and message IDs pass through nn first.
        return new ShareMesgDB(db(context)).findByActiveUserId(nn(activeUser));
    }

    public static synchronized void insertShareMessage(Context context, ShareMessage message) {
        new ShareMesgDB(db(context)).insert(message);
    }

    public static synchronized void updateShareMessageReadState(Context context, ShareMessage message) {
        new ShareMesgDB(db(context)).update(message);
    }

    public static synchronized void deleteShareMessage(Context context, String messageId) {
        new ShareMesgDB(db(context)).delete(nn(messageId));
    }
}
