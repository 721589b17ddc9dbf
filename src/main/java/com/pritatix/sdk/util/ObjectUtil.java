/*
 * Turns objects into JSON through the shared JsonUtil Gson, or into URL-encoded form bodies. A
 * bean is first flattened into a name-to-value map by reflecting over its class chain, and that
 * map is then encoded by map2HttpParams.
 */
package com.pritatix.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectUtil {

    public static String getObjectToJsonString(Object obj) {
        return JsonUtil.getInstance().toJson(obj);
    }

    public static String toJson(Map map) {
        return JsonUtil.getInstance().toJson(map);
    }

    /** The bean's non-null instance fields (its own and inherited) as a form body "a=1&b=2". */
    public static String obj2HttpParams(Object obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // The walk starts at the concrete class, so a subclass field shadows a same-named
                // superclass field, and the later one is skipped; synthetic fields, such as an
                // inner class's outer reference, are left out.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || map.containsKey(f.getName())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    // Null fields are omitted entirely rather than sent as "null"; a bean with
                    // a=1, b=null and c="x y" gives "a=1&c=x+y".
                    if (v != null) map.put(f.getName(), v);
                } catch (Exception ignored) {
                }
            }
        }
        return map2HttpParams(map);
    }

    /** The map as a UTF-8 form-encoded body "a=1&b=2". */
    public static String map2HttpParams(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // URLEncoder writes spaces as '+' and escapes '&' and '='; a null map value
                // becomes the text "null" through String.valueOf, and the pair order follows the
                // map's iteration order.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
