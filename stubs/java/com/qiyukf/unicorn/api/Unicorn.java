// Stand-in for the Qiyu customer-service SDK entry point: keeps what it is given; the service page is an activity intent.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.msg.OnPushMessageListener;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
    public static final String ACTION_SERVICE = "com.qiyukf.unicorn.OPEN_SERVICE";
    public static String appKey;
    public static YSFOptions options;
    public static UnicornImageLoader imageLoader;
    public static YSFUserInfo userInfo;
    public static boolean notificationShown;
    public static String language, area;
    public static final List<OnPushMessageListener> pushListeners = new ArrayList<>();
    public static final List<UnreadCountChangeListener> unreadListeners = new ArrayList<>();

    public static void init(Context context, String key, YSFOptions opts, UnicornImageLoader loader) {
        appKey = key;
        options = opts;
        imageLoader = loader;
    }

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    public static void setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        if (callback != null) {
            // Success is reported at once; nothing is sent to a server.
            callback.onSuccess(null);
        }
    }

    /**
     * Starts whatever activity in this app answers ACTION_SERVICE, with title, appKey, source
     * fields and userId as extras; the SDK opens its own chat screen.
     */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(ACTION_SERVICE).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("appKey", appKey);
        if (source != null) {
            intent.putExtra("uri", source.uri).putExtra("sourceTitle", source.title).putExtra("custom", source.custom);
        }
        if (userInfo != null) {
            intent.putExtra("userId", userInfo.userId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void addPushMessageListener(OnPushMessageListener listener) {
        if (!pushListeners.contains(listener)) {
            pushListeners.add(listener);
        }
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        unreadListeners.remove(listener);
        if (add) {
            unreadListeners.add(listener);
        }
    }

    public static void toggleNotification(boolean show) {
        notificationShown = show;
    }

    public static void setLocalLanguage(String lang, String country) {
        language = lang;
        area = country;
    }
}
