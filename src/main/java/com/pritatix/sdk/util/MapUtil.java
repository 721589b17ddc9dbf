package com.pritatix.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import static com.pritatix.sdk.util.BaseUtil.logErrorMsg;
import static com.pritatix.sdk.util.ConstantUtil.TAG;

/**
 * Singleton held in a nested class, so the instance is created on first use by the JVM's
 * thread-safe class initialisation.
 */
public class MapUtil {

    private static class MapUtilHolder {
        private static final MapUtil INSTANCE = new MapUtil();
    }

    public static MapUtil getInstance() {
        return MapUtil.MapUtilHolder.INSTANCE;
    }

    private MapUtil() {

    }

    /**
     * Converts a map or a JSON string to a map.
     *
     * @param data the data
     * @return the map, or null if the data is null or of another type
     */
    public Map<String, Object> getMapParams(Object data) {
        try {
            if (data == null) {
                logErrorMsg(TAG, "data 不能为空！");
                return null;
            }
            Map<String, Object> dataMap;
            if (data instanceof String) {
                //注意，这里进入Map<String, Object>(Map)的时候，object类型的value值会转行成string类型，
                dataMap = jsonToHashMap(new JSONObject((String) data));
            } else if (data instanceof Map) {
                // The caller's own map is returned as is, not copied, so changes to it are seen by
                // both.
                Map<String, Object> dataObj = (Map<String, Object>) data;
                dataMap = dataObj;
            } else {
                logErrorMsg(TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return dataMap;
        } catch (Exception e) {
            // Malformed JSON ends here and gives null, the same as unsupported input.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Converts a JSONObject to a map with string values.
     *
     * @param json json object
     * @return map
     * @throws Exception
     */
    private Map<String, Object> jsonToHashMap(JSONObject json) throws Exception {
        // Only the top level is converted. A nested object or array is stored as its JSON text, so
        // callers parse it again.
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            Iterator<String> keyItor = json.keys();
            while (keyItor.hasNext()) {
                String key = String.valueOf(keyItor.next());
                data.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // On failure, the entries added so far are still returned.
            e.printStackTrace();
        }
        return data;
    }
}
