/*
 * Signs a message with HmacSHA1 using the UTF-8 key. The 20-byte result becomes a 40-character
 * lowercase hex string, and any failure, including a null message or key, gives "".
 */
package com.pritatix.sdk.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSignUtil {

    /** HmacSHA1 of the UTF-8 message as lowercase hex; "" on error. */
    public static String HmacSHA1Encrypt(String message, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return MD5Util.toHex(mac.doFinal(message.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }
}
