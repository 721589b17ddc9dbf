/*
 * Sends analytics events to Firebase Analytics and fetches the Firebase Cloud Messaging token,
 * handing it once to a game-supplied callback. init starts Firebase, logs a one-time "Install"
 * event guarded by a shared-preferences flag, then starts the token fetch. A failed fetch is
 * retried once, and after success or the second failure hasGetResult is set and sendResult builds
 * the JSON reply. The callback and the token may arrive in either order: both paths call
 * sendResult, and it acts only once hasGetResult is true and mCallback is set.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据检测 Firebase
 */
public class GoogleAnalytics extends MonitorPlug {

    /**
     * Assigned in init and used by eventReport, login and pay to log events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private final String INSTALL = "Install";
    private Callable<Object> mCallback;
    private String firebaseToken;
    /**
     * Allows a single retry of the token fetch; it is never reset, so only one retry happens for
     * the life of this object.
     */
    private boolean hasGetTokenAgain = false;
    /**
     * True once the token fetch has finished, whether it succeeded or finally failed, or once init
     * failed; sendResult clears it after delivering.
     */
    private boolean hasGetResult = false;

    /**
     * 初始化
     *
     * @param activity
     */
    @Override
    public void init(final Context activity) {

        //  初始化Firebase
        try {
            FirebaseApp.initializeApp(activity);
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            // 激活注册
            int reportedType = (int) SharedPreferencesUtil.get(activity, "activate_report_file_firebase", "activate_reported_type_firebase", 0);
            // The stored flag defaults to 0, meaning the install has not been reported yet.
            if (reportedType == 0) {
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("type", "1");
                // Goes through eventReport, so the Install event carries "type" = "1" plus the
                // gameCode and chennal parameters.
                eventReport(INSTALL, JsonUtil.getInstance().toJson(jsonMap));
                // Written after the event is logged so that later launches skip the install
                // report.
                SharedPreferencesUtil.put(activity, "activate_report_file_firebase", "activate_reported_type_firebase", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the result as ready. A later listener then triggers a fresh token fetch
            // through sendResult(true), and if that also fails it gets the error JSON.
            hasGetResult = true;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Firebase init error!");
            return;
        }

        // Reached only when Firebase set up without throwing.
        getToken();

    }

    /**
     * Builds a bundle with gameCode and chennal from properties, then copies every key of the JSON
     * value in as a string. For type "5" it also adds a numeric price:
     * {"type":"5","price":"699","currency":"USD"} gives value 6.99 and currency "USD", plus the
     * strings type, price and currency. A "value" key in the JSON would replace the double,
     * because the copy loop runs afterwards.
     */
    @Override
    public void eventReport(String key, String value) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 Firebase  key：" + key + "，value：" + value);
        Bundle bundle = new Bundle();
        bundle.putString("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
        bundle.putString("chennal", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
        if (!TextUtils.isEmpty(value)) {
            JSONObject jsonValue;
            try {
                jsonValue = new JSONObject(value);
                if ("5".equals(jsonValue.optString("type"))) {// 购买
                    String price = jsonValue.getString("price");
                    String currency = jsonValue.getString("currency");
                    bundle.putDouble("value", Double.parseDouble(price) / 100);
                    bundle.putString("currency", currency);
                }
                Iterator<String> iterator = jsonValue.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    bundle.putString(k, jsonValue.optString(k));
                }
            } catch (Exception e) {
                e.printStackTrace();
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报 firebase 解析参数失败");
                // Non-JSON input, or a purchase with a missing or unparsable price, ends up here
                // and is stored whole under the event key.
                bundle.putString(key, value);
            }
        }
        mFirebaseAnalytics.logEvent(key, bundle);
    }

    /**
     * Logs a "login" event with the userId from the JSON; bad JSON or a missing userId is
     * swallowed and nothing is logged.
     */
    @Override
    public void login(String loginresult) {
        try {
            JSONObject json = new JSONObject(loginresult);
            Bundle pb = new Bundle();
            pb.putString("userId", json.getString("userId"));
            mFirebaseAnalytics.logEvent("login", pb);
        } catch (Exception e) {
        }
    }

    /**
     * Logs a "purchase" event from the order number and the money field.
     */
    @Override
    public void pay(String info) {
        try {
            JSONObject json = new JSONObject(info);
            Bundle pb = new Bundle();
            pb.putString("pritatixNo", json.getString("pritatixNo"));
            // The fraction is dropped by intValue: "6.99" becomes 6. A missing pritatixNo or
            // unparsable money throws, and no purchase event is logged.
            pb.putInt("value", (new BigDecimal(json.optString("money"))).intValue());
            // The currency is fixed and is not read from the input.
            pb.putString("currency", "RMB");
            mFirebaseAnalytics.logEvent("purchase", pb);
        } catch (Exception e) {
        }
    }

    /**
     * 获取 FCM token
     */
    private void getToken() {
        // The fetch is asynchronous: the listener runs later, and each failure branch inside it,
        // as well as a synchronous throw here, goes to getTokenAgain.
        try {
            // Get token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                if (task == null) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get FCM token failed: onComplete callback == null!");
                                    getTokenAgain();
                                    return;
                                }
                                // If task is failed then
                                if (!task.isSuccessful()) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "Fetching FCM registration token failed", task.getException());
                                    getTokenAgain();
                                    return;
                                }

                                // Get new FCM registration token
                                firebaseToken = task.getResult();
                                if (TextUtils.isEmpty(firebaseToken)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "FCM token is empty", task.getException());
                                    getTokenAgain();
                                    return;
                                }
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "Firebase token：" + firebaseToken);
                                // Marks the fetch done before delivery, so sendResult reports the
                                // token now if a callback is already set, or later when one is
                                // set.
                                hasGetResult = true;
                                sendResult(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "FCM analyze token failed!");
                                getTokenAgain();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FCM init failed!");
            getTokenAgain();
        }
    }

    /**
     * On the first failure it flips the flag and fetches again. On the second it marks the result
     * ready with an empty or null token, so sendResult(false) sends the error JSON.
     */
    private void getTokenAgain() {
        if (!hasGetTokenAgain) {
            hasGetTokenAgain = true;
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get token failed, getting again.");
            getToken();
        } else {
            hasGetResult = true;
            sendResult(false);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Get token again failed, callback to the game.");
        }
    }

    /**
     * 返回FCM token
     */
    private void sendResult(boolean isLoadTag) {
        // isLoadTag is true only when called from setGlobalNotificationListener; on that path an
        // empty token starts a new fetch instead of reporting an error.
        try {
            if (hasGetResult && mCallback != null) {
                if (!TextUtils.isEmpty(firebaseToken)) {
                    Map<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("cType", "OverseasFirebaseTokenCallback");
                    jsonMap.put("firebaseToken", firebaseToken);
                    mCallback.call((new Gson()).toJson(jsonMap));
                } else {
                    if (isLoadTag) {
                        getToken();
                        return;
                    }
                    Map<String, Object> jsonMap = new HashMap<>();
                    jsonMap.put("cType", "OverseasFirebaseTokenCallback");
                    jsonMap.put("error", "Get FCM token failed.");
                    mCallback.call((new Gson()).toJson(jsonMap));
                }
                // The result is delivered only once.
                mCallback = null;
                // After this, further calls deliver nothing until a new callback is set and a
                // result is ready again.
                hasGetResult = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "Callback get token result failed.");
        }
    }

    /**
     * Get firebase fcm token
     *
     * @param callable
     */
    @Override
    public void setGlobalNotificationListener(Callable<Object> callable) {
        // If the token fetch has already finished, this delivers at once; otherwise the fetch's
        // own completion delivers later.
        this.mCallback = callable;
        sendResult(true);
    }
}
