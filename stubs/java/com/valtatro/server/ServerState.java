/* Stand-in for the account/cloud server's storage (not served): the in-memory state of AccountServer,
   seeded from a JSON data file (stubs/data/account_server.json, or -Dvaltatro.server.data=<file>). */
package com.valtatro.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ServerState {
    static final String DEFAULT_DATA = "stubs/data/account_server.json";

    static final class Account {
        String id, email = "", countryCode = "", phone = "", pwd = "", nickName = "";
        final Set<String> seedPwdForms = new HashSet<>();   // a seeded password as typed, raw or MD5 hex
        boolean autoAllot;
        int upgradeFlag = 1;
        final Map<String, String> unions = new HashMap<>();           // "platform:unionId" -> unionId
        final Map<String, Device> devices = new LinkedHashMap<>();    // the account's device list
        final Set<String> deletedMsgs = new HashSet<>();
        final Map<String, String> push = new HashMap<>();

        boolean pwdMatches(String given) {
            return pwd.equals(given) || seedPwdForms.contains(given);
        }

        void setPwd(String given) {
            pwd = given;
            seedPwdForms.clear();
        }

        String display() {
            if (!email.isEmpty()) return email;
            if (!phone.isEmpty()) return "+" + countryCode + "-" + phone;
            return id;
        }
    }

    /** One record of an account's device list (the LoadDeviceInfo wire format). */
    static final class Device {
        String id, modifyTime = "0", version = "0", groupId = "0", permission = "0", secretKey = "0",
                remark = "", dropFlag = "1";
    }

    static final class Guest {
        String guestId, name;
        int permission, status = 1;   // status 1 = new to the owner, 2 = seen
    }

    /** Owner binding of a device, its guest key, lock and visitors. */
    static final class Binding {
        String deviceId, ownerId, guestKey = "", customId = "", mac = "", wifiInfo = "", lockedBy;
        long lockedUntil;
        int isPackage;   // 1: the camera comes with a cloud-storage package to activate
        final List<Guest> guests = new ArrayList<>();

        Guest guest(String userId) {
            for (Guest g : guests) if (g.guestId.equals(userId)) return g;
            return null;
        }
    }

    static final class Invite {
        String code, deviceId, ownerId, permission, fixed, guestId, message = "", guestRemark = "";
        long expiresAt;
        boolean used;
    }

    static final class Session {
        String userId, sessionId, sessionId2;
    }

    static final class Code {
        String code;
        long sentAt;
    }

    static final class Ticket {
        String userId, vkey, phoneKey;
        boolean verified;
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();            // SessionID -> session
    final Map<String, Code> codes = new HashMap<>();                   // "cc-phone" / email -> pending code
    final Map<String, String> lastCodes = new HashMap<>();             // any name of the target -> last code
    final Map<String, String> mails = new HashMap<>();                 // e-mail address -> the last reset mail
    final Map<String, Ticket> tickets = new HashMap<>();               // reset-by-phone tickets by ID
    final Map<String, Binding> bindings = new HashMap<>();
    final Map<String, Invite> invites = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    int nextUserNo = 600001;

    // seeded configuration and cloud-service data
    final List<Map<String, String>> countryCodes = new ArrayList<>();
    /** the newest app release: VersionNO (a.b.c.d, "" none), VerionMsg; File (data) names its package */
    final Map<String, Object> appUpdate = new LinkedHashMap<>();
    byte[] appPackage;
    String advertiseShow = "0";
    String coupon = "";
    int maxDevices = 100, maxGuests = 10;
    final Map<String, Map<String, String>> packages = new LinkedHashMap<>();   // device_id -> package
    final List<Map<String, String>> messages = new ArrayList<>();
    final List<Map<String, String>> clips = new ArrayList<>();
    final List<Map<String, String>> orders = new ArrayList<>();   // package orders; no payment ever reaches this server

    ServerState() {
        appUpdate.put("VersionNO", "");
        appUpdate.put("VerionMsg", "");
    }

    Account newAccount() {
        Account a = new Account();
        do {
            a.id = "0" + (nextUserNo++);
        } while (accounts.containsKey(a.id));
        accounts.put(a.id, a);
        return a;
    }

    Binding binding(String deviceId) {
        Binding b = bindings.get(deviceId);
        if (b == null) {
            b = new Binding();
            b.deviceId = deviceId;
            bindings.put(deviceId, b);
        }
        return b;
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** A positive int as a decimal string (the app parses these with Integer.parseInt). */
    String randomInt() {
        return String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
    }

    /** Reads the data file; a missing file leaves the state empty. */
    void load(String path) throws IOException {
        File f = new File(path);
        if (!f.isFile()) {
            System.out.println("[AccountServer] no data file at " + f.getAbsolutePath() + ", starting empty");
            return;
        }
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map<String, String> m : list(root, "countryCodes")) countryCodes.add(m);
        if (root.has("appUpdate")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("appUpdate").entrySet()) {
                JsonElement v = e.getValue();
                appUpdate.put(e.getKey(), v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsInt() : v.getAsString());
            }
            Object file = appUpdate.get("File");
            if (file != null && !file.toString().isEmpty()) {
                appPackage = Files.readAllBytes(new File(f.getParentFile(), file.toString()).toPath());
            }
        }
        advertiseShow = str(root, "advertiseShow", advertiseShow);
        coupon = str(root, "coupon", coupon);
        maxDevices = Integer.parseInt(str(root, "maxDevices", String.valueOf(maxDevices)));
        maxGuests = Integer.parseInt(str(root, "maxGuests", String.valueOf(maxGuests)));
        for (Map<String, String> m : list(root, "accounts")) {
            Account a = new Account();
            a.id = m.get("UserID");
            a.email = m.getOrDefault("Email", "").toLowerCase();
            a.countryCode = m.getOrDefault("CountryCode", "");
            a.phone = m.getOrDefault("PhoneNO", "");
            a.pwd = m.getOrDefault("Pwd", "");
            String md5 = md5(a.pwd);
            a.seedPwdForms.add(md5);
            a.seedPwdForms.add(md5.toUpperCase());
            a.nickName = m.getOrDefault("NickName", "");
            accounts.put(a.id, a);
        }
        for (Map<String, String> m : list(root, "devices")) {
            String id = m.get("DeviceID");
            String owner = m.get("Owner");
            Binding b = binding(id);
            b.ownerId = owner;
            b.guestKey = m.getOrDefault("GuestKey", "");
            b.isPackage = Integer.parseInt(m.getOrDefault("isPackage", "0"));
            Account a = accounts.get(owner);
            if (a != null) {
                Device d = new Device();
                d.id = id;
                d.permission = m.getOrDefault("Permission", "271");
                d.remark = m.getOrDefault("RemarkName", id);
                d.secretKey = m.getOrDefault("SecretKey", d.secretKey);
                d.modifyTime = String.valueOf(System.currentTimeMillis() / 1000);
                a.devices.put(id, d);
            }
            for (String gid : m.getOrDefault("Guests", "").split(",")) {   // visitors with the default permission 61
                Account ga = accounts.get(gid);
                if (ga == null) continue;
                Guest g = new Guest();
                g.guestId = gid;
                g.name = ga.nickName;
                g.permission = 61;
                b.guests.add(g);
                Device d = new Device();
                d.id = id;
                d.permission = "61";
                d.remark = m.getOrDefault("RemarkName", id);
                d.modifyTime = String.valueOf(System.currentTimeMillis() / 1000);
                ga.devices.put(id, d);
            }
        }
        JsonObject vas = root.has("vas") ? root.getAsJsonObject("vas") : new JsonObject();
        for (Map<String, String> m : list(vas, "packages")) packages.put(m.get("device_id"), m);
        messages.addAll(list(vas, "messages"));
        clips.addAll(list(vas, "clips"));
        System.out.println("[AccountServer] loaded " + f.getAbsolutePath() + ": " + accounts.size() + " accounts, "
                + bindings.size() + " devices, " + messages.size() + " cloud messages, " + clips.size() + " clips");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) ? o.get(key).getAsString() : def;
    }

    private static List<Map<String, String>> list(JsonObject o, String key) {
        List<Map<String, String>> out = new ArrayList<>();
        if (!o.has(key)) return out;
        JsonArray arr = o.getAsJsonArray(key);
        for (JsonElement e : arr) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                m.put(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
            }
            out.add(m);
        }
        return out;
    }
}
