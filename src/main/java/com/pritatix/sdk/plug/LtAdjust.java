/*
 * Connects the host app to the Adjust attribution SDK: init reads the "adjust" plug config, builds
 * and starts Adjust, hooks every activity's resume and pause into Adjust, and sends a one-time
 * install event. eventReport turns a game's key and optional JSON string into an Adjust event with
 * shared callback parameters and optional revenue. init must run before eventReport, since it sets
 * the context and starts Adjust.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LtAdjust extends MonitorPlug implements PlugManager.IActivityActionListener {
    /**
     * Set by init and read by eventReport to look up the Android ID, so eventReport depends on
     * init having run first.
     */
    private Context mContext;

    public void init(Context context) {
        this.mContext = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        // A null or empty map means no Adjust settings exist, so nothing is started and only an
        // error is logged.
        Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("adjust");
        if (plugConfig != null && !plugConfig.isEmpty()) {
            String appToken = String.valueOf(plugConfig.get("appToken"));
            String installToken = String.valueOf(plugConfig.get("installToken"));
            // Production is the default; only an isSandbox value whose string form is exactly "2"
            // switches to sandbox, so 2 or "2" gives sandbox while "1" stays production.
            String environment = "production";

            try {
                String isSandbox = String.valueOf(plugConfig.get("isSandbox"));
                if (isSandbox != null && isSandbox.length() > 0 && isSandbox.equals("2")) {
                    environment = "sandbox";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AdjustConfig config = new AdjustConfig(context, appToken, environment);
            config.setSendInBackground(true);
            config.setLogLevel(LogLevel.VERBOSE);
            // All four listeners only log Adjust's tracking results and change no state.
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[EventTrackingSucceeded]: " + eventSuccessResponseData.toString());
                }
            });
            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[EventTrackingFailed]: " + eventFailureResponseData.toString());
                }
            });
            config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
                public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[SessionTrackingSucceeded]: " + sessionSuccessResponseData.toString());
                }
            });
            config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
                public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "Adjust-[SessionTrackingFailed]: " + sessionFailureResponseData.toString());
                }
            });
            // Adjust is started before the install event below, because that event is tracked at
            // once.
            Adjust.onCreate(config);
            ((Activity)context).getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            // Report the install event only once.
            if ((Integer)SharedPreferencesUtil.get(context, "activate_report_file_adjust", "activate_reported_type_adjust", 0) == 0) {
                // The stored flag defaults to 0, so this runs on the first init only; it is set to
                // 1 once eventReport returns, whether or not Adjust later confirms the event. The
                // value {"type":"1"} reaches Adjust as callback parameter type=1.
                HashMap map = new HashMap();
                map.put("type", "1");
                this.eventReport(installToken, JsonUtil.getInstance().toJson(map));
                SharedPreferencesUtil.put(context, "activate_report_file_adjust", "activate_reported_type_adjust", 1);
            }
        } else {
            Log.e(ConstantUtil.TAG, "LT Adjust params 未配置 !");
        }

    }

    /**
     * These hooks stay empty because AdjustLifecycleCallbacks already forwards resume and pause.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Returns false, declining to handle the intent.
     */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * eventKey is used as the Adjust event token; eventValue, if not empty, is parsed as a JSON
     * object whose fields become callback parameters.
     */
    public void eventReport(String eventKey, String eventValue) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust key：" + eventKey + "，value：" + eventValue);
            AdjustEvent event = new AdjustEvent(eventKey);
            // Game code, channel and Android ID are attached to every event sent here.
            event.addCallbackParameter("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
            event.addCallbackParameter("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
            event.addCallbackParameter("Androidid", PhoneUtil.getAndroidId(this.mContext));
            if (!TextUtils.isEmpty(eventValue)) {
                try {
                    JSONObject object = new JSONObject(eventValue);
                    // Type "5" marks a purchase; price is in cents, so price "499" with currency
                    // "USD" records revenue of 4.99 USD. A missing price or currency throws and
                    // falls to the catch below.
                    if ("5".equals(object.optString("type"))) {
                        String price = object.getString("price");
                        String currency = object.getString("currency");
                        // price is given in cents
                        event.setRevenue(Double.parseDouble(price) / 100.0D, currency);
                    }

                    // Every key is copied, including type, price and currency; optString turns
                    // numbers into strings, so 499 becomes "499".
                    Iterator<String> iterator = object.keys();

                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        event.addCallbackParameter(key, object.optString(key));
                    }
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Adjust 解析参数失败；");
                    event.addCallbackParameter(eventKey, eventValue);
                }
            }

            // The outer catch swallows any failure, so the caller gets no sign that an event was
            // not sent.
            Adjust.trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends Adjust's resume and pause for every activity in the application; init registers a new
     * instance each time it finds a config, and the other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks() {
        }

        public void onActivityResumed(Activity activity) {
            BaseUtil.logDebugMsg("Adjust", "Adjust.onResume()");
            Adjust.onResume();
        }

        public void onActivityPaused(Activity activity) {
            BaseUtil.logDebugMsg("Adjust", "Adjust.onPause()");
            Adjust.onPause();
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
