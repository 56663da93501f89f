/*
 * Stores preset-position names 0 to 4 for one device in a fixed array of COUNT slots.
 */
package com.landalia.data;

import java.io.Serializable;

/**
 * 设备的预置位名称(0-4)
 */
public class Prepoint implements Serializable {
    public static final int COUNT = 5;
    public int id;
    public String deviceId;
    public String[] names = new String[COUNT];

    public Prepoint() {
    }

    public Prepoint(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 未命名的预置位返回""
     */
    public String getName(int index) {
        // Out-of-range indexes and unset slots both return "", so this never returns null.
        if (index < 0 || index >= COUNT || names[index] == null) {
            return "";
        }
        return names[index];
    }

    public void setName(int index, String name) {
        // Out-of-range writes are dropped without notice; a stored null reads back as "".
        if (index >= 0 && index < COUNT) {
            names[index] = name;
        }
    }
}
