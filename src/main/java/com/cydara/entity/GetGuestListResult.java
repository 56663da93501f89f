/*
 * Holds a device's guest list with two counters, and lets the caller keep list and counters in
 * step locally after a guest is deleted. The nested bean holds one guest, with its status read as
 * a number.
 */
package com.cydara.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备的访客列表
 */
public class GetGuestListResult extends HttpResult {
    private int GuestCount;
    private int CanShareCount;
    private List<GuestListBean> GuestList;

    public int getGuestCount() {
        return GuestCount;
    }

    public int getCanShareCount() {
        return CanShareCount;
    }

    public List<GuestListBean> getGuestList() {
        // Never returns null: a missing list becomes an empty one stored in the field, so items
        // added to the returned list stay in it.
        if (GuestList == null) {
            GuestList = new ArrayList<>();
        }
        return GuestList;
    }

    /**
     * 删除访客后更新列表和计数，按访客ID匹配（传入的可能是序列化后的副本）
     */
    public void removeGuest(GuestListBean guest) {
        // A null argument, or a list that was never loaded, leaves the list and both counters
        // unchanged.
        if (guest == null || GuestList == null) {
            return;
        }
        for (int i = 0; i < GuestList.size(); i++) {
            // Entries with a null GuestID never match, and only the first match is removed, so a
            // duplicated ID needs one call per copy.
            if (GuestList.get(i).getGuestID() != null && GuestList.get(i).getGuestID().equals(guest.getGuestID())) {
                GuestList.remove(i);
                // Counters move together, for example GuestCount 3 and CanShareCount 2 become 2
                // and 3.
                GuestCount--;
                CanShareCount++;
                return;
            }
        }
    }

    public static class GuestListBean implements Serializable {
        private String GuestID;
        private String Name;
        private String Permission;
        private String Status;

        public String getGuestID() {
            return GuestID;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getPermission() {
            return Permission;
        }

        public void setPermission(String permission) {
            Permission = permission;
        }

        /**
         * Null or non-numeric text such as an empty string throws NumberFormatException and yields
         * 0, so 0 also covers an unreadable status.
         */
        public int getStatus() {
            try {
                return Integer.parseInt(Status);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public void setStatus(String status) {
            Status = status;
        }
    }
}
