/* Stand-in for the account server's Relationship/* endpoints (not served): device lists per account,
   owner binding with its lock and guest key, shares and visitors. Part of AccountServer. */
package com.valtatro.server;

import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;
import com.valtatro.server.AccountServer.Guard;
import com.valtatro.server.AccountServer.Req;
import com.valtatro.server.AccountServer.Route;
import com.valtatro.server.ServerState.Account;
import com.valtatro.server.ServerState.Binding;
import com.valtatro.server.ServerState.Device;
import com.valtatro.server.ServerState.Guest;
import com.valtatro.server.ServerState.Invite;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.valtatro.server.AccountServer.*;

final class DeviceApi {
    static final long LOCK_MS = 10 * 60 * 1000L;
    static final int OWNER_PERMISSION = 271;
    static final int RECEIVE_ALARM_BIT = 1 << 8;
    static final long INVITE_TTL_MS = 24 * 60 * 60 * 1000L;

    private final ServerState state;

    private DeviceApi(ServerState state) {
        this.state = state;
    }

    static void install(Map<String, Route> routes, ServerState state) {
        DeviceApi d = new DeviceApi(state);
        put(routes, "Relationship/LoadDeviceInfo.ashx", d::load);
        put(routes, "Relationship/AddDevice.ashx", d::addOrModify);
        put(routes, "Relationship/ModifyDevice.ashx", d::addOrModify);
        put(routes, "Relationship/DeleteDevice.ashx", d::delete);
        put(routes, "Relationship/LockDeviceBindOwner.ashx", d::lock);
        put(routes, "Relationship/BindOwner.ashx", d::bindOwner);
        put(routes, "Relationship/SwitchOwner.ashx", d::switchOwner);
        put(routes, "Relationship/cacheNetwork.ashx", r -> {
            if (r.get("DeviceID").isEmpty()) return result(BAD_PARAM);
            state.binding(r.get("DeviceID")).wifiInfo = r.get("WifiInfo");
            return result(OK);
        });
        put(routes, "Relationship/GetGuestList.ashx", d::guestList);
        put(routes, "Relationship/GetShareLink.ashx", d::shareLink);
        put(routes, "Relationship/GetGuestInfo.ashx", d::guestInfo);
        put(routes, "Relationship/GetSharedDevInfo.ashx", d::sharedDevInfo);
        put(routes, "Relationship/DeleteGuestInfo.ashx", d::deleteGuest);
        put(routes, "Relationship/ModifyPermission.ashx", d::modifyPermission);
        put(routes, "Relationship/ModifyGuestRemarkname.ashx", d::modifyGuestRemarkName);
        put(routes, "Relationship/CancelReceivePush.ashx", d::cancelReceivePush);
    }

