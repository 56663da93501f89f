/* Stand-in for the camera P2P SDK's AP-mode link (not served): the phone on a camera's own hotspot
   sends it the home Wi-Fi packet (ByteUtils.packApWifiMsg / packWifiInfo) once a second until the
   camera answers. Instead of UDP the packet goes to the simulated camera (com.p2p.core.sim):
   a camera waiting for Wi-Fi (configMode) takes the packet's device password as its admin
   password (P2PClient.encryptPassword), joins the network (SimDevices.joinWifi), announces itself on
   the LAN (SimDevices.announceOnLan) and answers 100;
   one without AP support answers 255; an unknown id or a packet for another id gets no answer,
   and after 5 unanswered sends handler is asked to rejoin the hotspot (what 10). The answer
   goes to handler as a message with data "result" and "deviceId". */
package com.p2p.core.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.p2p.core.P2PClient;
import com.p2p.core.sim.SimDevice;
import com.p2p.core.sim.SimDevices;

import java.nio.charset.StandardCharsets;

public class ApWifiHelper {
    public static final int MSG_RESULT = 1;
    public static final int MSG_RECONNECT_AP = 10;
    public static final int RESULT_OK = 0;
    public static final int RESULT_JOINING = 100;
    public static final int RESULT_NOT_SUPPORT = 255;
    private static final int RECONNECT_AFTER = 5;
    private static final int MAX_SENDS = 60;

    private static ApWifiHelper instance;
    /** gets the camera's answer and the rejoin request */
    public Handler handler;
    private volatile Thread worker;

    private ApWifiHelper() {
    }

    public static synchronized ApWifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ApWifiHelper();
        }
        return instance;
    }

    /** starts sending data to the camera deviceId (ends an earlier send) */
    synchronized void send(final byte[] data, final String deviceId) {
        stop();
        worker = new Thread("ApWifiHelper") {
            @Override
            public void run() {
                sendLoop(this, data, deviceId);
            }
        };
        worker.start();
    }

    private void sendLoop(Thread self, byte[] data, String deviceId) {
        int answer = -1;
        for (int i = 1; i <= MAX_SENDS && worker == self; i++) {
            if (answer < 0) {
                answer = camera(data, deviceId);
            }
            Handler h = handler;
            if (answer >= 0 && h != null) {
                Message msg = h.obtainMessage(MSG_RESULT);
                Bundle b = new Bundle();
                b.putInt("result", answer);
                b.putString("deviceId", deviceId);
                msg.setData(b);
                h.sendMessage(msg);
                return;
            }
            if (answer < 0 && i == RECONNECT_AFTER && h != null) {
                h.sendEmptyMessage(MSG_RECONNECT_AP);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** stops sending */
    public synchronized void stop() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** stops sending and forgets the handler */
    public synchronized void reset() {
        stop();
        handler = null;
    }

    /** the camera on its hotspot reads the packet; -1: no answer */
    private static int camera(byte[] data, String deviceId) {
        SimDevice d = SimDevices.byId(deviceId);
        String[] f = parse(data);
        if (d == null || f == null || !d.id.equals(f[0])) {
            return -1;
        }
        if (!d.apSupported) {
            return RESULT_NOT_SUPPORT;
        }
        synchronized (d) {
            if (!d.configMode || f[1].isEmpty()) {
                return RESULT_OK;
            }
            d.password = P2PClient.encryptPassword(f[3]);
            d.initialized = true;
        }
        for (SimDevice joined : SimDevices.joinWifi(d.id, f[1], f[2])) {
            SimDevices.announceOnLan(joined);
        }
        return RESULT_JOINING;
    }

    /** device id, SSID, Wi-Fi password, device password; null when it is no Wi-Fi packet */
    private static String[] parse(byte[] data) {
        try {
            int cmd = ByteUtils.bytesToInt(data, 0);
            if (cmd != ByteUtils.CMD_AP_WIFI_MSG && cmd != ByteUtils.CMD_WIFI_INFO) {
                return null;
            }
            String[] f = new String[4];
            int pos = 4;
            for (int i = 0; i < f.length; i++) {
                if (i == 3) {
                    pos++; // the Wi-Fi type byte
                }
                int len = data[pos++] & 0xff;
                f[i] = new String(data, pos, len, StandardCharsets.UTF_8);
                pos += len;
            }
            return f;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
