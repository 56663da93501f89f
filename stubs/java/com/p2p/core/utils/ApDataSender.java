/* Stand-in for the camera P2P SDK's AP-mode data sender (not served): hands the home Wi-Fi packet
   to ApWifiHelper, which delivers it to the simulated camera on its hotspot. */
package com.p2p.core.utils;

import android.content.Context;

public class ApDataSender {
    private static ApDataSender instance;
    protected final Context context;

    protected ApDataSender(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ApDataSender getInstance(Context context) {
        if (instance == null) {
            instance = new ApDataSender(context);
        }
        return instance;
    }

    /** ends an earlier send, so the next one starts afresh */
    public void prepare() {
        ApWifiHelper.getInstance(context).stop();
    }

    /** sends data to camera deviceId until it answers (to ApWifiHelper.handler) */
    public void send(byte[] data, String deviceId) {
        ApWifiHelper.getInstance(context).send(data, deviceId);
    }
}
