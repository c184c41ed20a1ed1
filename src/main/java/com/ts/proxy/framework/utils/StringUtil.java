/*
 * Hashes a string with MD5 and returns the digest as lowercase hex text.
 */
package com.ts.proxy.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits. Used for request signs and password
     * hashes.
     */
    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0–255, so -1 becomes "ff" and not
                // "ffffffff". %02x pads 0x0a to "0a", which keeps all 16 bytes at 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
