/* Stand-in for Realtek's SimpleConfig library (not served): rtk_sc_start hands the SSID and
   password to the simulated cameras waiting for Wi-Fi (com.p2p.core.sim.SimDevices) instead of
   sending them in multicast packets; the cameras that join are reported to TreadMsgHandler. */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;

import java.util.List;

public class SCLibrary {
    /** message what sent to TreadMsgHandler per camera that joined (obj = its id) */
    public static final int MSG_DEVICE_CONFIGURED = 1;
    public static int PacketSendTimeIntervalMs = 0;

    public Handler TreadMsgHandler;
    private Context context;
    /** a second start without reset is ignored */
    private boolean started;

    public void rtk_sc_init() {
        started = false;
    }

    public void WifiInit(Context context) {
        this.context = context;
    }

    public void rtk_sc_reset() {
        started = false;
    }

    public void rtk_sc_start(String ssid, String password, String pin, String custom, boolean isCipher,
                             boolean isSingle, int timeoutMs, int delayMs, byte mode, int sendCount,
                             int intervalMs, byte version, String extra, String extra2, String mac) {
        if (started) {
            return;
        }
        started = true;
        List<SimDevice> joined = SimDevices.wifiCredentials(null, ssid, password);
        Handler h = TreadMsgHandler;
        if (h != null) {
            for (SimDevice d : joined) {
                h.sendMessage(Message.obtain(h, MSG_DEVICE_CONFIGURED, d.id));
            }
        }
    }

    public void rtk_sc_stop() {
        started = false;
    }

    public void rtk_sc_exit() {
        started = false;
        TreadMsgHandler = null;
    }
}
