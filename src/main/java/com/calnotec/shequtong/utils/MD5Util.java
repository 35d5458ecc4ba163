/*
 * Hashes text as UTF-8 with MD5 and gives the digest as lower-case hex.
 */
package com.calnotec.shequtong.utils;

import java.security.MessageDigest;

/**
 * MD5
 */
public class MD5Util {

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 text.
     */
    public static String getMD5(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so byte -1 prints as "ff", always
                // two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            // A failure before the loop leaves sb empty, so "" is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
