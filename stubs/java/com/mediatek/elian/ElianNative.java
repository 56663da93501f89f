/* Stand-in for MediaTek's Elian smart-connection library (not served): instead of encoding the
   SSID and password into Wi-Fi packet lengths, it hands them to the simulated cameras waiting for
   Wi-Fi (com.p2p.core.sim.SimDevices), which join and announce themselves. */
package com.mediatek.elian;

import com.p2p.core.sim.SimDevices;

public class ElianNative {
    private boolean initialised;

    /** 0 on success */
    public int InitSmartConnection(String target, int sender, int version) {
        initialised = true;
        return 0;
    }

    /** 0 when sending started, -1 before InitSmartConnection */
    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        if (!initialised) {
            return -1;
        }
        SimDevices.wifiCredentials(null, ssid, password);
        return 0;
    }

    public int StopSmartConnection() {
        return initialised ? 0 : -1;
    }
}
