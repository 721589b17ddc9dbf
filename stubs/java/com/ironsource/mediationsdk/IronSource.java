// Stand-in for the ironSource ads SDK: a rewarded video is ready after init unless the host clears videoAvailable; events go to the listener set.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    /** Whether a rewarded video is ready to show; the host (or a test) clears it for none. */
    public static boolean videoAvailable = true;
    public static String appKey, userId, dynamicUserId;
    public static boolean initialized, paused, trackNetworkState;
    public static final Map<String, String> metaData = new HashMap<>();
    private static RewardedVideoListener sListener;

    public static String getAdvertiserId(Context context) {
        // Always empty here; the SDK returns the device's advertising id.
        return "";
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setDynamicUserId(String id) {
        dynamicUserId = id;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void init(Activity activity, String key) {
        appKey = key;
        initialized = true;
        if (sListener != null) {
            sListener.onRewardedVideoAvailabilityChanged(videoAvailable);
        }
    }

    public static void init(Activity activity, String key, InitializationListener listener) {
        init(activity, key);
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return initialized && videoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        if (sListener == null) {
            return;
        }
        if (!isRewardedVideoAvailable()) {
            sListener.onRewardedVideoAdShowFailed(new IronSourceError(1, "no video available"));
            return;
        }
        // The whole ad runs at once on the caller's thread with a fixed reward of one "reward";
        // the SDK plays a real ad and takes the reward from the placement's settings.
        Placement placement = new Placement(placementName, "reward", 1);
        sListener.onRewardedVideoAdOpened();
        sListener.onRewardedVideoAdStarted();
        sListener.onRewardedVideoAdEnded();
        sListener.onRewardedVideoAdRewarded(placement);
        sListener.onRewardedVideoAdClosed();
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }
}
