package com.pritatix.sdk.util;

import android.content.Context;

/** String values in a named SharedPreferences file. */
public class PreferencesUtil {

    public static void savePreferences(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** @return the value, or "" if there is none */
    public static String getPreferences(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void deletePreferences(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
