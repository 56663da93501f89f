/* Stand-in for the camera P2P SDK's command singleton (not served): every command goes to the
   simulated device (com.p2p.core.sim.SimDevice, listed in stubs/data/devices.json) and is answered
   on the "p2p-callback" thread through the registered P2PCallbacks: first the ACK (9997 accepted,
   9999 wrong password, 9996 visitor may not set, 9995 device offline or unknown; never 9998), then
   the RET computed from the device state. Registration: getInstance().p2pInit(context,
   new P2PListener(), new SettingListener()); after login p2pConnect(userId, code1, code2).
   Several names of one operation (call/P2PCall, hangUp/reject/stopCall, ...) are all kept, as the
   callers use them. Methods some caller invokes as P2PClient.x(...) are static. */
package com.p2p.core;

import android.content.Context;
import android.util.Log;

import com.p2p.core.callback.P2PCallback;
import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;
import com.p2p.core.sim.TestPicture;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class P2PClient {
    public static final int ACK_OK = 9997;
    public static final int ACK_PWD_ERROR = 9999;
    public static final int ACK_NO_RIGHTS = 9996;
    public static final int ACK_OFFLINE = 9995;

    // message sequence counters the callers hand to MediaPlayer.i*()
    public static int msgSeq;
    public static int getNpcSettingsMsgId;
    public static int guardPlanMsgId;
    public static int setRtspPwdMsgId;
    public static int setWarmLightMsgId;
    public static int setWhiteScheduleMsgId;

    public String TAG = "P2PClient";
    public String tag = "P2PHANDLER";

    private static final P2PClient INSTANCE = new P2PClient();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "p2p-playback");
        t.setDaemon(true);
        return t;
    });

    private int nextMsgId = 1;
    private volatile Session session;
    private DataOutputStream recorder;
    private int recordedFrames;
    private String recordPath;

    /** the call in progress: live video or playback of one record file */
    static final class Session {
        final SimDevice device;
        final String callId;
        final boolean playback;
        SimDevice.Record record;
        int videoMode;
        int pos;
        boolean paused;
        int speed = 1;
        boolean audio;
        ScheduledFuture<?> ticker;

        Session(SimDevice device, String callId, boolean playback, int videoMode) {
            this.device = device;
            this.callId = callId;
            this.playback = playback;
            this.videoMode = videoMode;
        }
    }

    public static P2PClient getInstance() {
        return INSTANCE;
    }

    public static P2PClient getClient() {
        return INSTANCE;
    }

    // ---- registration and session with the P2P server ----

    /** registers the listeners every device answer goes to (MyApp: new P2PListener(), new SettingListener()) */
    public void p2pInit(Context context, P2PCallback p2pListener, P2PCallback settingListener) {
        SimDevices.setCallbacks(p2pListener, settingListener);
        try {
            appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            appVersion = "";
        }
    }

    /** the app's version (a.b.c.d), which the link tells the devices */
    private volatile String appVersion = "";

    /** a.b.c.d packed into one number, a in the top byte */
    private static long version(String v) {
        long n = 0;
        String[] parts = v == null ? new String[0] : v.trim().split("\\.");
        for (int i = 0; i < 4; i++) {
            n = (n << 8) | (i < parts.length && parts[i].matches("\\d{1,3}") ? Integer.parseInt(parts[i]) & 0xff : 0);
        }
        return n;
    }

    /** logs the account into the P2P network; device alarms then reach this account's bound ids */
    public boolean p2pConnect(String userId, int code1, int code2) {
        SimDevices.setUserId(userId);
        return userId != null && !userId.isEmpty();
    }

    public void p2pDisconnect() {
        endSession();
        SimDevices.setUserId("");
    }

    /** AP-mode set-up: the link needs no server */
    public static void init() {
        Log.i(INSTANCE.TAG, "init: direct link");
    }

    public static void prepare() {
        Log.i(INSTANCE.TAG, "prepare");
    }

    private synchronized int msgId() {
        return nextMsgId++;
    }

    private static int num(String id) {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- how a command is answered ----

    private interface Ack {
        void send(P2PCallback cb, int result);
    }

    private interface Ret {
        void run(SimDevice d);
    }

    private static int auth(SimDevice d, String pwd, boolean set) {
        if (d == null || !d.online) {
            return ACK_OFFLINE;
        }
        if (d.isAdmin(pwd)) {
            return ACK_OK;
        }
        if (d.isVisitor(pwd)) {
            return set ? ACK_NO_RIGHTS : ACK_OK;
        }
        return ACK_PWD_ERROR;
    }

    /** ACK then (when accepted) the RET, both on the callback thread */
    private void command(String id, String pwd, boolean set, Ack ack, Ret ret) {
        SimDevices.post(() -> {
            SimDevice d = SimDevices.find(id);
            int code = auth(d, pwd, set);
            if (ack != null) {
                SimDevices.each(cb -> ack.send(cb, code));
            }
            if (code == ACK_OK && ret != null) {
                synchronized (d) {
                    ret.run(d);
                }
            }
        });
    }

    /** for commands the SDK answers without an ACK: a refusal comes as the RET's result */
    private void commandNoAck(String id, String pwd, boolean set, Ack refused, Ret ret) {
        command(id, pwd, set, (cb, code) -> {
            if (code != ACK_OK && refused != null) {
                refused.send(cb, code);
            }
        }, ret);
    }

    private static void each(SimDevices.Call c) {
        SimDevices.each(c);
    }

    // ---- passwords (local transforms, no device traffic) ----

    /** the numeric device password of a user password: digits as they are, else a stable number */
    public static String encryptPassword(String pwd) {
        if (pwd == null || pwd.isEmpty()) {
            return "0";
        }
        if (pwd.matches("[1-9][0-9]{0,8}")) {
            return pwd;
        }
        int h = 0;
        for (byte b : pwd.getBytes(StandardCharsets.UTF_8)) {
            h = 31 * h + (b & 0xFF);
        }
        return String.valueOf(1000000000 + Math.floorMod(h, 1000000000));
    }

    public static String encodePassword(String pwd) {
        return encryptPassword(pwd);
    }

    public static String convertPassword(String pwd) {
        return encryptPassword(pwd);
    }

    public static String createVisitorPwd(String visitorUserPwd) {
        return encryptPassword(visitorUserPwd);
    }

    /** the guest key the account server keeps for a visitor password: "GK" + hex of its UTF-8 */
    public static String encryptPassword(String userId, String pwd) {
        StringBuilder sb = new StringBuilder("GK");
        for (byte b : (pwd == null ? "" : pwd).getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public String createBindPassword(String userId, String pwd) {
        return encryptPassword(userId, pwd);
    }

    /** the visitor password a guest key holds, "0" when the key is not one */
    public static String decodeGuestKey(String userId, String key) {
        if (key == null || !key.startsWith("GK") || key.length() % 2 != 0) {
            return "0";
        }
        try {
            byte[] b = new byte[(key.length() - 2) / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(key.substring(2 + 2 * i, 4 + 2 * i), 16);
            }
            String pwd = new String(b, StandardCharsets.UTF_8);
            return pwd.isEmpty() ? "0" : pwd;
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    public static String decryptGuestKey(String userId, String key) {
        return decodeGuestKey(userId, key);
    }

    public static String createVisitorUserPwd(String userId, String key) {
        return decodeGuestKey(userId, key);
    }

    public String generatePassword(String userId, String guestKey) {
        return decodeGuestKey(userId, guestKey);
    }

    /** XOR with the key repeated (a zero key leaves the data as it is) */
    public static byte[] decrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ (key == null || key.length == 0 ? 0 : key[i % key.length]));
        }
        return out;
    }

    // ---- online state ----

    private void friendStatus(String[] ids) {
        SimDevices.post(() -> {
            // the index server's answer: function bits (9 focus/zoom), main and sub type of each device
            int n = ids.length;
            int[] functions = new int[n];
            int[] status = new int[n];
            int[] types = new int[n];
            int[] subTypes = new int[n];
            int[] netTypes = new int[n];
            for (int i = 0; i < n; i++) {
                SimDevice d = SimDevices.find(ids[i]);
                functions[i] = d == null ? -1 : (d.focusZoomSupported ? 1 << 9 : 0);
                status[i] = d != null && d.online ? 1 : 0;
                types[i] = d == null ? 0 : d.type;
                subTypes[i] = d == null ? 0 : d.subType;
                netTypes[i] = d == null ? 0 : d.netType;
            }
            each(cb -> cb.vRetGetIndexFriendStatus(n, ids, functions, status, types, subTypes, netTypes,
                    (byte) 0, new long[n], new int[n][0], new int[n][0], new int[n], new short[n]));
            // an online device whose firmware needs a newer app says so
            for (int i = 0; i < ids.length; i++) {
                SimDevice d = SimDevices.find(ids[i]);
                if (status[i] == 1 && version(d.minAppVersion) > version(appVersion)) {
                    byte[] data = d.minAppVersion.getBytes(StandardCharsets.UTF_8);
                    int id = num(ids[i]);
                    each(cb -> cb.vRetFgP2PNotifyAppUpdate(id, data, data.length));
                }
            }
        });
    }

    public void getDevicesStatus(String[] ids) {
        friendStatus(ids);
    }

    public void queryOnlineStatus(String[] ids) {
        friendStatus(ids);
    }

    public void subscribeDevices(String[] ids) {
        friendStatus(ids);
    }

    // ---- password check and device passwords ----

    /** opens the device settings: only the admin password is accepted, a visitor's gets 9996 */
    public void checkPassword(String id, String pwd, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetCheckDevicePassword(msgId, code, id), null);
    }

    public void queryDeviceSettings(String id, String pwd, int ip) {
        checkPassword(id, pwd, ip);
    }

    public void setDeviceInitPassword(String id, String pwd, String userPwd, String userPwd2, int ip) {
        int msgId = msgId();
        SimDevices.post(() -> {
            SimDevice d = SimDevices.find(id);
            int code = d == null || !d.online ? ACK_OFFLINE : ACK_OK;
            each(cb -> cb.ACK_vRetSetInitPassword(msgId, code));
            if (code != ACK_OK) {
                return;
            }
            int result;
            synchronized (d) {
                if (d.initialized) {
                    result = 43;
                } else {
                    d.password = pwd;
                    d.userPassword = userPwd;
                    d.initialized = true;
                    result = 0;
                }
            }
            each(cb -> cb.vRetSetInitPasswordResult(result));
        });
    }

    public void setDevicePassword(String id, String oldPwd, String newPwd, String userPwd, String userPwd2, int ip) {
        int msgId = msgId();
        command(id, oldPwd, true, (cb, code) -> cb.ACK_vRetSetDevicePassword(msgId, code), d -> {
            d.password = newPwd;
            d.userPassword = userPwd;
            d.initialized = true;
            each(cb -> cb.vRetSetDevicePasswordResult(0));
        });
    }

    public void setVisitorPassword(String id, String pwd, String visitorPwd, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_VRetSetVisitorDevicePassword(msgId, code), d -> {
            d.visitorPassword = visitorPwd;
            each(cb -> cb.vRetSetVisitorDevicePassword(0));
        });
    }

    public void setVisitorDevicePassword(String id, String pwd, String visitorPwd, int ip) {
        setVisitorPassword(id, pwd, visitorPwd, ip);
    }

    // ---- device info ----

    public void getDeviceInfo(String id, String pwd, int ip) {
        int msgId = msgId();
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetDeviceVersion(num(id), msgId, code),
                d -> each(cb -> cb.vRetGetDeviceVersion(1, d.firmware, 0, 0, 0, num(d.id))));
    }

    public void queryDeviceParams(String id, String pwd, int ip) {
        getDeviceInfo(id, pwd, ip);
    }

    /**
     * The device asks its update server: result 1 with the offered version when upgFirmware is newer
     * than firmware, else 54 (already the latest), with the current version in both cases.
     */
    public void checkDeviceUpdate(String id, String pwd, int ip) {
        int msgId = msgId();
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetCheckDeviceUpdate(msgId, code), d -> {
            boolean newer = compareVersions(d.upgFirmware, d.firmware) > 0;
            int result = newer ? 1 : 54;
            String cur = d.firmware, upg = newer ? d.upgFirmware : d.firmware;
            each(cb -> cb.vRetCheckDeviceUpdate(id, result, cur, upg));
        });
    }

    /**
     * The device downloads the offered firmware (result 1 with the percent done), then installs it
     * and restarts with it (result 65); without a newer version result 54.
     */
    public void doDeviceUpdate(String id, String pwd, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetDoDeviceUpdate(msgId, code), d -> {
            if (compareVersions(d.upgFirmware, d.firmware) <= 0) {
                each(cb -> cb.vRetDoDeviceUpdate(id, 54, 0));
                return;
            }
            for (int done = 0; done <= 100; done += 25) {
                int percent = done;
                each(cb -> cb.vRetDoDeviceUpdate(id, 1, percent));
            }
            d.firmware = d.upgFirmware;
            each(cb -> cb.vRetDoDeviceUpdate(id, 65, 100));
        });
    }

    /** dotted versions compared part by part as numbers ("13.0.1.60" < "13.0.2.1"); "" is the oldest */
    static int compareVersions(String a, String b) {
        String[] x = a == null || a.isEmpty() ? new String[0] : a.split("\\.");
        String[] y = b == null || b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : -1, q = i < y.length ? num(y[i]) : -1;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** type 1 turns the picture upside down, 0 back; the device keeps it (reported with the npc settings) */
    public void setImageReverse(String id, String pwd, int type, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetImageReverse(msgId, code), d -> {
            d.imageReverse = type == 1 ? 1 : 0;
            each(cb -> cb.vRetSetImageReverse(0));
        });
    }

    /** the settings the device reports in one go */
    private static void sendNpcSettings(String id, SimDevice d) {
        int buzzer = d.buzzer, interval = d.alarmInterval, defence = d.defence, tz = d.timeZone, net = d.netType;
        int sensor = (d.supportAddSensor ? 1 : 0) | (d.smartSensors ? 2 : 0), bell = d.support433DoorBell ? 1 : 0, reverse = d.imageReverse;
        each(cb -> {
            cb.vRetGetRemoteDefenceResult(id, defence);
            cb.vRetGetBuzzerResult(buzzer);
            cb.vRetGetAlarmInterval(id, interval);
            cb.vRetGetSupportAddSensor(id, sensor);
            cb.vRetSupport443DoorBell(id, bell);
            cb.vRetGetTimeZone(tz);
            cb.vRetGetNetTypeResult(net);
            cb.vRetGetImageReverseResult(reverse);
        });
        if (d.whiteLightSupported) {
            int warm = d.warmLightAuto, sched = d.whiteSchedule;
            each(cb -> {
                cb.vRetWarmLightSetting(id, warm);
                cb.vRetWhiteLightSchedule(id, sched);
            });
        }
    }

    public static void getNpcSettings(String id, String pwd, int ip) {
        INSTANCE.command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetNpcSettings(id, 0, code),
                d -> sendNpcSettings(id, d));
    }

    /** MediaPlayer.iGetNPCSettings */
    void npcGet(String id, String pwd) {
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetNpcSettings(id, 0, code), d -> sendNpcSettings(id, d));
    }

    /** MediaPlayer.iSetNPCSettings: 78 alarm interval (s), 79 warm light auto mode, 58 white-light schedule */
    void npcSet(String id, String pwd, int type, int value) {
        switch (type) {
            case 78:
                commandNoAck(id, pwd, true, (cb, code) -> cb.vRetSetAlarmInterval(id, code), d -> {
                    d.alarmInterval = value;
                    each(cb -> cb.vRetSetAlarmInterval(id, 0));
                });
                break;
            case 79:
                command(id, pwd, true, (cb, code) -> cb.ACK_vRetWarmLightSetting(id, code),
                        d -> d.warmLightAuto = value);
                break;
            case 58:
                commandNoAck(id, pwd, true, (cb, code) -> cb.vRetSetWhiteLightSchedule(id, code), d -> {
                    d.whiteSchedule = value;
                    each(cb -> cb.vRetSetWhiteLightSchedule(id, ACK_OK));
                });
                break;
            default:
                Log.w(TAG, "npc setting " + type + " not known to the device");
        }
    }

    /** what the monitor screens ask when they open: lights, lock, RTSP, zoom, presets */
    private void deviceConfig(String id, String pwd) {
        commandNoAck(id, pwd, false, null, d -> {
            int support = d.whiteLightSupported ? 3 : 0, white = d.whiteLight, lamp = d.lamp, lock = d.lockType;
            int rtsp = d.rtspType, zoom = d.focusZoom, preset = d.presetSupported ? 1 : 0;
            boolean zoomSupported = d.focusZoomSupported;
            each(cb -> {
                cb.vRetGetWhiteLightSupport(id, support);
                if (support == 3) {
                    cb.vRetGetWhiteLightState(id, white);
                }
                cb.vRecvGetLAMPStatus(id, lamp);
                cb.vRetGetLockState(id, lock);
                cb.vRetGetRTSPResult(id, rtsp);
                if (zoomSupported) {
                    cb.vRetGetFocusZoom(id, 0, zoom);
                }
                cb.vRecvGetPrepointSurpporte(id, preset);
            });
        });
    }

    public static void getDeviceConfig(String id, String pwd, int ip) {
        INSTANCE.deviceConfig(id, pwd);
    }

    public static void queryDeviceConfig(String id, String pwd, int ip) {
        INSTANCE.deviceConfig(id, pwd);
    }

    public void getDeviceStatus(String id, String pwd, int ip) {
        deviceConfig(id, pwd);
    }

    public static void checkPrePointSupport(String id, String pwd, int ip) {
        INSTANCE.commandNoAck(id, pwd, false, null, d -> {
            int preset = d.presetSupported ? 1 : 0;
            each(cb -> cb.vRecvGetPrepointSurpporte(id, preset));
        });
    }

    // ---- defence (arm / disarm) ----

    public static void getDefenceStates(String id, String pwd, int ip) {
        INSTANCE.command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetDefenceStates(id, 0, code), d -> {
            int state = d.defence;
            each(cb -> cb.vRetGetRemoteDefenceResult(id, state));
        });
    }

    public void getDefenceState(String id, String pwd, int ip) {
        getDefenceStates(id, pwd, ip);
    }

    public static void queryDeviceStatus(String id, String pwd, int ip) {
        getDefenceStates(id, pwd, ip);
    }

    /** asks again what changed (after a set of defence or guard plan was accepted) */
    public static void refreshDevice(String id, String pwd, int ip) {
        getDefenceStates(id, pwd, ip);
    }

    public void setRemoteDefence(String id, String pwd, int state, int ip) {
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetRemoteDefence(id, 0, code), d -> {
            d.defence = state;
            each(cb -> cb.vRetSetRemoteDefenceResult(id, 0));
        });
    }

    /** the lamp switch of the focus/zoom live view's menu (same answers as setLampState) */
    public void setDefenceState(String id, String pwd, int state, int ip) {
        setLampState(id, pwd, state, ip);
    }

    // ---- alarm push, buzzer, e-mail, bound alarm accounts ----

    public void setBuzzer(String id, String pwd, int state, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetNpcSettingsBuzzer(msgId, id, code), d -> {
            d.buzzer = state;
            each(cb -> cb.vRetSetBuzzerResult(0));
        });
    }

    private static String[] smtp(SimDevice d) {
        return new String[]{d.smtpServer, d.smtpUser, d.smtpPassword, d.emailSubject, d.emailContent, d.id};
    }

    /** answer: vRetAlarmEmailResultWithSMTP(1, email ("" = none), port, encrypt, {server, user, pwd, subject, content, deviceId}, 1) */
    public void getAlarmEmail(String id, String pwd, int ip) {
        int msgId = msgId();
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetAlarmEmail(msgId, id, code), d -> {
            String email = d.alarmEmail;
            int port = d.smtpPort;
            byte enc = (byte) d.emailEncrypt;
            String[] msg = smtp(d);
            each(cb -> cb.vRetAlarmEmailResultWithSMTP(1, email, port, enc, msg, (byte) 1));
        });
    }

    /** an e-mail of "0" or "" unbinds the address; the answer is option 0 (set done) */
    public void setAlarmEmail(String id, String pwd, byte option, String email, int smtpPort, String smtpServer,
                              String smtpUser, String smtpPwd, String subject, String content, byte encrypt, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetAlarmEmail(msgId, code), d -> {
            d.alarmEmail = email == null || "0".equals(email) ? "" : email;
            d.smtpPort = smtpPort;
            d.smtpServer = smtpServer;
            d.smtpUser = smtpUser;
            d.smtpPassword = smtpPwd;
            d.emailSubject = subject;
            d.emailContent = content;
            d.emailEncrypt = encrypt;
            String mail = d.alarmEmail;
            int port = d.smtpPort;
            String[] msg = smtp(d);
            each(cb -> cb.vRetAlarmEmailResultWithSMTP(0, mail, port, encrypt, msg, (byte) 1));
        });
    }

    public void getBindAlarmId(String id, String pwd, int ip) {
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetAlarmBindId(num(id), code), d -> {
            String[] ids = d.bindAlarmIds.toArray(new String[0]);
            int max = d.maxBindAlarmIds;
            each(cb -> cb.vRetBindAlarmIdResult(num(id), 1, max, ids));
        });
    }

    /** ids {"0"} clears the list; more ids than the device holds is refused (result 2) */
    public void setBindAlarmId(String id, String pwd, int count, String[] ids, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetAlarmBindId(msgId, id, code), d -> {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < Math.min(count, ids.length); i++) {
                if (ids[i] != null && !ids[i].isEmpty() && !"0".equals(ids[i]) && !list.contains(ids[i])) {
                    list.add(ids[i]);
                }
            }
            int result = list.size() > d.maxBindAlarmIds ? 2 : 0;
            if (result == 0) {
                d.bindAlarmIds = list;
            }
            String[] now = d.bindAlarmIds.toArray(new String[0]);
            int max = d.maxBindAlarmIds;
            each(cb -> cb.vRetBindAlarmIdResult(num(id), result, max, now));
        });
    }

    /** removes this account from the alarm accounts of the device (no password: pass-through message) */
    public void unbindAlarm(String deviceId, int ip) {
        String user = SimDevices.getUserId();
        SimDevices.post(() -> {
            SimDevice d = SimDevices.find(deviceId);
            int result;
            if (d == null || !d.online) {
                result = 1;
            } else {
                synchronized (d) {
                    d.bindAlarmIds.remove(user);
                }
                result = 0;
            }
            each(cb -> cb.vRetDeleteDeviceAlarmID(deviceId, result, 1));
        });
    }

    public void deleteAlarmId(String deviceId, int ip) {
        unbindAlarm(deviceId, ip);
    }

    // ---- old-style defence areas (learnt 433 sensors and remotes) ----

    /** answer: vRetDefenceAreaResult(1, per group int[8] with 1 = learnt, 0, 0) */
    public void getDefenceArea(String id, String pwd, int ip) {
        int msgId = msgId();
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetDefenceArea(msgId, code), d -> {
            ArrayList<int[]> list = new ArrayList<>();
            for (int[] group : d.defenceAreas) {
                list.add(group.clone());
            }
            each(cb -> cb.vRetDefenceAreaResult(1, list, 0, 0));
        });
    }

    /**
     * type 0 learns a sensor into the channel (the sensor in reach pairs at once), 1 clears it.
     * Answer vRetDefenceAreaResult(0 done / 41 no such channel, null, group, item).
     */
    public void setDefenceAreaState(String id, String pwd, int group, int item, int type, int ip) {
        int msgId = msgId();
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetDefenceArea(msgId, code), d -> {
            int result = 41;
            if (group >= 0 && group < d.defenceAreas.length && item >= 0 && item < d.defenceAreas[group].length) {
                d.defenceAreas[group][item] = type == 0 ? 1 : 0;
                result = 0;
            }
            int r = result;
            each(cb -> cb.vRetDefenceAreaResult(r, null, group, item));
        });
    }

    // ---- guard plan and guard settings ----

    private static byte[] guardPlanData(SimDevice d, byte head0, byte head1, int status) {
        byte[] data = new byte[49];
        data[0] = head0;
        data[1] = head1;
        data[2] = (byte) status;
        for (int i = 0; i < d.guardPlan.size() && i < 6; i++) {
            int[] e = d.guardPlan.get(i);
            data[7 + i * 7] = (byte) e[0];
            data[11 + i * 7] = (byte) e[1];
            data[12 + i * 7] = (byte) e[2];
            data[13 + i * 7] = (byte) e[3];
        }
        return data;
    }

    private void storeGuardPlan(String id, String pwd, byte[] data) {
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetGuardPlan(id, code), d -> {
            List<int[]> plan = new ArrayList<>();
            for (int i = 0; i < 6 && 13 + i * 7 < data.length; i++) {
                if (data[7 + i * 7] != 0) {
                    plan.add(new int[]{data[7 + i * 7], data[11 + i * 7], data[12 + i * 7], data[13 + i * 7]});
                }
            }
            d.guardPlan = plan;
            byte[] now = guardPlanData(d, data[0], data[1], 0);
            each(cb -> cb.vRetGuardPlan(id, now));
        });
    }

    public void setGuardPlan(String id, String pwd, byte[] data, int ip) {
        storeGuardPlan(id, pwd, data);
    }

    public void sendCommand(String id, String pwd, byte[] data, int ip) {
        if (data.length > 1 && (data[1] == WHITE_PLAN_GET || data[1] == WHITE_PLAN_SET)) {
            whitePlan(id, pwd, data);
        } else {
            storeGuardPlan(id, pwd, data);
        }
    }

    /** sub commands (byte 1) of the white-light time plan packets */
    static final byte WHITE_PLAN_GET = 16;
    static final byte WHITE_PLAN_SET = 17;

    /**
     * White-light time plan packets: {head, sub, status, count, 0, 0, 0} then 5 bytes an entry
     * {hour, minute, 1 on / 0 off, enabled, 0}, at most 6. A set stores the entries it carries; the
     * answer (vRetWhiteLightScheduleTimeSetting) holds the plan with status 0, or 254 when refused.
     */
    private void whitePlan(String id, String pwd, byte[] data) {
        byte h0 = data[0], h1 = data[1];
        boolean set = h1 == WHITE_PLAN_SET;
        commandNoAck(id, pwd, set, (cb, code) -> cb.vRetWhiteLightScheduleTimeSetting(id,
                new byte[]{h0, h1, (byte) 254, 0, 0, 0, 0}), d -> {
            if (set) {
                List<int[]> plan = new ArrayList<>();
                int count = data.length > 3 ? Math.min(6, data[3]) : 0;
                for (int i = 0; i < count && 11 + i * 5 < data.length; i++) {
                    plan.add(new int[]{data[7 + i * 5], data[8 + i * 5], data[9 + i * 5], data[10 + i * 5]});
                }
                d.whitePlan = plan;
            }
            byte[] reply = new byte[7 + d.whitePlan.size() * 5];
            reply[0] = h0;
            reply[1] = h1;
            reply[3] = (byte) d.whitePlan.size();
            for (int i = 0; i < d.whitePlan.size(); i++) {
                int[] e = d.whitePlan.get(i);
                for (int j = 0; j < 4; j++) {
                    reply[7 + i * 5 + j] = (byte) e[j];
                }
            }
            each(cb -> cb.vRetWhiteLightScheduleTimeSetting(id, reply));
        });
    }

    /** MediaPlayer.iExtendedCmd: the 12-byte request asks for the plan, a 49-byte one sets it */
    void extendedCmd(String id, String pwd, byte[] data, int len) {
        if (com.p2p.core.sim.SimSensors.handle(id, pwd, data)) {
            return;
        }
        if (len >= 49) {
            storeGuardPlan(id, pwd, data);
            return;
        }
        byte h0 = data.length > 0 ? data[0] : 0, h1 = data.length > 1 ? data[1] : 0;
        SimDevices.post(() -> {
            SimDevice d = SimDevices.find(id);
            int code = auth(d, pwd, false);
            byte[] reply;
            if (code != ACK_OK) {
                reply = new byte[]{h0, h1, (byte) 254, 0, 0, 0, 0};
            } else {
                synchronized (d) {
                    reply = guardPlanData(d, h0, h1, 0);
                }
            }
            byte[] answer = reply;
            each(cb -> cb.vRetGuardPlan(id, answer));
        });
    }

    private static byte[] guardSettingData(SimDevice d, byte head0, byte head1, int status, int mode) {
        byte[] data = new byte[14];
        data[0] = head0;
        data[1] = head1;
        data[2] = (byte) status;
        data[3] = (byte) mode;
        int[] f = mode >= 1 && mode <= 2 ? d.guardSetting[mode] : new int[7];
        for (int i = 0; i < 7; i++) {
            data[7 + i] = (byte) f[i];
        }
        return data;
    }

    public void requestGuardSetting(String id, String pwd, byte mode, int ip) {
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGuardSetting(id, code), d -> {
            byte[] data = guardSettingData(d, (byte) 0, (byte) 0, 1, mode);
            each(cb -> cb.vRetGuardSetting(id, data));
        });
    }

    /** bytes 7..13 of data are the new features of mode data[3]; unsupported ones (0, sensitivity 7) stay */
    public void setGuardSetting(String id, String pwd, byte[] data, int ip) {
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetGuardSetting(id, code), d -> {
            int mode = data[3];
            byte[] reply;
            if (mode < 1 || mode > 2 || data.length < 14) {
                reply = new byte[]{data[0], data[1], (byte) 0x82, (byte) mode, 0, 0, 0};
            } else {
                int[] f = d.guardSetting[mode];
                for (int i = 0; i < 7; i++) {
                    boolean unsupported = i == 1 ? f[i] == 7 : f[i] == 0;
                    if (!unsupported) {
                        f[i] = data[7 + i];
                    }
                }
                reply = guardSettingData(d, data[0], data[1], 0, mode);
            }
            byte[] answer = reply;
            each(cb -> cb.vRetGuardSetting(id, answer));
        });
    }

    // ---- lights, lamp, garage light, door and lock, zoom, presets ----

    public void getWhiteLightState(String id, String pwd, int ip) {
        commandNoAck(id, pwd, false, null, d -> {
            int support = d.whiteLightSupported ? 3 : 0, state = d.whiteLight;
            each(cb -> {
                cb.vRetGetWhiteLightSupport(id, support);
                if (support == 3) {
                    cb.vRetGetWhiteLightState(id, state);
                }
            });
        });
    }

    public void setWhiteLight(String id, String pwd, int state, int ip) {
        commandNoAck(id, pwd, true, (cb, code) -> cb.vRetSetWhiteLight(id, code), d -> {
            int result = d.whiteLightSupported ? 0 : 255;
            if (result == 0) {
                d.whiteLight = state;
            }
            each(cb -> cb.vRetSetWhiteLight(id, result));
        });
    }

    public void setWhiteLightState(String id, String pwd, int state, int ip) {
        setWhiteLight(id, pwd, state, ip);
    }

    /** state as the device reports it: 1 off, 0 on */
    public static void setLampState(String id, String pwd, int state, int ip) {
        int msgId = INSTANCE.msgId();
        INSTANCE.command(id, pwd, true, (cb, code) -> cb.vACK_RecvSetLAMPStatus(code, msgId), d -> {
            int result = d.lamp < 0 ? 255 : 0;
            if (result == 0) {
                d.lamp = state;
            }
            int now = d.lamp;
            each(cb -> {
                cb.vRecvSetLAMPStatus(id, result);
                cb.vRecvGetLAMPStatus(id, now);
            });
        });
    }

    /**
     * Garage light packets: [2] status (1 state, 0 set done, 253 not supported), [3] mode (0 off,
     * 1..3), [4..5] induction time in seconds, low byte first. A set packet has the same layout with
     * 0xFF in [3] or 0xFFFF in [4..5] for "unchanged".
     */
    private static byte[] garageData(SimDevice d, byte h0, byte h1, int status) {
        if (d.garageMode < 0) {
            return new byte[]{h0, h1, (byte) 253, 0, 0, 0};
        }
        int t = d.garageInductionTime;
        return new byte[]{h0, h1, (byte) status, (byte) d.garageMode, (byte) t, (byte) (t >> 8)};
    }

    public void getGarageLightStatus(String id, String pwd, int ip) {
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetGarageLight(id, code), d -> {
            byte[] data = garageData(d, (byte) 0, (byte) 0, 1);
            each(cb -> cb.vRetRetGarageLightStatus(id, data));
        });
    }

    public void setGarageLightStatus(String id, String pwd, byte[] cmd, int ip) {
        command(id, pwd, true, (cb, code) -> cb.ACK_vRetSetGarageLight(id, code), d -> {
            if (d.garageMode >= 0) {
                if (cmd.length > 3 && (cmd[3] & 0xFF) != 0xFF) {
                    d.garageMode = cmd[3] & 0xFF;
                }
                if (cmd.length > 5) {
                    int t = (cmd[4] & 0xFF) | ((cmd[5] & 0xFF) << 8);
                    if (t != 0xFFFF) {
                        d.garageInductionTime = t;
                    }
                }
            }
            byte[] data = garageData(d, cmd.length > 0 ? cmd[0] : 0, cmd.length > 1 ? cmd[1] : 0, 0);
            each(cb -> cb.vRetRetGarageLightStatus(id, data));
        });
    }

    private void door(String id, String pwd, Ack ack, Ret ret) {
        command(id, pwd, true, ack, d -> {
            d.doorOpen = true;
            if (ret != null) {
                ret.run(d);
            }
        });
    }

    public static void openDoor(String id, String pwd, int ip) {
        int msgId = INSTANCE.msgId();
        INSTANCE.door(id, pwd, (cb, code) -> cb.ACK_OpenDoor(msgId, code), null);
    }

    public void unlockDoor(String id, String pwd, int ip) {
        openDoor(id, pwd, ip);
    }

    /** a text command; "...:unlock" opens the door */
    public void sendCustomCmd(String id, String pwd, String cmd, int ip) {
        int msgId = msgId();
        command(id, pwd, cmd != null && cmd.endsWith(":unlock"), (cb, code) -> cb.ACK_vRetCustomCmd(msgId, code), d -> {
            if (cmd != null && cmd.endsWith(":unlock")) {
                d.doorOpen = true;
            }
        });
    }

    public void sendCommand(String id, String pwd, String cmd, int ip) {
        sendCustomCmd(id, pwd, cmd, ip);
    }

    /** GPIO lock: channel 2 wireless lock, 1 wired lock; levels is the pulse pattern */
    public static void controlLock(String id, String pwd, int channel, int[] levels, int ip) {
        int msgId = INSTANCE.msgId();
        INSTANCE.door(id, pwd, (cb, code) -> cb.ACK_vRetSetGPIO(msgId, code),
                d -> each(cb -> cb.vRetSetGPIO(id, 0)));
    }

    public void controlWirelessLock(String id, String pwd, int channel, int[] levels, int ip) {
        controlLock(id, pwd, channel, levels, ip);
    }

    public void sendLockCommand(String id, String pwd, int channel, int[] levels, int ip) {
        controlLock(id, pwd, channel, levels, ip);
    }

    public void setFocusZoom(String id, String pwd, int position, int ip) {
        commandNoAck(id, pwd, true, (cb, code) -> cb.vRetSetFocusZoom(id, code, position), d -> {
            int result = d.focusZoomSupported ? 0 : 255;
            if (result == 0) {
                d.focusZoom = Math.max(0, Math.min(10, position));
            }
            int now = d.focusZoom;
            each(cb -> cb.vRetSetFocusZoom(id, result, now));
        });
    }

    /** presets: op 0 view, 1 store, 2 get, 3 delete (point: the slots' bits), 4 is stored; answer {0, status, op, slot or mask} */
    public void setPrePoints(String id, String pwd, int op, int point) {
        commandNoAck(id, pwd, op == 1 || op == 3, null, d -> {
            byte[] r = presets(d, op, point);
            each(cb -> cb.vRetPresetMotorPos(r));
        });
    }

    private static byte[] presets(SimDevice d, int op, int point) {
        if (!d.presetSupported) {
            return new byte[]{0, (byte) 255, (byte) op, 0};
        }
        boolean valid = point >= 0 && point < 5;
        switch (op) {
            case 1:
                if (valid) {
                    storePreset(d, point);
                }
                break;
            case 3: {
                // the presets whose bits are set in point (as the popups mark them)
                int deleted = d.presets & point & 0x1F;
                d.presets &= ~deleted;
                return new byte[]{0, 0, 3, (byte) deleted};
            }
            case 2:
                return new byte[]{0, 0, 2, (byte) d.presets};
            case 4:
                return new byte[]{0, 0, 4, (byte) (valid && (d.presets & (1 << point)) != 0 ? point : -1)};
            default:
                if (!turnToPreset(d, point)) {
                    valid = false;
                }
        }
        return new byte[]{0, (byte) (valid ? 0 : 1), (byte) op, (byte) point};
    }

    /** the camera remembers where it points now as preset slot point */
    private static void storePreset(SimDevice d, int point) {
        d.presets |= 1 << point;
        d.presetPos[point] = new int[]{d.pan, d.tilt};
    }

    /** the camera turns back to a stored preset; false when the slot holds none */
    private static boolean turnToPreset(SimDevice d, int point) {
        if (point < 0 || point >= 5 || (d.presets & (1 << point)) == 0) {
            return false;
        }
        d.pan = d.presetPos[point][0];
        d.tilt = d.presetPos[point][1];
        return true;
    }

    /**
     * HXST presets; the answer's [2] repeats the type, [1] is 0 when done: type 0 stores the
     * current position as slot point ([3] the slot), 1 deletes the slots whose bits are set in
     * point ([3] the deleted bits), 2 turns to slot point, 3 asks for the stored ones ([3] their bits).
     */
    public void setHxstPrePoints(String id, String pwd, int type, int point) {
        commandNoAck(id, pwd, type == 0 || type == 1, null, d -> {
            byte[] r;
            if (!d.presetSupported) {
                r = new byte[]{0, (byte) 255, (byte) type, 0};
            } else if (type == 3) {
                r = new byte[]{0, 0, 3, (byte) d.presets};
            } else if (type == 0) {
                boolean ok = point >= 0 && point < 5;
                if (ok) {
                    storePreset(d, point);
                }
                r = new byte[]{0, (byte) (ok ? 0 : 1), 0, (byte) point};
            } else if (type == 1) {
                int deleted = d.presets & point & 0x1F;
                d.presets &= ~deleted;
                r = new byte[]{0, 0, 1, (byte) deleted};
            } else {
                r = new byte[]{0, (byte) (turnToPreset(d, point) ? 0 : 1), (byte) type, (byte) point};
            }
            byte[] answer = r;
            each(cb -> cb.vRetHxstPresetMotorPos(answer));
        });
    }

    // ---- RTSP ----

    public static void getDeviceRTSPType(String id, String pwd, int ip) {
        INSTANCE.commandNoAck(id, pwd, false, (cb, code) -> cb.vRetGetRTSPResult(id, -1), d -> {
            int type = d.rtspType;
            each(cb -> cb.vRetGetRTSPResult(id, type));
        });
    }

    public void setDeviceRTSPType(String id, String pwd, int type, int ip) {
        commandNoAck(id, pwd, true, (cb, code) -> cb.vRetSetRTSPResult(id, code), d -> {
            d.rtspType = type;
            each(cb -> cb.vRetSetRTSPResult(id, 0));
        });
    }

    public void setRtspType(String id, String pwd, int type, int ip) {
        setDeviceRTSPType(id, pwd, type, ip);
    }

    /** MediaPlayer.iSetRTSPPwd */
    void setRtspPassword(String id, String pwd, String rtspPwd, String entry) {
        commandNoAck(id, pwd, true, (cb, code) -> cb.vRetSetRTSPPWD(id, code), d -> {
            d.rtspPassword = rtspPwd;
            d.rtspEntry = entry;
            each(cb -> cb.vRetSetRTSPPWD(id, 0));
        });
    }

    // ---- SD card and record files ----

    public static void formatSdCard(String id, String pwd, int type, int ip) {
        int msgId = INSTANCE.msgId();
        INSTANCE.command(id, pwd, true, (cb, code) -> cb.ACK_vRetSdFormat(msgId, code), d -> {
            int result;
            if (!d.sdCard) {
                result = 0x52;
            } else if (d.recording) {
                result = 0x67;
            } else {
                d.records.clear();
                d.sdFreeMB = d.sdTotalMB;
                d.sdError = false;
                result = 0x50;
            }
            each(cb -> cb.vRetSdFormat(result));
        });
    }

    /** the record files started within [start, end], newest first, at most 64 a page */
    public void getRecordFiles(String id, String pwd, Date start, Date end, int ip) {
        int msgId = msgId();
        command(id, pwd, false, (cb, code) -> cb.ACK_vRetGetRecordFileList(msgId, code), d -> {
            if (!d.sdCard) {
                each(cb -> cb.vRetGetRecordFiles(new String[0], (byte) 0, (byte) 0x52));
                return;
            }
            List<SimDevice.Record> found = new ArrayList<>();
            for (SimDevice.Record r : d.records) {
                long t = r.startMillis();
                if (t >= start.getTime() && t <= end.getTime()) {
                    found.add(r);
                }
            }
            Collections.sort(found, Comparator.comparingLong(SimDevice.Record::startMillis).reversed());
            String[] names = new String[Math.min(64, found.size())];
            for (int i = 0; i < names.length; i++) {
                names[i] = found.get(i).fileName();
            }
            byte option0 = (byte) (d.sdError ? 1 : 0);
            each(cb -> cb.vRetGetRecordFiles(names, option0, (byte) 0));
        });
    }

    /** the picture the device took at an alarm, written to localPath as an image file */
    public static void getAlarmImage(String id, String pwd, String remotePath, String localPath) {
        INSTANCE.commandNoAck(id, pwd, false, (cb, code) -> cb.vRetGetAllarmImage(num(id), localPath, code), d -> {
            int error = 0;
            try {
                int[] px = TestPicture.paint(640, 360, d.id, System.currentTimeMillis(), remotePath.hashCode(), d.pan, d.tilt);
                TestPicture.writeBmp(new File(localPath), px, 640, 360);
            } catch (Exception e) {
                Log.e(INSTANCE.TAG, "alarm image", e);
                error = 1;
            }
            int err = error;
            each(cb -> cb.vRetGetAllarmImage(num(id), localPath, err));
        });
    }

    // ---- AP mode and Wi-Fi ----

    /** the phone is on the camera's own hotspot: no password yet ("0") */
    public void sendApStart(String id, String pwd, int ip) {
        int msgId = msgId();
        SimDevices.post(() -> {
            SimDevice d = SimDevices.find(id);
            if (d != null && !d.apSupported) {
                each(cb -> cb.vRetDeviceNotSupport(id));
                return;
            }
            int code = d == null ? ACK_OFFLINE : ACK_OK;
            each(cb -> cb.ACK_vRetSetApStart(id, msgId, code));
            if (code == ACK_OK) {
                each(cb -> cb.vRetSetApStart(id, 0));
            }
        });
    }

    public static void connectDevice(String id, String pwd, int ip) {
        SimDevice d = SimDevices.find(id);
        Log.i(INSTANCE.TAG, "connectDevice " + id + (d == null ? ": no such device" : ""));
    }

    /**
     * an AP-mode camera gets the home Wi-Fi and joins it; answer option ([1]) 0 = taken. On its own
     * hotspot (ip, the camera's hotspot address, not 0) only phones that joined it reach it, so the
     * link needs no device password there.
     */
    public static void setStaWifi(String id, String pwd, String ssid, String wifiPwd, int ip) {
        int msgId = INSTANCE.msgId();
        SimDevices.post(() -> {
            SimDevice d = SimDevices.find(id);
            int code = ip != 0 && d != null && d.online && d.apSupported ? ACK_OK : auth(d, pwd, true);
            each(cb -> cb.ACK_vRetSetApStaWifiInfo(id, msgId, code));
            if (code != ACK_OK) {
                return;
            }
            synchronized (d) {
                d.wifiSsid = ssid;
                d.wifiPassword = wifiPwd;
                d.configMode = false;
            }
            each(cb -> cb.vRetSetApStaWifiInfo(id, new byte[]{0, 0}));
        });
    }

    // ---- live video and playback ----

    static Session current() {
        return INSTANCE.session;
    }

    /**
     * Calls a device: accepted (vAccept, then vConnectReady) when the password is the admin or
     * visitor one, or "0" with RTSP on; refused with vReject (0 password, 7 offline, 8 unknown id).
     */
    public static void call(String pwd, boolean isOutCall, int callType, String callId, String ipMark, String pushMsg,
                            int videoMode, String contactId, int subType, int videoW, int videoH, int fishPos, int ip) {
        INSTANCE.connect(callId, contactId, pwd, null, videoMode);
    }

    public void P2PCall(String pwd, boolean isOutCall, int callType, String callId, String ipMark, String pushMsg,
                        int videoMode, String contactId, int subType, int videoW, int videoH, int fishPos, int ip) {
        connect(callId, contactId, pwd, null, videoMode);
    }

    /** playback of one record file of the device's SD card; an unknown file is refused (13) */
    public void playbackConnect(String callId, String contactId, String pwd, String fileName, int index, int videoMode,
                                int subType, int videoW, int videoH, int fishPos, int ip) {
        connect(callId, contactId, pwd, fileName == null ? "" : fileName, videoMode);
    }

    private void connect(String callId, String contactId, String pwd, String fileName, int videoMode) {
        endSession();
        int sessionId = msgId();
        SimDevices.post(() -> {
            SimDevice d = SimDevices.byId(callId);
            if (d == null) {
                d = SimDevices.byId(contactId);
            }
            if (d == null) {
                d = SimDevices.byIp(callId);
            }
            int reject = -1;
            SimDevice.Record record = null;
            if (d == null) {
                reject = 8;
            } else if (!d.online) {
                reject = 7;
            } else if (!(d.isAdmin(pwd) || d.isVisitor(pwd) || ("0".equals(pwd) && d.rtspType != 0))) {
                reject = 0;
            } else if (fileName != null && (record = d.findRecord(fileName)) == null) {
                reject = 13;
            }
            if (reject >= 0) {
                int type = reject;
                each(cb -> cb.vReject(callId, type, 0, sessionId));
                return;
            }
            Session s = new Session(d, callId, fileName != null, videoMode);
            s.record = record;
            session = s;
            each(cb -> cb.vAccept(1, 1));
            each(P2PCallback::vConnectReady);
        });
    }

    private void endSession() {
        Session s = session;
        session = null;
        if (s != null) {
            if (s.ticker != null) {
                s.ticker.cancel(false);
            }
            MediaPlayer.getInstance().stopFrames();
            s.device.talking = false;
            stopRecordingFile();
        }
    }

    public void hangUp() {
        endSession();
    }

    public static void reject() {
        INSTANCE.endSession();
    }

    public void stopCall() {
        endSession();
    }

    public void disconnect() {
        endSession();
    }

    public void release() {
        endSession();
    }

    public void stopPlayback() {
        endSession();
    }

    public static void openAudio(int audio, int video) {
        Session s = INSTANCE.session;
        if (s != null) {
            s.audio = audio != 0;
        }
    }

    public void openAudioAndVideo(int audio, int video) {
        openAudio(audio, video);
    }

    public void P2PAudioCall(int audio, int video) {
        openAudio(audio, video);
    }

    /** playback: the stream starts (type 2); pano selects the panorama decoder */
    public static void startPlaying(int type, int pano) {
        Session s = INSTANCE.session;
        if (s != null) {
            s.paused = false;
        }
    }

    /** auto cruise: on (1) the camera sweeps left and right at the given speed */
    public void setCruiseMode(int on, int speed) {
        Session s = session;
        if (s != null) {
            synchronized (s.device) {
                s.device.cruise = on == 1 ? Math.max(1, speed) : 0;
            }
        }
    }

    /** video quality 7 HD (1280x720), 5 SD (640x360), 6 LD (320x180); answered with vRetPlaySize */
    public void setVideoMode(int mode) {
        Session s = session;
        if (s != null) {
            s.videoMode = mode;
            int w = MediaPlayer.width(mode), h = MediaPlayer.height(mode);
            SimDevices.post(() -> each(cb -> cb.vRetPlaySize(w, h, false)));
        }
    }

    /** the first frame was shown: the display callbacks, and for playback the position clock */
    void displayStarted(int width, int height) {
        Session s = session;
        if (s == null) {
            return;
        }
        SimDevice d = s.device;
        int viewers = 1;
        int[] vars = {d.recording ? 1 : 0, d.sdCard ? 1 : 0, 0, 1};
        SimDevices.post(() -> each(cb -> {
            cb.vRetPostFromeNative(10, 0, 0, 0, "");
            cb.vRetPlaySize(width, height, false);
            cb.vRetPlayNumber(viewers, vars);
        }));
        if (s.playback && s.ticker == null) {
            SimDevices.post(() -> each(cb -> cb.vRetPlayBackStatus(2)));
            s.ticker = TIMER.scheduleAtFixedRate(() -> tick(s), 1, 1, TimeUnit.SECONDS);
        }
    }

    private void tick(Session s) {
        if (s != session || s.paused || s.record == null) {
            return;
        }
        int max = s.record.secs;
        s.pos = Math.min(max, s.pos + s.speed);
        int pos = s.pos;
        SimDevices.post(() -> each(cb -> cb.vRetPlayBackPos(max, pos)));
        if (pos >= max) {
            s.paused = true;
            SimDevices.post(() -> each(cb -> cb.vRetPlayBackStatus(0)));
        }
    }

    private void playbackState(boolean pause) {
        Session s = session;
        if (s != null && s.playback) {
            s.paused = pause;
            SimDevices.post(() -> each(cb -> cb.vRetPlayBackStatus(pause ? 1 : 2)));
        }
    }

    public void pausePlayBack() {
        playbackState(true);
    }

    public void startPlayBack() {
        playbackState(false);
    }

    /** jumps to second pos of the file */
    public void jump(int pos) {
        Session s = session;
        if (s != null && s.playback && s.record != null) {
            s.pos = Math.max(0, Math.min(s.record.secs, pos));
            int max = s.record.secs, now = s.pos;
            SimDevices.post(() -> each(cb -> cb.vRetPlayBackPos(max, now)));
        }
    }

    /** fast play (4x): the device answers state 16, and 18 when it is back to normal speed */
    public void fastPlay() {
        Session s = session;
        if (s != null && s.playback) {
            s.speed = 4;
            s.paused = false;
            SimDevices.post(() -> each(cb -> cb.vRetPlayBackStatus(16)));
        }
    }

    public void fastPlayCancel() {
        Session s = session;
        if (s != null && s.playback && s.speed != 1) {
            s.speed = 1;
            SimDevices.post(() -> each(cb -> cb.vRetPlayBackStatus(18)));
        }
    }

    /** switches the playback to the record file fileName (the caller names the neighbour it wants); false when the card has no such file */
    private boolean step(String fileName) {
        Session s = session;
        if (s == null || !s.playback || fileName == null) {
            return false;
        }
        SimDevice.Record r;
        synchronized (s.device) {
            r = s.device.findRecord(fileName);
        }
        if (r == null) {
            return false;
        }
        s.record = r;
        s.pos = 0;
        s.speed = 1;
        s.paused = false;
        int max = r.secs;
        SimDevices.post(() -> each(cb -> {
            cb.vRetPlayBackStatus(2);
            cb.vRetPlayBackPos(max, 0);
        }));
        return true;
    }

    public boolean previous(String fileName) {
        return step(fileName);
    }

    public boolean next(String fileName) {
        return step(fileName);
    }

    // ---- recording the stream on the phone ----

    /**
     * Records the live stream into path: a header "P2PSIMV1" and per frame its time stamp, size
     * and number. False when no video is running or the file cannot be written.
     */
    public static boolean startRecord(String path) {
        return INSTANCE.startRecordingFile(path);
    }

    public boolean startRecording(String path) {
        return startRecordingFile(path);
    }

    private synchronized boolean startRecordingFile(String path) {
        if (session == null || path == null || !MediaPlayer.getInstance().isRunning()) {
            return false;
        }
        try {
            File f = new File(path);
            if (f.getAbsoluteFile().getParentFile() != null) {
                f.getAbsoluteFile().getParentFile().mkdirs();
            }
            recorder = new DataOutputStream(new FileOutputStream(f));
            recorder.writeBytes("P2PSIMV1");
            recordedFrames = 0;
            recordPath = path;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "record " + path, e);
            recorder = null;
            return false;
        }
    }

    /** called by MediaPlayer for every frame */
    synchronized void frameShown(long pts, int w, int h, long frameNo) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.writeLong(pts);
            recorder.writeInt(w);
            recorder.writeInt(h);
            recorder.writeLong(frameNo);
            recordedFrames++;
        } catch (Exception e) {
            Log.e(TAG, "record " + recordPath, e);
        }
    }

    /** ends the recording: the number of frames written, 0 when nothing was recorded */
    private synchronized int stopRecordingFile() {
        if (recorder == null) {
            return 0;
        }
        int frames = recordedFrames;
        try {
            recorder.close();
        } catch (Exception e) {
            frames = 0;
        }
        recorder = null;
        if (frames == 0 && recordPath != null) {
            new File(recordPath).delete();
        }
        return frames;
    }

    public static int stopRecord() {
        return INSTANCE.stopRecordingFile();
    }

    public int stopRecording() {
        return stopRecordingFile();
    }

    /** the screens ask this when the user stops recording: it ends the recording like stopRecord */
    public int getRecordState() {
        return stopRecordingFile();
    }
}
