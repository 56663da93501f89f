/*
 * A mutable holder for a device's reported settings. The NPC fields autoRecord, areaState and
 * enviroment are set together through setNPCSetting, which the three-argument constructor also
 * calls, while feature flags are set or read one at a time.
 */
package com.landalia.entity;

import java.io.Serializable;

/**
 * Settings a device reported about itself (NPC settings and supported features).
 */
public class ContactConfig implements Serializable {
    private int autoRecord;
    /**
     * The arrays are assigned, not copied, so later changes the caller makes to them show through
     * here.
     */
    private int[] areaState;
    private int[] enviroment;
    private int supportWhiteLight;
    private int support433Doorbell;

    public ContactConfig() {
    }

    public ContactConfig(int autoRecord, int[] areaState, int[] enviroment) {
        setNPCSetting(autoRecord, areaState, enviroment);
    }

    public void setNPCSetting(int autoRecord, int[] areaState, int[] enviroment) {
        this.autoRecord = autoRecord;
        this.areaState = areaState;
        this.enviroment = enviroment;
    }

    public void setSupportWhiteLight(int supportWhiteLight) {
        this.supportWhiteLight = supportWhiteLight;
    }

    public int getSupport433Doorbell() {
        return support433Doorbell;
    }

}
