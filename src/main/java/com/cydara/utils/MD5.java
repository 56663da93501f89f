/*
 * Hashes the UTF-8 bytes of a string with java.security.MessageDigest. A new digest is created on
 * each call, so instances share no state.
 */
package com.cydara.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为32位大写十六进制字符串
 */
public class MD5 {

    public String getMD5ofStr(String inbuf) {
        if (inbuf == null) {
            // null is hashed as the empty string, so null and "" give the same digest.
            inbuf = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(inbuf.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff and padding with %02X gives exactly two characters per byte,
                // so the 16 bytes become 32 characters with leading zeros kept.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