    private static void put(Map<String, Route> routes, String path, AccountServer.Handler h) {
        routes.put(path.toLowerCase(), new Route(Guard.SESSION, h));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static long num(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Map<String, Object> flag(Account a) {
        Map<String, Object> m = result(OK);
        m.put("LastUpgradeFlag", String.valueOf(a.upgradeFlag));
        return m;
    }

    private static int presentCount(Account a) {
        int n = 0;
        for (Device d : a.devices.values()) if ("1".equals(d.dropFlag)) n++;
        return n;
    }

    /** Puts a device into an account's list (present), bumping the account's upgrade flag. */
    private Device putDevice(Account a, String id, String permission, String modifyTime, String remark) {
        Device d = a.devices.get(id);
        if (d == null) {
            d = new Device();
            d.id = id;
            d.remark = remark;
            a.devices.put(id, d);
        }
        d.permission = permission;
        d.modifyTime = modifyTime.isEmpty() ? now() : modifyTime;
        d.dropFlag = "1";
        a.upgradeFlag++;
        return d;
    }

    private void dropDevice(Account a, String id) {
        Device d = a.devices.get(id);
        if (d != null) {
            d.dropFlag = "0";
            d.modifyTime = now();
            a.upgradeFlag++;
        }
    }

    /** Upload format: flag|modifyTime|version|groupID|deviceID|permission|secretKey|remarkName, joined by ",". */
    private static List<Device> parseUpload(String info) {
        List<Device> out = new ArrayList<>();
        for (String rec : info.split(",")) {
            String[] f = rec.split("\\|", 8);
            if (f.length < 5 || f[4].isEmpty()) continue;
            Device d = new Device();
            d.modifyTime = f[1].isEmpty() || "null".equals(f[1]) ? now() : f[1];
            d.version = f[2];
            d.groupId = f[3];
            d.id = f[4];
            if (f.length > 5) d.permission = f[5];
            if (f.length > 6) d.secretKey = f[6];
            d.remark = f.length > 7 ? f[7] : d.id;
            out.add(d);
        }
        return out;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // LoadDeviceInfo: StartDeviceID, Count, LastUpgradeFlag, UpgList
    private Map<String, Object> load(Req r) {
        Account a = r.account;
        String start = r.get("StartDeviceID").isEmpty() ? "0" : r.get("StartDeviceID");
        int count = r.get("Count").isEmpty() ? 200 : Integer.parseInt(r.get("Count"));
        if ("0".equals(start) && String.valueOf(a.upgradeFlag).equals(r.get("LastUpgradeFlag"))) {
            Map<String, Object> m = result(DEVICES_UNCHANGED);
            m.put("LastUpgradeFlag", String.valueOf(a.upgradeFlag));
            return m;
        }
        List<Device> list = new ArrayList<>(a.devices.values());
        list.sort(Comparator.comparingLong((Device d) -> num(d.id)).thenComparing(d -> d.id));
        long startNo = num(start);
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Device d : list) {
            if (num(d.id) <= startNo || n >= count) continue;
            if (n++ > 0) sb.append(',');
            sb.append(d.modifyTime).append('|').append(d.version).append('|').append(d.groupId).append('|')
                    .append(d.id).append('|').append(d.permission).append('|').append(d.secretKey).append('|')
                    .append(enc(d.remark)).append('|').append(d.dropFlag);
        }
        Map<String, Object> m = flag(a);
        m.put("ResponeCount", String.valueOf(n));
        m.put("DeviceInfo", sb.toString());
        StringBuilder upg = new StringBuilder();
        for (Device d : list) {
            SimDevice cam = SimDevices.find(d.id);   // the version the camera reports to the cloud
            if ("1".equals(d.dropFlag) && cam != null && olderThan(cam.firmware, cam.upgFirmware)) {
                upg.append(upg.length() > 0 ? "," : "").append(d.id);
            }
        }
        m.put("RetUpgCheckList", upg.toString());
        return m;
    }

    /** true when dotted version a is older than b, the newest firmware known for the device ("" none) */
    static boolean olderThan(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < y.length; i++) {
            long p = i < x.length ? num(x[i]) : -1, q = num(y[i]);
            if (p != q) return p < q;
        }
        return false;
    }

    // AddDevice / ModifyDevice: DeviceInfo (upload format)
    private Map<String, Object> addOrModify(Req r) {
        List<Device> devices = parseUpload(r.get("DeviceInfo"));
        if (devices.isEmpty()) return result(BAD_PARAM);
        Account a = r.account;
        for (Device up : devices) {
            Binding b = state.bindings.get(up.id);
            Guest g = b == null ? null : b.guest(a.id);
            // a visitor keeps the permission its owner gave it
            String permission = g != null ? String.valueOf(g.permission) : up.permission;
            if (a.devices.get(up.id) == null && presentCount(a) >= state.maxDevices) return result(DEVICE_LIMIT);
            Device d = putDevice(a, up.id, permission, up.modifyTime, up.remark);
            d.version = up.version;
            d.groupId = up.groupId;
            d.secretKey = up.secretKey;
            d.remark = up.remark;
        }
        return flag(a);
    }

    // DeleteDevice: DeviceID, ModifyTime
    private Map<String, Object> delete(Req r) {
        Account a = r.account;
        String id = r.get("DeviceID");
        dropDevice(a, id);
        Device d = a.devices.get(id);
        if (d != null && num(r.get("ModifyTime")) > 0) d.modifyTime = r.get("ModifyTime");
        Binding b = state.bindings.get(id);
        if (b != null && b.guest(a.id) != null) b.guests.remove(b.guest(a.id));   // a visitor leaves
        return flag(a);
    }

    /** The error for a caller that may not bind: bound by or locked by somebody else. */
    private Map<String, Object> bindRefusal(Binding b, Account a) {
        if (b.ownerId != null && !b.ownerId.equals(a.id)) {
            Map<String, Object> m = result(BOUND_BY_OTHER);
            Account owner = state.accounts.get(b.ownerId);
            m.put("Account", owner != null ? owner.display() : b.ownerId);
            return m;
        }
        if (b.lockedBy != null && !b.lockedBy.equals(a.id) && System.currentTimeMillis() < b.lockedUntil) {
            return result(LOCKED_BY_OTHER);
        }
        return null;
    }

    // LockDeviceBindOwner: DeviceID
    private Map<String, Object> lock(Req r) {
        String id = r.get("DeviceID");
        if (id.isEmpty()) return result(BAD_PARAM);
        Account a = r.account;
        Binding b = state.binding(id);
        Map<String, Object> refusal = bindRefusal(b, a);
        if (refusal != null) return refusal;
        b.lockedBy = a.id;
        b.lockedUntil = System.currentTimeMillis() + LOCK_MS;
        Map<String, Object> m = result(OK);
        m.put("DeviceID", id);
        m.put("GuestKey", a.id.equals(b.ownerId) ? b.guestKey : "");
        m.put("SecretKey", "0");
        m.put("Account", a.display());
        m.put("config", "");
        return m;
    }

    private static String deviceIdOf(Req r) {
        if (!r.get("DeviceID").isEmpty()) return r.get("DeviceID");
        List<Device> up = parseUpload(r.get("DeviceInfo"));
        return up.isEmpty() ? "" : up.get(0).id;
    }

    // BindOwner: DeviceID, GuestKey, DeviceInfo, CustomID, Mac, ReqID, Option
    private Map<String, Object> bindOwner(Req r) {
        String id = deviceIdOf(r);
        if (id.isEmpty()) return result(BAD_PARAM);
        Account a = r.account;
        Binding b = state.binding(id);
        Map<String, Object> refusal = bindRefusal(b, a);
        if (refusal != null) return refusal;
        if (a.devices.get(id) == null && presentCount(a) >= state.maxDevices) return result(DEVICE_LIMIT);
        b.ownerId = a.id;
        b.guestKey = r.get("GuestKey");
        b.customId = r.get("CustomID");
        b.mac = r.get("Mac");
        b.lockedBy = null;
        List<Device> up = parseUpload(r.get("DeviceInfo"));
        Device info = up.isEmpty() ? null : up.get(0);
        Device d = putDevice(a, id, info != null && !info.permission.isEmpty() ? info.permission : String.valueOf(OWNER_PERMISSION),
                info != null ? info.modifyTime : "", info != null ? info.remark : id);
        if (info != null) {
            d.version = info.version;
            d.groupId = info.groupId;
            d.remark = info.remark;
        }
        System.out.println("[AccountServer] device " + id + " bound to " + a.id);
        Map<String, Object> m = flag(a);
        m.put("isPackage", b.isPackage);
        m.put("Account", a.display());
        return m;
    }

    // SwitchOwner: the owner replaces the device's guest key (same keys as BindOwner)
    private Map<String, Object> switchOwner(Req r) {
        String id = deviceIdOf(r);
        if (id.isEmpty()) return result(BAD_PARAM);
        Binding b = state.binding(id);
        Map<String, Object> refusal = bindRefusal(b, r.account);
        if (refusal != null) return refusal;
        b.ownerId = r.account.id;
        b.guestKey = r.get("GuestKey");
        if (!r.get("CustomID").isEmpty()) b.customId = r.get("CustomID");
        if (!r.get("Mac").isEmpty()) b.mac = r.get("Mac");
        // the owner's record takes the new password (secret key) and permission the app uploads
        List<Device> up = parseUpload(r.get("DeviceInfo"));
        if (!up.isEmpty()) {
            Device info = up.get(0);
            Device d = putDevice(r.account, id, info.permission, info.modifyTime, info.remark);
            d.secretKey = info.secretKey;
        }
        return result(OK);
    }

    private Binding owned(Req r) {
        Binding b = state.bindings.get(r.get("DeviceID"));
        return b != null && r.account.id.equals(b.ownerId) ? b : null;
    }

    // GetGuestList: DeviceID (owner only)
    private Map<String, Object> guestList(Req r) {
        Binding b = owned(r);
        if (b == null) return result(NOT_OWNER);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Guest g : b.guests) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("GuestID", g.guestId);
            m.put("Name", g.name);
            m.put("Permission", String.valueOf(g.permission));
            m.put("Status", String.valueOf(g.status));
            list.add(m);
            g.status = 2;
        }
        Map<String, Object> m = result(OK);
        m.put("GuestCount", b.guests.size());
        m.put("CanShareCount", Math.max(0, state.maxGuests - b.guests.size()));
        m.put("GuestList", list);
        return m;
    }

    // GetShareLink: DeviceID, Permission, FixedPermission [, GuestID, GuestRemark, AppendMsg]
    private Map<String, Object> shareLink(Req r) {
        Binding b = owned(r);
        if (b == null) return result(NOT_OWNER);
        if (b.guests.size() >= state.maxGuests) return result(GUEST_LIMIT);
        Invite inv = newInvite(state, b, r.account, r.get("Permission"), r.get("FixedPermission"), r.get("GuestID"));
        if (!inv.guestId.isEmpty()) {
            inv.message = r.get("AppendMsg");
            inv.guestRemark = r.get("GuestRemark");
            System.out.println("[AccountServer] share of " + b.deviceId + " to " + inv.guestId + ": invite code "
                    + inv.code + " " + inv.message);
        }
        Map<String, Object> m = result(OK);
        m.put("ShareLink", link(r.base, inv, r.account));
        m.put("InviteCode", inv.code);
        return m;
    }

    /** A one-use invite code of the owner's device, valid for INVITE_TTL_MS. */
    static Invite newInvite(ServerState state, Binding b, Account owner, String permission, String fixed, String guestId) {
        Invite inv = new Invite();
        do {
            inv.code = state.randomDigits(10);
        } while (state.invites.containsKey(inv.code));
        inv.deviceId = b.deviceId;
        inv.ownerId = owner.id;
        inv.permission = String.valueOf(visitorPermission(permission));
        inv.fixed = fixed;
        inv.guestId = guestId;
        inv.expiresAt = System.currentTimeMillis() + INVITE_TTL_MS;
        state.invites.put(inv.code, inv);
        return inv;
    }

    static String link(String base, Invite inv, Account owner) {
        String name = owner.nickName.isEmpty() ? owner.display() : owner.nickName;
        return base + "share?InviteCode=" + inv.code + "&DeviceID=" + enc(inv.deviceId)
                + "&ShareID=" + enc(owner.id) + "&Name=" + enc(name);
    }

    /**
     * The owner sets bits 3 to 8; bits 0 to 2 are fixed for a visitor: permission management on,
     * not the owner, may watch. No valid number gives the default 61.
     */
    static int visitorPermission(String permission) {
        try {
            return (Integer.parseInt(permission) & ~0x7) | 0x5;
        } catch (NumberFormatException e) {
            return 61;
        }
    }

    private Account findByAccount(String account) {
        for (Account a : state.accounts.values()) {
            if (a.id.equals(account) || a.email.equalsIgnoreCase(account) || (!a.phone.isEmpty()
                    && (a.phone.equals(account) || ("+" + a.countryCode + "-" + a.phone).equals(account)
                    || (a.countryCode + "-" + a.phone).equals(account)))) {
                return a;
            }
        }
        return null;
    }

    // GetGuestInfo: DeviceID, GuestAccount
    private Map<String, Object> guestInfo(Req r) {
        Account g = findByAccount(r.get("GuestAccount"));
        if (g == null) return result(NO_ACCOUNT);
        Binding b = state.bindings.get(r.get("DeviceID"));
        if (b != null && g.id.equals(b.ownerId)) return result(IS_OWNER);
        if (b != null && b.guest(g.id) != null) return result(ALREADY_GUEST);
        Map<String, Object> m = result(OK);
        m.put("UserID", g.id);
        m.put("RemarkName", g.nickName.isEmpty() ? g.display() : g.nickName);
        return m;
    }

    // GetSharedDevInfo: InviteCode, ModifyTime
    private Map<String, Object> sharedDevInfo(Req r) {
        Invite inv = state.invites.get(r.get("InviteCode"));
        Account a = r.account;
        if (inv == null || inv.used || System.currentTimeMillis() > inv.expiresAt
                || (!inv.guestId.isEmpty() && !inv.guestId.equals(a.id))) return result(INVITE_INVALID);
        Binding b = state.binding(inv.deviceId);
        if (!inv.ownerId.equals(b.ownerId)) return result(INVITE_INVALID);   // the device changed owner since
        if (a.id.equals(b.ownerId)) return result(IS_OWNER);
        Guest g = b.guest(a.id);
        if (g == null && b.guests.size() >= state.maxGuests) return result(GUEST_LIMIT);
        Device mine = a.devices.get(inv.deviceId);
        if ((mine == null || !"1".equals(mine.dropFlag)) && presentCount(a) >= state.maxDevices) return result(DEVICE_LIMIT);
        int permission = Integer.parseInt(inv.permission);
        if (g == null) {
            g = new Guest();
            g.guestId = a.id;
            b.guests.add(g);
        }
        g.name = !inv.guestRemark.isEmpty() ? inv.guestRemark : a.nickName.isEmpty() ? a.display() : a.nickName;
        g.permission = permission;
        g.status = 1;
        Account owner = state.accounts.get(b.ownerId);
        Device ownerDevice = owner == null ? null : owner.devices.get(inv.deviceId);
        String remark = ownerDevice != null && !ownerDevice.remark.isEmpty() ? ownerDevice.remark : inv.deviceId;
        putDevice(a, inv.deviceId, String.valueOf(permission), num(r.get("ModifyTime")) > 0 ? r.get("ModifyTime") : "", remark);
        inv.used = true;
        Map<String, Object> m = result(OK);
        m.put("DeviceID", inv.deviceId);
        m.put("GuestKey", b.guestKey);
        m.put("Permission", String.valueOf(permission));
        m.put("DeviceRemarkName", remark);
        return m;
    }

    /** The owner, or the visitor itself, may change a visitor; null when the caller may not. */
    private Binding guestDevice(Req r) {
        Binding b = state.bindings.get(r.get("DeviceID"));
        if (b == null) return null;
        String caller = r.account.id;
        return caller.equals(b.ownerId) || caller.equals(r.get("GuestID")) ? b : null;
    }

    // DeleteGuestInfo: DeviceID, GuestID
    private Map<String, Object> deleteGuest(Req r) {
        Binding b = guestDevice(r);
        if (b == null) return result(NOT_OWNER);
        Guest g = b.guest(r.get("GuestID"));
        if (g != null) {
            b.guests.remove(g);
            Account guest = state.accounts.get(g.guestId);
            if (guest != null) dropDevice(guest, b.deviceId);
        }
        return result(OK);
    }

    private void setGuestPermission(Binding b, Guest g, int permission) {
        g.permission = permission;
        Account guest = state.accounts.get(g.guestId);
        Device d = guest == null ? null : guest.devices.get(b.deviceId);
        if (d != null) {
            d.permission = String.valueOf(permission);
            d.modifyTime = now();
            guest.upgradeFlag++;
        }
    }

    // ModifyPermission: DeviceID, GuestID, Permission (owner only; for himself only his push bit)
    private Map<String, Object> modifyPermission(Req r) {
        Binding b = owned(r);
        if (b == null) return result(NOT_OWNER);
        Guest g = b.guest(r.get("GuestID"));
        Device own = r.account.id.equals(r.get("GuestID")) ? r.account.devices.get(b.deviceId) : null;
        if (g == null && own == null) return result(NO_ACCOUNT);
        int permission;
        try {
            permission = Integer.parseInt(r.get("Permission"));
        } catch (NumberFormatException e) {
            return result(BAD_PARAM);
        }
        if (own == null) {
            setGuestPermission(b, g, visitorPermission(r.get("Permission")));
            return result(OK);
        }
        boolean push = (permission & RECEIVE_ALARM_BIT) != 0;
        own.permission = String.valueOf((num(own.permission) & ~RECEIVE_ALARM_BIT) | (push ? RECEIVE_ALARM_BIT : 0));
        own.modifyTime = now();
        r.account.upgradeFlag++;
        // the cloud tells the camera (its stand-in in this JVM) whom to push its alarms to
        SimDevice cam = SimDevices.find(b.deviceId);
        if (cam != null) {
            synchronized (cam) {
                cam.bindAlarmIds.remove(r.account.id);
                if (push) cam.bindAlarmIds.add(r.account.id);
            }
        }
        return result(OK);
    }

    // ModifyGuestRemarkname: DeviceID, GuestID, RemarkName (the owner's name for the visitor)
    private Map<String, Object> modifyGuestRemarkName(Req r) {
        Binding b = owned(r);
        if (b == null) return result(NOT_OWNER);
        Guest g = b.guest(r.get("GuestID"));
        if (g == null) return result(NO_ACCOUNT);
        if (r.get("RemarkName").isEmpty()) return result(BAD_PARAM);
        g.name = r.get("RemarkName");
        return result(OK);
    }

    // CancelReceivePush: DeviceID (a visitor stops receiving the device's alarms)
    private Map<String, Object> cancelReceivePush(Req r) {
        Binding b = state.bindings.get(r.get("DeviceID"));
        Guest g = b == null ? null : b.guest(r.account.id);
        if (g != null) setGuestPermission(b, g, g.permission & ~RECEIVE_ALARM_BIT);
        return result(OK);
    }
}
