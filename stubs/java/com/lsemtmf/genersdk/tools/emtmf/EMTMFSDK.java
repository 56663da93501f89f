/* Stand-in for the sound-wave Wi-Fi configuration SDK (not served): instead of playing the SSID
   and password as sound, sendWifiSet hands them to the simulated cameras waiting for Wi-Fi
   (com.p2p.core.sim.SimDevices); the listener hears didSetWifiResult(1, ssid) when one took them,
   and didEndOfPlay when the sound (PLAY_MS long) would have ended. */
package com.lsemtmf.genersdk.tools.emtmf;

import android.content.Context;

import com.p2p.core.sim.SimDevices;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EMTMFSDK {
    public static final long PLAY_MS = 5000;
    private static EMTMFSDK instance;
    private static final ScheduledExecutorService PLAYER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "emtmf-sound");
        t.setDaemon(true);
        return t;
    });

    private EMTMFSDKListener listener;
    private ScheduledFuture<?> playing;

    public static synchronized EMTMFSDK getInstance(Context context) {
        if (instance == null) {
            instance = new EMTMFSDK();
        }
        return instance;
    }

    public void setListener(EMTMFSDKListener listener) {
        this.listener = listener;
    }

    public synchronized void sendWifiSet(Context context, String ssid, String password) {
        stopSend();
        boolean taken = !SimDevices.wifiCredentials(null, ssid, password).isEmpty();
        EMTMFSDKListener l = listener;
        if (l != null && taken) {
            l.didSetWifiResult(1, ssid);
        }
        playing = PLAYER.schedule(() -> {
            EMTMFSDKListener end = listener;
            if (end != null) {
                end.didEndOfPlay();
            }
        }, PLAY_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopSend() {
        if (playing != null) {
            playing.cancel(false);
            playing = null;
        }
    }

    public synchronized void exitEMTFSDK(Context context) {
        stopSend();
        listener = null;
    }
}
