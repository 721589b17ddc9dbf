/*
 * Holds the shared log tag passed with the SDK's log calls.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {
    public static final String TAG = "com.pritatix.sdk";
}
