// Stand-in for the AppsFlyer attribution SDK: keeps the key, the listener and the events here and answers through the listeners; sends nothing.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    public boolean debugLog, started;
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    /** No attribution source is reachable, so the install reads as organic. */
    public void start(Context context) {
        started = true;
        // Conversion data is delivered at once on the calling thread and holds only af_status,
        // while the SDK delivers it later and asynchronously from its servers.
        if (conversionListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            conversionListener.onConversionDataSuccess(data);
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (!started) {
            if (listener != null) {
                listener.onError(1, "not started");
            }
            return;
        }
        events.add(new AbstractMap.SimpleEntry<>(eventName, eventValues));
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
