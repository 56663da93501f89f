/*
 * Holds one entry of a drop-down list: its display text, whether it is selected, an int type and
 * an optional device ID. Callers build it with one of two constructors and then read or change
 * each value through getters and setters.
 */
package com.landalia.entity;

public class DropDownItemBean {
    private String itemName ;
    /**
     * Selection is off by default, but both constructors overwrite it with their argument.
     */
    private boolean isSelected = false;
    /**
     * Stays -1 when the two-argument constructor is used, so -1 marks an item built without a
     * type.
     */
    private int type = -1;
    /**
     * Neither constructor sets this; it stays null until setDeviceId is called.
     */
    private String deviceId = null;

    public DropDownItemBean(String itemName, boolean isSelected) {
        this.itemName = itemName;
        this.isSelected = isSelected;
    }

    public DropDownItemBean(String itemName, boolean isSelected, int type) {
        this.itemName = itemName;
        this.isSelected = isSelected;
        this.type = type;
    }

    public String getItemName() {
        return itemName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "DropDownItemBean{" +
                "itemName='" + itemName + '\'' +
                ", isSelected=" + isSelected +
                ", type=" + type +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
