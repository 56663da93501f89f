package com.landalia.utils;

/**
 * The command a "fisheye" (sensor protocol) acknowledgement answers: the low byte of its
 * message id.
 */
public class FishAckUtils {

    public static int getACKCmd(int msgId) {
        return msgId & 0xFF;
    }
}
