/*
 * Stores and reads typed values in private SharedPreferences files, by default the file named by
 * FILE_NAME. put picks the editor method from the value's runtime type, and get returns whatever
 * getAll holds for the key. A Boolean, Integer, Long or Float therefore comes back with the type
 * it was put with.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String FILE_NAME = "pritatix_sdk_share_data";

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, FILE_NAME, key, defaultValue);
    }

    /** @return the stored value (String, Boolean, Integer, ...) or defaultValue if there is none */
    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        // getAll avoids choosing a typed getter, so the caller must cast the returned Object
        // itself.
        Object value = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as text; for example a Double 1.5 becomes the string "1.5",
            // and get later returns a String rather than a Double.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
