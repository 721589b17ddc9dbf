// Stand-in for the Adjust attribution SDK (v4 API): keeps the config, events and sessions here and answers through the config's listeners; sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static int sessions;
    public static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            return;
        }
        if (event.eventToken == null || event.eventToken.isEmpty()) {
            if (config.eventFailed != null) {
                config.eventFailed.onFinishedEventTrackingFailed(new AdjustEventFailure("empty event token"));
            }
            return;
        }
        events.add(event);
        if (config.eventSucceeded != null) {
            config.eventSucceeded.onFinishedEventTrackingSucceeded(new AdjustEventSuccess(event.eventToken));
        }
    }

    public static void onResume() {
        resumed = true;
        if (config != null) {
            // Each resume with a config counts as a new session here, while the real SDK starts
            // one only after a long enough pause.
            sessions++;
            if (config.sessionSucceeded != null) {
                config.sessionSucceeded.onFinishedSessionTrackingSucceeded(new AdjustSessionSuccess(sessions));
            }
        }
    }

    public static void onPause() {
        resumed = false;
    }
}
