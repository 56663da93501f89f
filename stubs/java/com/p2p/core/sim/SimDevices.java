/* Stand-in for the cameras reachable over the P2P network (not served): the devices listed in a JSON
   file (stubs/data/devices.json, or the file the system property "p2p.devices" names), one SimDevice
   per id, plus the single "callback thread" on which every device answer reaches the listeners.
   File format: {"devices":[{"id":"7700001","password":"123456", ...SimDevice fields...}]}. */
package com.p2p.core.sim;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.p2p.core.P2PClient;
import com.p2p.core.callback.P2PCallback;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SimDevices {
    public static final String PROPERTY = "p2p.devices";
    public static final String DEFAULT_FILE = "stubs/data/devices.json";
    private static final String TAG = "SimDevices";

    private static final Map<String, SimDevice> devices = new LinkedHashMap<>();
    private static boolean loaded;
    private static final ExecutorService callbackThread = newThread();
    private static final List<P2PCallback> callbacks = new CopyOnWriteArrayList<>();
    private static volatile String userId = "";
    /** UDP port the phone listens on for devices that came onto the LAN */
    public static final int LAN_PORT = 9988;
    private static final int LAN_ANNOUNCES = 20;
    /** bumped when the devices are cleared or reloaded: ends earlier announcements */
    private static volatile int generation;
    private static final ScheduledExecutorService lanThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sim-lan");
        t.setDaemon(true);
        return t;
    });

    /** one delivery to a listener */
    public interface Call {
        void on(P2PCallback cb);
    }

    private SimDevices() {
    }

    private static ExecutorService newThread() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "p2p-callback");
            t.setDaemon(true);
            return t;
        });
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        File f = new File(System.getProperty(PROPERTY, DEFAULT_FILE));
        if (!f.isFile()) {
            Log.w(TAG, "no devices file " + f.getAbsolutePath());
            return;
        }
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(r);
            JsonArray list = root.isJsonArray() ? root.getAsJsonArray()
                    : ((JsonObject) root).getAsJsonArray("devices");
            Gson gson = new Gson();
            for (JsonElement e : list) {
                add(gson.fromJson(e, SimDevice.class));
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + f, e);
        }
    }

    /** adds or replaces a device */
    public static synchronized void add(SimDevice d) {
        loaded = true;
        devices.put(d.id, d);
    }

    public static synchronized void clear() {
        generation++;
        dropDeferred();
        loaded = true;
        devices.clear();
    }

    /** reads the devices file again (after the property changed) */
    public static synchronized void reload() {
        generation++;
        dropDeferred();
        devices.clear();
        loaded = false;
        ensureLoaded();
    }

    public static synchronized List<SimDevice> all() {
        ensureLoaded();
        return new ArrayList<>(devices.values());
    }

    /**
     * The device an id on the link means: its own id, or on the LAN the last part of its IP
     * address (what the app sends for a device it reaches by IP).
     */
    public static synchronized SimDevice find(String id) {
        SimDevice d = byId(id);
        return d != null ? d : byIp(id);
    }

    public static synchronized SimDevice byId(String id) {
        ensureLoaded();
        return id == null ? null : devices.get(id);
    }

    public static synchronized SimDevice byIp(String lastPart) {
        ensureLoaded();
        for (SimDevice c : devices.values()) {
            if (c.ip != null && !c.ip.isEmpty() && c.ip.substring(c.ip.lastIndexOf('.') + 1).equals(lastPart)) {
                return c;
            }
        }
        return null;
    }

    /** the listeners the answers go to (replacing earlier ones) */
    public static void setCallbacks(P2PCallback... list) {
        callbacks.clear();
        for (P2PCallback cb : list) {
            if (cb != null) {
                callbacks.add(cb);
            }
        }
    }

    /** delivers to every listener; call on the callback thread */
    public static void each(Call c) {
        for (P2PCallback cb : callbacks) {
            try {
                c.on(cb);
            } catch (Throwable t) {
                Log.e(TAG, "listener failed", t);
            }
        }
    }

    /** the account logged into the P2P network */
    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * The device raises an alarm (alarmType as the SDK numbers them, e.g. 1 external, 2 motion,
     * 13 doorbell call): accounts it has bound get vAllarmingWitghTime with the picture path.
     * False when the device is offline or this account is not bound.
     */
    public static boolean alarm(String id, int alarmType) {
        SimDevice d = find(id);
        if (d == null || !d.online || !d.bindAlarmIds.contains(userId)) {
            return false;
        }
        int time = (int) (System.currentTimeMillis() / 1000);
        String picture = "/rom/alarm/" + d.id + "_" + time + ".jpg";
        int sd = d.sdCard ? 1 : 0;
        post(() -> each(cb -> cb.vAllarmingWitghTime(d.id, time, 0, sd, alarmType, sd, picture, "", "", "", 1)));
        return true;
    }

    /**
     * A visitor presses the doorbell: bound accounts get the device's call, the custom command
     * "anerfa:call" (vRetCustomCmd). False when the device is offline or this account is not bound.
     */
    public static boolean doorbell(String id) {
        SimDevice d = find(id);
        if (d == null || !d.online || !d.bindAlarmIds.contains(userId)) {
            return false;
        }
        byte[] data = "anerfa:call".getBytes(StandardCharsets.UTF_8);
        int num = Integer.parseInt(d.id);
        post(() -> each(cb -> cb.vRetCustomCmd(num, data.length, data)));
        return true;
    }

    /** numbers of the P2P server's messages to the account */
    private static long messageId = 1000;

    private static synchronized long nextMessageId() {
        return ++messageId;
    }

    /**
     * The P2P server's message centre sends the logged-in account a notice (vRetSystemMsgNotify,
     * 0x1005); showOption "1" asks the app for a popup, "2" for a notification. Returns the
     * message id, or -1 when no account is logged in.
     */
    public static long systemNotice(String title, String summary, String content, String showOption) {
        if (userId.isEmpty()) {
            return -1;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("topicVersion", "1");
        m.put("showOption", showOption);
        m.put("optOption", "0");
        m.put("pageIndex", "0");
        m.put("url", "");
        m.put("topicType", "1");
        m.put("title", title);
        m.put("summary", summary);
        m.put("content", content);
        byte[] data = new JSONObject(m).toString().getBytes(StandardCharsets.UTF_8);
        long id = nextMessageId();
        post(() -> each(cb -> cb.vRetSystemMsgNotify(id, 0x1005, data, data.length)));
        return id;
    }

    /**
     * Another account shares a device with the logged-in one: the P2P server sends the
     * invitation (vRetAuthManageMsgNotify, cmd 0xC9) with the owner's name, the text and the
     * invite code. Returns the message id, or -1 when no account is logged in.
     */
    public static long shareInvite(String masterName, String msg, String inviteCode) {
        if (userId.isEmpty()) {
            return -1;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cmd", 0xC9);
        m.put("masterName", masterName);
        m.put("msg", msg);
        m.put("InviteCode", inviteCode);
        byte[] data = new JSONObject(m).toString().getBytes(StandardCharsets.UTF_8);
        long id = nextMessageId();
        post(() -> each(cb -> cb.vRetAuthManageMsgNotify(id, (byte) 0, data, data.length)));
        return id;
    }

    /**
     * The P2P server sees this phone's account log in on another phone: this phone gets
     * vRetLoginAnother. False when that account is not the one logged in here.
     */
    public static boolean loginElsewhere(String accountId) {
        if (userId.isEmpty() || !userId.equals(accountId)) {
            return false;
        }
        int id = Integer.parseInt(accountId);
        post(() -> each(cb -> cb.vRetLoginAnother(id)));
        return true;
    }

    /**
     * runs an answer on the callback thread, in the order the commands came. A command the UI
     * (main thread) sends is answered only after the UI's current step (e.g. the onCreate that
     * sent it and then registers its receivers) is over, as over a real link.
     */
    public static void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized (deferred) {
                deferred.add(r);
            }
            new Handler(Looper.getMainLooper()).post(SimDevices::flush);
            return;
        }
        execute(r);
    }

    private static final List<Runnable> deferred = new ArrayList<>();

    /** commands of the UI not yet on their way are lost with the devices they went to */
    private static void dropDeferred() {
        synchronized (deferred) {
            deferred.clear();
        }
    }

    private static void flush() {
        synchronized (deferred) {
            for (Runnable r : deferred) {
                execute(r);
            }
            deferred.clear();
        }
    }

    private static void execute(Runnable r) {
        callbackThread.execute(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                Log.e(TAG, "callback failed", t);
            }
        });
    }

    /** waits until every answer posted so far has been delivered (for tests) */
    public static void awaitCallbacks() {
        final Object done = new Object();
        final boolean[] ran = {false};
        flush();
        execute(() -> {
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Wi-Fi credentials sent to cameras waiting for them (smart-link, sound wave, AP mode): each
     * such device (only deviceId if given) stores them, joins the network and comes online.
     * Returns the devices that joined.
     */
    public static synchronized List<SimDevice> joinWifi(String deviceId, String ssid, String pwd) {
        ensureLoaded();
        List<SimDevice> joined = new ArrayList<>();
        if (ssid == null || ssid.isEmpty()) {
            return joined;
        }
        for (SimDevice d : devices.values()) {
            if (d.configMode && (deviceId == null || deviceId.isEmpty() || d.id.equals(deviceId))) {
                d.wifiSsid = ssid;
                d.wifiPassword = pwd == null ? "" : pwd;
                d.configMode = false;
                d.online = true;
                joined.add(d);
            }
        }
        return joined;
    }

    /**
     * Wi-Fi credentials sent by a Wi-Fi configuration SDK (sound wave, smart-link): the cameras
     * waiting for them join, and each announces itself over the P2P server with the "network
     * configured" message (vRetAuthManageMsgNotify, cmd 0x67 -> RET_CONFIG_NETWORK_SUCCESS). Its
     * InitPwd is the admin password of an unbound camera ("0" when it has none), as hex of the
     * 4-byte int, low byte first, through P2PClient.decrypt with a zero key.
     */
    public static List<SimDevice> wifiCredentials(String deviceId, String ssid, String pwd) {
        List<SimDevice> joined = joinWifi(deviceId, ssid, pwd);
        for (SimDevice d : joined) {
            post(() -> {
                try {
                    int v;
                    synchronized (d) {
                        v = d.initialized && !d.bound ? Integer.parseInt(d.password) : 0;
                    }
                    byte[] raw = P2PClient.decrypt(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)},
                            new byte[8]);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : raw) {
                        hex.append(String.format(Locale.US, "%02X", b & 0xFF));
                    }
                    JSONObject json = new JSONObject();
                    json.put("cmd", 0x67);
                    json.put("SessionID", d.id);
                    json.put("DeviceID", d.id);
                    json.put("InitPwd", hex.toString());
                    json.put("DeviceType", String.valueOf(d.type));
                    json.put("DeviceSubType", String.valueOf(d.subType));
                    json.put("isBind", d.bound ? "1" : "0");
                    byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
                    long msgId = System.currentTimeMillis();
                    each(cb -> cb.vRetAuthManageMsgNotify(msgId, (byte) 0, data, data.length));
                } catch (Exception e) {
                    Log.e(TAG, "network configured message of " + d.id, e);
                }
            });
        }
        return joined;
    }

    /**
     * A cable is plugged into a camera: it is on the LAN and online, and announces itself there.
     * Null for an unknown id.
     */
    public static synchronized SimDevice plugCable(String id) {
        SimDevice d = byId(id);
        if (d != null) {
            d.configMode = false;
            d.online = true;
            d.netType = 0;
            announceOnLan(d);
        }
        return d;
    }

    /**
     * The device, now on the LAN, tells the phone so: the UDP packet of a device that joined
     * (com.landalia.utils.UDPHelper reads it) to port 9988 of the loopback address, which stands for
     * the LAN, once a second LAN_ANNOUNCES times or until the devices are cleared or reloaded. It
     * carries whether the device has an admin password yet and, while it has no owner, that password.
     */
    public static void announceOnLan(SimDevice d) {
        final int gen = generation;
        for (int i = 0; i < LAN_ANNOUNCES; i++) {
            lanThread.schedule(() -> {
                if (gen != generation) {
                    return;
                }
                byte[] p = new byte[84];
                synchronized (d) {
                    putInt(p, 0, 1);
                    putInt(p, 16, Integer.parseInt(d.id));
                    putInt(p, 20, d.type);
                    putInt(p, 24, d.initialized ? 1 : 0);
                    putInt(p, 28, d.initialized && !d.bound ? Integer.parseInt(d.password) : 0);
                    putInt(p, 80, d.subType);
                }
                p[60] = 0x02;   // MAC 02:00 followed by the id: locally administered
                putInt(p, 62, Integer.parseInt(d.id));
                try (DatagramSocket s = new DatagramSocket()) {
                    s.send(new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), LAN_PORT));
                } catch (Exception e) {
                    Log.w(TAG, "LAN announcement of " + d.id, e);
                }
            }, i * 1000L, TimeUnit.MILLISECONDS);
        }
    }

    private static void putInt(byte[] p, int at, int v) {
        for (int i = 0; i < 4; i++) {
            p[at + i] = (byte) (v >> (8 * i));
        }
    }
}
