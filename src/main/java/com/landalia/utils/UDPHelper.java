package com.landalia.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Listens on a UDP port (9988) for the packet a device sends to the LAN once it has joined the
 * Wi-Fi, and hands it to the callback handler: what 2 with the device in the message data,
 * what 1 when the port cannot be opened.
 * <p>
 * Packet (ints little-endian): int 0 = 1 (joined), int 16 device id, int 20 type, int 24 flag
 * (0: no password set yet), int 28 initial password (0: none), int 80 sub type, int 68 customer
 * id (used when bit 0 of int 12 is set), bytes 60-65 the MAC. The address is the sender's.
 * Message data: contactId, frag, ip, ipFlag (last number of ip), type, subType, customId,
 * initPwd, mac.
 */
public class UDPHelper {
    public static final int HANDLER_MESSAGE_BIND_ERROR = 1;
    public static final int HANDLER_MESSAGE_RECEIVE_MSG = 2;
    private static final int CMD_JOINED = 1;
    private static final int MIN_LENGTH = 84;

    private final Context context;
    private final int port;
    private Handler handler;
    private volatile boolean listening;
    private DatagramSocket socket;
    private WifiManager.MulticastLock lock;

    public UDPHelper(Context context, int port) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.port = port;
    }

    public void setCallBack(Handler handler) {
        this.handler = handler;
    }

    public synchronized void StartListen() {
        if (listening) {
            return;
        }
        listening = true;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            lock = wifi.createMulticastLock("UDPHelper");
            lock.acquire();
        }
        new Thread("UDPHelper-" + port) {
            @Override
            public void run() {
                listen();
            }
        }.start();
    }

    public synchronized void StopListen() {
        listening = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        lock = null;
    }

    private void listen() {
        DatagramSocket s = null;
        try {
            s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(port));
        } catch (SocketException e) {
            if (s != null) {
                s.close();
            }
            StopListen();
            send(HANDLER_MESSAGE_BIND_ERROR, null);
            return;
        }
        synchronized (this) {
            if (!listening) {
                s.close();
                return;
            }
            socket = s;
        }
        byte[] buffer = new byte[1024];
        while (listening) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                break;
            }
            Bundle data = parse(packet);
            if (data != null) {
                send(HANDLER_MESSAGE_RECEIVE_MSG, data);
            }
        }
    }

    private static Bundle parse(DatagramPacket packet) {
        byte[] d = packet.getData();
        if (packet.getLength() < MIN_LENGTH || Utils.bytesToInt(d, 0) != CMD_JOINED) {
            return null;
        }
        String ip = packet.getAddress().getHostAddress();
        Bundle bundle = new Bundle();
        bundle.putString("contactId", String.valueOf(Utils.bytesToInt(d, 16)));
        bundle.putString("frag", String.valueOf(Utils.bytesToInt(d, 24)));
        bundle.putString("ip", ip);
        bundle.putString("ipFlag", ip.substring(ip.lastIndexOf('.') + 1));
        bundle.putInt("type", Utils.bytesToInt(d, 20));
        bundle.putInt("subType", Utils.bytesToInt(d, 80));
        bundle.putInt("customId", (Utils.bytesToInt(d, 12) & 0x1) != 0 ? Utils.bytesToInt(d, 68) : 0);
        bundle.putString("initPwd", String.valueOf(Utils.bytesToInt(d, 28)));
        StringBuilder mac = new StringBuilder();
        for (int i = 60; i < 66; i++) {
            mac.append(String.format("%02x", d[i] & 0xFF));
        }
        bundle.putString("mac", mac.toString());
        return bundle;
    }

    private void send(int what, Bundle data) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        Message msg = h.obtainMessage(what);
        if (data != null) {
            msg.setData(data);
        }
        h.sendMessage(msg);
    }
}
