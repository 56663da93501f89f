package com.landalia.utils;

import android.text.TextUtils;

import com.cydara.entity.DeviceSync;
import com.landalia.data.Contact;
import com.landalia.global.NpcCommon;
import com.p2p.core.P2PClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversion between the local device list (Contact) and the server's device records
 * (DeviceSync), and the comparisons the sync makes between the two lists.
 * The record's secret key is the device's user password, encrypted for the signed-in user.
 */
public class DevicesOptionUtils {

    /** the server record of a local device; null when the device has no password to share */
    public static DeviceSync castContact2Device(Contact contact) {
        if (contact == null || TextUtils.isEmpty(contact.contactId)) {
            return null;
        }
        // without the plain password "0" shares none (castDevice2Contact keeps its own), never the encrypted one
        String password = TextUtils.isEmpty(contact.userPassword) && !TextUtils.isEmpty(contact.contactPassword)
                ? "0" : contact.userPassword;
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        String name = TextUtils.isEmpty(contact.contactName) ? contact.contactId : contact.contactName;
        DeviceSync device = new DeviceSync();
        device.setDeviceID(contact.contactId);
        // "|" and "," separate the fields and records of the upload
        device.setRemarkName(name.replace("|", "").replace(",", ""));
        device.setModifyTime(TextUtils.isEmpty(contact.getModifyTime()) ? "0" : contact.getModifyTime());
        device.setDropFlag(String.valueOf(contact.getDropFlag()));
        device.setPermission(String.valueOf(contact.getPermission()));
        device.setGroupID("0");
        device.setDeviceInfoVersion(versionToNumber(contact.cur_version));
        device.setSecretKey(P2PClient.encryptPassword(NpcCommon.mThreeNum, password));
        return device;
    }

    public static List<DeviceSync> castContacts2Devices(List<Contact> contacts) {
        List<DeviceSync> devices = new ArrayList<>();
        if (contacts == null) {
            return devices;
        }
        for (Contact contact : contacts) {
            DeviceSync device = castContact2Device(contact);
            if (device != null) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** copies a server record onto a local device */
    public static void castDevice2Contact(Contact contact, DeviceSync device) {
        contact.contactId = device.getDeviceID();
        contact.contactName = TextUtils.isEmpty(device.getRemarkName()) ? device.getDeviceID() : device.getRemarkName();
        contact.activeUser = NpcCommon.mThreeNum;
        contact.setModifyTime(device.getModifyTime());
        contact.setPermission(parseInt(device.getPermission(), contact.getPermission()));
        contact.setDropFlag(parseInt(device.getDropFlag(), contact.getDropFlag()));
        String userPassword = TextUtils.isEmpty(device.getSecretKey()) ? ""
                : P2PClient.decodeGuestKey(NpcCommon.mThreeNum, device.getSecretKey());
        if (!TextUtils.isEmpty(userPassword) && !"0".equals(userPassword)) {
            contact.userPassword = userPassword;
            contact.contactPassword = P2PClient.encryptPassword(userPassword);
        }
    }

    /** same id, name, time, permission, key and state */
    public static boolean compareDevice(DeviceSync a, DeviceSync b) {
        return TextUtils.equals(a.getDeviceID(), b.getDeviceID())
                && TextUtils.equals(a.getRemarkName(), b.getRemarkName())
                && TextUtils.equals(a.getModifyTime(), b.getModifyTime())
                && TextUtils.equals(a.getPermission(), b.getPermission())
                && TextUtils.equals(a.getSecretKey(), b.getSecretKey())
                && TextUtils.equals(a.getDropFlag(), b.getDropFlag());
    }

    /** local devices the server does not have (deleted ones are left out) */
    public static List<DeviceSync> getLocalDeviceAndNetNo(List<DeviceSync> local, List<DeviceSync> net) {
        List<DeviceSync> result = new ArrayList<>();
        for (DeviceSync device : local) {
            if (!"0".equals(device.getDropFlag()) && find(net, device.getDeviceID()) == null) {
                result.add(device);
            }
        }
        return result;
    }

    /** server devices the phone does not have */
    public static List<DeviceSync> getNetDeviceAndLocalNo(List<DeviceSync> net, List<DeviceSync> local) {
        List<DeviceSync> result = new ArrayList<>();
        for (DeviceSync device : net) {
            if (find(local, device.getDeviceID()) == null) {
                result.add(device);
            }
        }
        return result;
    }

    /** local devices the server also has, where the two records differ */
    public static List<DeviceSync> getLocalDeviceWhenIdSame(List<DeviceSync> local, List<DeviceSync> net) {
        List<DeviceSync> result = new ArrayList<>();
        for (DeviceSync device : local) {
            DeviceSync other = find(net, device.getDeviceID());
            if (other != null && !compareDevice(device, other)) {
                result.add(device);
            }
        }
        return result;
    }

    /** ids of the local devices, joined by "," */
    public static String getLocalUpgDeviceIDs(List<DeviceSync> devices) {
        StringBuilder sb = new StringBuilder();
        if (devices != null) {
            for (DeviceSync device : devices) {
                if ("0".equals(device.getDropFlag())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(device.getDeviceID());
            }
        }
        return sb.toString();
    }

    private static DeviceSync find(List<DeviceSync> devices, String id) {
        if (devices == null || id == null) {
            return null;
        }
        for (DeviceSync device : devices) {
            if (id.equals(device.getDeviceID())) {
                return device;
            }
        }
        return null;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    /** "a.b.c.d" as one number (a in the top byte); "1" when the version is not known */
    private static String versionToNumber(String version) {
        if (TextUtils.isEmpty(version)) {
            return "1";
        }
        try {
            String[] parts = version.split("\\.");
            long value = 0;
            for (int i = 0; i < 4; i++) {
                value = value << 8 | (Integer.parseInt(parts[i]) & 0xFF);
            }
            return String.valueOf((int) value);
        } catch (Exception e) {
            return "1";
        }
    }
}
