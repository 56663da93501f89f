package com.landalia.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one UDP packet to a device on the LAN.
 */
public class UDPClient {

    public static void send(byte[] data, int port, String ip) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
        } finally {
            socket.close();
        }
    }
}
