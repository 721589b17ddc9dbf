// Stand-in for the Adjust attribution SDK (v4 API): SDK settings and result listeners.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public final Context context;
    public final String appToken;
    public final String environment;
    public boolean sendInBackground;
    public LogLevel logLevel;
    OnEventTrackingSucceededListener eventSucceeded;
    OnEventTrackingFailedListener eventFailed;
    OnSessionTrackingSucceededListener sessionSucceeded;
    /**
     * Stored but never called, since no session fails in this stub; the real SDK calls it when
     * session tracking fails.
     */
    OnSessionTrackingFailedListener sessionFailed;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setSendInBackground(boolean send) {
        sendInBackground = send;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) {
        eventSucceeded = l;
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) {
        eventFailed = l;
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) {
        sessionSucceeded = l;
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) {
        sessionFailed = l;
    }
}
