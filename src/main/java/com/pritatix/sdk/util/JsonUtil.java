package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** Gson instances that read whole numbers in untyped values as Long, so they print "0", not "0.0". */
public class JsonUtil {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    // Leaves '=', '<', '>', '&' and '\'' as they are instead of writing them as \u003d etc.
    private static final Gson GSON_NO_CODE = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();

    public static Gson getInstance() {
        return GSON;
    }

    public static Gson getInstanceNoCode() {
        return GSON_NO_CODE;
    }

    /** @return the JSON object as a map, or null on bad input */
    public static Map<String, Object> fromJson(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
