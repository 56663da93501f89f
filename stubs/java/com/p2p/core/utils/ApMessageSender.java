/* Stand-in for the camera P2P SDK's AP-mode message sender (not served): as ApDataSender, for the
   cameras the AP list finds (ByteUtils.packWifiInfo packets). */
package com.p2p.core.utils;

import android.content.Context;

public class ApMessageSender extends ApDataSender {
    private static ApMessageSender instance;

    private ApMessageSender(Context context) {
        super(context);
    }

    public static synchronized ApMessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new ApMessageSender(context);
        }
        return instance;
    }
}
