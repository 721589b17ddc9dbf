// Stand-in for Firebase Analytics: events are kept here (events), nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();
    public static final List<Map.Entry<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Map.Entry<String, Bundle>>());

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    /**
     * Names and params are stored unchecked; Firebase rejects events with invalid names.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new AbstractMap.SimpleEntry<>(name, params));
    }
}
