/*
 * Hashes text with MD5, with getMd5 as an alias. It also hosts the package-private toHex that
 * ApkUtil and HmacSignUtil reuse, so a 16-byte digest becomes a 32-character string.
 */
package com.pritatix.sdk.util;

import java.security.MessageDigest;

/** MD5 of the UTF-8 text as lowercase hex; "" on error. */
public class MD5Util {

    public static String getMD5(String str) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMd5(String str) {
        return getMD5(str);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff" rather than a
            // negative value; %02x pads small values, so 10 prints as "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
