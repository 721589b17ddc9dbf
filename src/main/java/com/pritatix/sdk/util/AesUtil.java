/*
 * Wraps SocketHelper's A, B, C and D routines, with a percent-style escape layer for twelve
 * characters. aesEncrypt runs A and then transStr. aesDecrypt undoes the escapes in the same order
 * as deTransStr, then runs B. encrypt and decrypt call C and D with no escaping. The four wrappers
 * catch exceptions and return an empty string instead.
 */
package com.pritatix.sdk.util;

import android.text.TextUtils;

import com.pritatix.sdk.SocketHelper;

public class AesUtil {

    /**
     * replaceAll takes a regex, hence the escaped +, [, ^, {, | and }. Example: "a+b#c" becomes
     * "a%2Bb%23c". A null input throws NullPointerException. % itself is left alone, so a source
     * that already holds "%2B" does not come back unchanged through deTransStr.
     */
    public static String transStr(String srcStr) {
        return srcStr.replaceAll("\\+", "%2B").replaceAll("#", "%23")
                .replaceAll("<", "%3C").replaceAll(">", "%3E").
                        replaceAll("\\[", "%5B").replaceAll("]", "%5D")
                .replaceAll("\\^", "%5E").replaceAll("`", "%60").
                        replaceAll("\\{", "%7B").replaceAll("\\|", "%7C")
                .replaceAll("\\}", "%7D").replaceAll("\\\"", "%22");
    }

    /**
     * In a replacement string a backslash quotes the next character, so "\\+" inserts a plain +
     * and "\\\"" inserts a plain double quote.
     */
    public static String deTransStr(String destStr) {
        return destStr.replaceAll("%2B", "\\+").replaceAll("%23", "#").
                replaceAll("%3C", "<").replaceAll("%3E", ">").
                replaceAll("%5B", "\\[").replaceAll("%5D", "]").
                replaceAll("%5E", "\\^").replaceAll("%60", "`").
                replaceAll("%7B", "\\{").replaceAll("%7C", "\\|").
                replaceAll("%7D", "\\}").replaceAll("%22", "\\\"");
    }

    /**
     * A null argument throws inside the try and yields "".
     */
    public static String aesDecrypt(String encryptData) {
        String decryptData = "";
        try {
            encryptData = encryptData.replaceAll("%2B", "\\+");
            encryptData = encryptData.replaceAll("%23", "#");
            encryptData = encryptData.replaceAll("%3C", "<");
            encryptData = encryptData.replaceAll("%3E", ">");
            encryptData = encryptData.replaceAll("%5B", "\\[");
            encryptData = encryptData.replaceAll("%5D", "]");
            encryptData = encryptData.replaceAll("%5E", "\\^");
            encryptData = encryptData.replaceAll("%60", "`");
            encryptData = encryptData.replaceAll("%7B", "\\{");
            encryptData = encryptData.replaceAll("%7C", "\\|");
            encryptData = encryptData.replaceAll("%7D", "\\}");
            encryptData = encryptData.replaceAll("%22", "\\\"");
            decryptData = SocketHelper.B(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptData;
    }

    public static String aesEncrypt(String plainText) {
        try {
            // Empty or null input returns "" without calling A.
            if(TextUtils.isEmpty(plainText)){
                return "";
            }

            String encryptText = SocketHelper.A(plainText);
            encryptText = transStr(encryptText);
            return encryptText;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decrypt(String cipherText) {
        String plainText = "";
        try {
            plainText = SocketHelper.D(cipherText);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }

    public static String encrypt(String plainText) {
        try {
            if(TextUtils.isEmpty(plainText)){
                return "";
            }

            String encryptText = SocketHelper.C(plainText);
            return encryptText;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
