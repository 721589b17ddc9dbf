/*
 * Default channel service that game code calls. It keeps the host Activity and values read from
 * properties, passes lifecycle and permission events to PlugManager, and sends named calls to
 * monitor, tool and social plugins looked up by name. initSDK must run first, because nearly every
 * other method uses the Activity it stores, and the routing methods pass that Activity to plugins.
 * Device information is gathered once, stored in SdkConfigManager and returned as JSON, either
 * plain or AES-encrypted depending on a type code. Most account, payment and language methods are
 * empty or return fixed values, so a channel subclass provides them by overriding.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.QueryIdCardDialog;
import com.pritatix.sdk.dialog.ShowTipsDialog;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.js.RoleInfoObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK基础类，所有渠道类的基类
 * 子类可按需重写接口，未重写的接口走基类的默认实现
 */
public class BaseService implements IChannelService {

    /**
     * Stored by initSDK; no method in this class reads it.
     */
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * Host Activity set by initSDK. It is null until then, and the plugin lookups, dialogs, toasts
     * and activity launches below all use it.
     */
    protected Activity mActivity;
    /**
     * Starts false. This class only reads it, in isInit and in getDeviceInfo's warning check.
     */
    protected boolean isServiceInit = false;
    /**
     * Channel type from properties. getDeviceInfo passes it to BaseUtil.isOfficial to decide
     * whether to log the before-init warning.
     */
    protected String mChannelNo;
    /**
     * Game key from properties. getDeviceInfo looks for it in SdkConstant.NEW_MAC_GAMES to choose
     * how the MAC address is read.
     */
    protected String mGame;
    protected String mGameName;
    /**
     * Media value from properties; it is stored here and not read by any method in this class.
     */
    protected String mMedia;
    // SDK初始化回调
    public Callable<Boolean> mCallback;
    // 全局通知监听器
    protected Callable<Object> mGlobalCallback;
    /**
     * Set by the AppsflyerLog plugin's getData callback. getDeviceInfo asks for it only while it
     * is blank and copies whatever it holds at that moment into the device bean.
     */
    private String mAppsFlyerId;

    /**
     * Stores the Activity, listener and init callback, then reads game, game name, channel and
     * media from properties. The screenOrientation property sets the requested orientation: "0"
     * gives sensor landscape, "1" gives sensor portrait, and any other value or a missing key
     * leaves the Activity unchanged. This method does not invoke the init callback and does not
     * change isServiceInit.
     */
    @Override
    public void initSDK(Activity activity, IPritaTixCallback listener, Callable<Boolean> callback) {
        mActivity = activity;
        mIPritaTixCallback = listener;
        mCallback = callback;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
        String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
        if ("0".equals(screenOrientation)) {
            // 横屏
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("1".equals(screenOrientation)) {
            // 竖屏
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

    }

    /*******************************************************************
     * 全局通知监听器接口回调
     ******************************************************************/
    public void setGlobalNotificationListener(Callable<Object> callback) {
        // A null argument is ignored, so an earlier listener stays registered instead of being
        // cleared.
        if (callback != null) {
            mGlobalCallback = callback;
        }
    }

    /**
     * Starts SdkActivity for a result with request code 1 and passes four string extras: the page
     * url, an object class name, serialized user info and a layout resource name. showWebView is
     * the caller in this class.
     */
    protected void openSDKActivity(String objectName, String url, String userInfo, String layout) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", objectName);
        bundle.putString("userInfo", userInfo);
        bundle.putString("layout", layout);

        final Intent intent = new Intent();
        intent.setClass(mActivity, SdkActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivityForResult(intent, 1);
    }

    /**
     * Only logs; unlike onDestroy, it does not notify PlugManager.
     */
    @Override
    public void destroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用destroy无参 接口");
    }

    @Override
    public void loginReport(String eventKey, IPritaTixCallback listener) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用loginReport 接口--》" + eventKey);
    }

    /**
     * Each lifecycle hook in this group logs and then forwards the same event to PlugManager, so
     * plugins follow the host Activity's lifecycle.
     */
    @Override
    public void onStart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStart无参 接口");
        PlugManager.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onDestroy无参 接口");
        PlugManager.getInstance().onDestroy();
    }

    @Override
    public void onResume() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onResume无参 接口");
        PlugManager.getInstance().onResume();
    }

    @Override
    public void onPause() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onPause无参 接口");
        PlugManager.getInstance().onPause();
    }

    @Override
    public void onStop() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onStop 接口");
        PlugManager.getInstance().onStop();
    }

    /**
     * Only logs; PlugManager is not told about restarts.
     */
    @Override
    public void onRestart() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRestart 接口");
    }

    @Override
    public void onNewIntent(Intent intent) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onNewIntent 接口");
        PlugManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onActivityResult 接口");
        PlugManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty hook; the channel passed in is not stored.
     */
    public void setChannel(String channel) {
    }


    /**
     * Returns the property for key, or the channel type when that value is blank. For example, if
     * "media" has no value and CHANNEL_TYPE is "12", the result is "12".
     */
    @Override
    public String getPropertiesValue(String key) {
        String value = PropertiesUtil.getPropertiesValue(key);
        if (PreCheck.isAnyBlank(value)) {
            value = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        }
        return value;
    }

    /**
     * The base helper only logs and ignores the role arguments. helperUnLogin reuses it.
     */
    @Override
    public void helper(String roleLevel, String roleName, String gameZone,
                       IPritaTixCallback listener) {

        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用helper 接口");
    }

    /**
     * 上报角色等级
     */
    @Override
    public void levelUpReport(String eventKey, IPritaTixCallback listener) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + eventKey);

    }

    @Override
    public void createRoleReport(String eventKey, IPritaTixCallback listener) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + eventKey);

    }

    @Override
    public void helperUnLogin(IPritaTixCallback listener) {
        // Passes empty role level, name and zone, so a subclass's helper override receives "" for
        // all three before login.
        helper("", "", "", listener);
    }

    /**
     * Routes a game event by plugName. A blank name sends key and value to every monitor plugin.
     * "Shushu", "AF", "FF" and "FFS" are fixed routes that split the key across several trackers.
     * Any other name goes to the monitor plugin with that name, then to a tool plugin with that
     * name; if neither exists, the callback receives BaseConstantUtil.START_PLUG_NULL. Any
     * exception inside is caught, printed and logged with the inputs, and the catch block does not
     * invoke the callback.
     */
    @Override
    public void eventReport(String plugName, String key, String value, final Callable<Object> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG,
                "游戏上报" + plugName + "，key=" + key + "，value=" + value);
        try {
            // Broadcast case: entries that map to null are skipped, and the method returns without
            // invoking the callback.
            if (PreCheck.isAnyBlank(plugName)) {
                Map<String, MonitorPlug> map = PlugManager.getInstance().getMonitorPlugs();
                for (Map.Entry<String, MonitorPlug> entry : map.entrySet()) {
                    MonitorPlug monitorPlug = entry.getValue();
                    if (monitorPlug != null) {
                        monitorPlug.eventReport(key, value);
                    }
                }
                return;
            }
            if ("Shushu".equals(plugName)) {
                // A blank key is only logged. The event still goes to ShushuLogHelper together
                // with the callback.
                if (PreCheck.isAnyBlank(key)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报数数事件，没有传递key");
                }
                ShushuLogHelper.getInstance().gameReport(mActivity, key, value, (Callable) callback);
            } else if ("AF".equals(plugName)) {
                // The AF key joins two event names with a comma, the first for LtAdjust and the
                // second for GoogleAnalytics. For example, "buy_adj,buy_ga" sends "buy_adj" to
                // LtAdjust and "buy_ga" to GoogleAnalytics, each with the same value. A blank key,
                // or one without a comma, is logged and dropped.
                if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                    // 异常
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报AF事件，键拼接错误");
                    return;
                }
                String[] keys = key.split(",");
                MonitorPlug ltAdjust = PlugManager.getInstance().getMonitorPlug("LtAdjust");
                MonitorPlug ga = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
                // Each tracker is optional. If one plugin is not loaded it is skipped, and the
                // other still receives its name.
                if (ltAdjust != null) ltAdjust.eventReport(keys[0], value);
                if (ga != null) ga.eventReport(keys[1], value);
            } else if ("FF".equals(plugName)) {
                // Uses the same two-part key as AF, but the first name goes to AppsflyerLog
                // instead of LtAdjust.
                if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                    // 异常
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报FF事件，key拼接错误");
                    return;
                }
                String[] keys = key.split(",");
                MonitorPlug appsflyer = PlugManager.getInstance().getMonitorPlug("AppsflyerLog");
                MonitorPlug ga = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");

                if (appsflyer != null) appsflyer.eventReport(keys[0], value);
                if (ga != null) ga.eventReport(keys[1], value);
            } else if ("FFS".equals(plugName)) {
                // FFS takes three comma-separated names. For example, "a,b,c" sends "a" to
                // AppsflyerLog, "b" to GoogleAnalytics, and "c" to Shushu together with the
                // callback.
                if (PreCheck.isAnyBlank(key) || !key.contains(",")) {
                    // 异常
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏上报FFS事件，key拼接错误");
                    return;
                }
                String[] keys = key.split(",");
                MonitorPlug appsflyer = PlugManager.getInstance().getMonitorPlug("AppsflyerLog");
                MonitorPlug ga = PlugManager.getInstance().getMonitorPlug("GoogleAnalytics");
                if (appsflyer != null) appsflyer.eventReport(keys[0], value);
                if (ga != null) ga.eventReport(keys[1], value);
                ShushuLogHelper.getInstance().gameReport(mActivity, keys[2], value, (Callable) callback);
            } else {
                // Monitor plugins take precedence. A tool plugin is looked up only when no monitor
                // plugin has this name, and only the tool path receives the Activity and the
                // callback.
                MonitorPlug monitorPlug = PlugManager.getInstance().getMonitorPlug(plugName);
                if (monitorPlug != null) {
                    monitorPlug.eventReport(key, value);
                } else {
                    ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
                    if (toolPlug != null) {
                        toolPlug.eventReport(mActivity, key, value, callback);
                    } else {
                        // Unlike start, the missing-plugin result here is the bare constant, not a
                        // JSON object.
                        if (callback != null) {
                            callback.call(BaseConstantUtil.START_PLUG_NULL);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG,
                    "游戏上报" + plugName + "，key=" + key + "，value=" + value + " , 发生异常");
        }
    }

    @Override
    public void eventReport(String plugName, String key, String value) {
        // Overload without a callback, so a missing plugin is not reported to the caller.
        eventReport(plugName, key, value, null);
    }

    @Override
    public void start(String plugName, Callable<Object> callback) {
        // Both short overloads reorder their arguments into start(plugName, callback, param). This
        // one passes a null param.
        start(plugName, callback, null);
    }

    @Override
    public void start(String plugName, String param, Callable callback) {
        start(plugName, callback, param);
    }

    /**
     * Four built-in names are handled before any plugin lookup, compared case-insensitively.
     * "Tips" shows ShowTipsDialog with param and callback. "Privacy" opens the type 1 URL from
     * SdkConfigManager. "Protocol" and "License" open the type 2 URL. The protocol pages never
     * invoke the callback. Any other name is started as a tool plugin, and exceptions are printed
     * and swallowed.
     */
    @Override
    public void start(String plugName, Callable callback, String param) {
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 plugName：" + plugName);
            if (!TextUtils.isEmpty(plugName) && "Tips".equalsIgnoreCase(plugName)) {
                ShowTipsDialog showTipsDialog = new ShowTipsDialog(mActivity, param, callback);
                showTipsDialog.showTips();
                return;
            }
            if (!TextUtils.isEmpty(plugName) && "Privacy".equalsIgnoreCase(plugName)) {
                String privacyProtocolUrl = SdkConfigManager.getInstanse()
                        .getPrivacyProtocolUrl(mActivity, 1);
                openSDKActivityForProtocols(mActivity, privacyProtocolUrl);
                return;
            }
            if (!TextUtils.isEmpty(plugName) && ("Protocol".equalsIgnoreCase(plugName)
                    || "License".equalsIgnoreCase(plugName))) {
                String privacyProtocolUrl = SdkConfigManager.getInstanse()
                        .getPrivacyProtocolUrl(mActivity, 2);
                openSDKActivityForProtocols(mActivity, privacyProtocolUrl);
                return;
            }
            ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
            if (toolPlug != null) {
                toolPlug.start(mActivity, callback, param);
            } else {
                // With no plugin, the callback receives JSON built from a map: status set to
                // START_PLUG_NULL, the message text, and data holding the original param. With a
                // null callback, nothing is reported.
                if (callback != null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用start接口 10");
                    Map<String, Object> map = new HashMap<>();
                    map.put("status", BaseConstantUtil.START_PLUG_NULL);
                    map.put("message", "插件不存在");
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("param", param);
                    map.put("data", dataMap);
                    if (callback != null) {
                        callback.call(JsonUtil.getInstance().toJson(map));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close(String plugName) {
        // Closes the named tool plugin if PlugManager returns one; an unknown name does nothing.
        ToolPlug toolPlug = PlugManager.getInstance().getToolPlug(plugName, mActivity);
        if (toolPlug != null) {
            toolPlug.close();
        }
    }

    @Override
    public void share(String plugName, String param, Callable<String> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用分享接口 " + plugName);
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.share(param, callback);
        }
    }

    @Override
    public void request(String plugName, String param, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.request(param, callback);
        }
    }

    @Override
    public void invite(String plugName, String param, Callable<String> callback) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.invite(param, callback);
        }
    }

    @Override
    public void submitScore(String plugName, String param, long score) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.submitScore(param, score);
        }
    }

    @Override
    public void showLeaderboards(String plugName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.showLeaderboards(mActivity);
        }
    }

    @Override
    public void unlockAchievement(String plugName, String param, int steps) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.unlockAchievement(param, steps);
        }
    }

    @Override
    public void showAchievements(String plugName) {
        SocialPlug socialPlug = PlugManager.getInstance().getSocialPlug(plugName, mActivity);
        if (socialPlug != null) {
            socialPlug.showAchievements(mActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用onRequestPermissionsResult 接口--》");
        PermissionUtil.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
        PlugManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用dispatchTouchEvent 接口--》");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        return;
    }

    @Override
    public void showWebView(String params) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用showWebView 接口--》" + params);
        if (PreCheck.isAnyBlank(params)) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_param_is_empty"), Toast.LENGTH_SHORT).show();
            return;
        }

        UserBean userBean = new UserBean();
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.optString("url");
            String notifyUrl = jsonObject.optString("notifyUrl");
            // userId is stored as the bean's sid.
            userBean.setSid(jsonObject.optString("userId"));
            userBean.setUrl(url);
            userBean.setRoleId(jsonObject.optString("roleId"));
            userBean.setRoleName(jsonObject.optString("roleName"));
            userBean.setZoneId(jsonObject.optString("zoneId"));
            userBean.setZoneName(jsonObject.optString("zoneName"));
            userBean.setNotifyUrl(notifyUrl);
            // The bean is serialized with objToStr and handed to SdkActivity, together with
            // RoleInfoObject's class name and the "lt_custom_webview" layout.
            openSDKActivity(RoleInfoObject.class.getName(), userBean.getUrl(), userBean.objToStr(), "lt_custom_webview");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 唤起浏览器
     */
    private void openBrowser(String url) {
        // Opens url with an ACTION_VIEW intent in a new task. If starting the activity throws, a
        // localized tip is shown, falling back to the built-in English text when that resource is
        // blank.
        String message;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            message = ResUtil.getLocalString("lt_android_request_browser_error_tips");
            if (PreCheck.isAnyBlank(message)) {
                message = "No default browser found. Please install or set a default browser before trying again";
            }
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getDeviceInfo() {
        // Uses type "0", which takes the plain, unencrypted branch.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 接口");
        return getDeviceInfo("0");
    }

    /**
     * type：1 所有字段AES加密，5 仅返回AES加密的oaid、androidId，其它 不加密
     */
    @Override
    public String getDeviceInfo(String type) {
        // Builds a JSON object from the stored device bean. Type "1" AES-encrypts all nine fields.
        // Type "5" returns only the encrypted oaid and androidId plus "encode":"1". Any other
        // value, including null, returns all nine fields in plain text. Any exception makes the
        // method return an empty string.
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用getDeviceInfo 带参接口");
            // For an official channel called before init, this only logs a warning; collection
            // still goes ahead.
            if (BaseUtil.isOfficial(mChannelNo) && !isServiceInit) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "请在收到sdk初始化完成回调后再调用getDeviceInfo接口");
            }
            // 设备信息首次获取后缓存：mac、serialno、androidId、oaid、osVer、terminInfo(设备型号)、ip、appsFlyerId、gaid
            DeviceInfoBean deviceInfoBean = SdkConfigManager.getInstanse().getDeviceInfoBean();
            // The bean is built only when SdkConfigManager has none. Later calls reuse the stored
            // bean, so ip and appsFlyerId keep their first-call values until something replaces
            // it.
            if (deviceInfoBean == null) {
                deviceInfoBean = new DeviceInfoBean();
                // AppsflyerLog is asked only while the id is blank. If the plugin answers inside
                // getData, the id is ready for the bean below; otherwise the bean gets the blank
                // value.
                if (PreCheck.isAnyBlank(mAppsFlyerId)) {
                    MonitorPlug appsflyerPlug = PlugManager.getInstance().getMonitorPlug("AppsflyerLog");
                    if (appsflyerPlug != null) {
                        appsflyerPlug.getData("getAppsFlyerId", new Callable<String>() {
                            @Override
                            public void call(String result) {
                                mAppsFlyerId = result;
                            }
                        });
                    }
                }
                String sn = PhoneUtil.getSerialno();
                String mac;
                // Games listed in NEW_MAC_GAMES read the MAC with getLogmonitorMac; all other
                // games use getMac with the Activity.
                if (Arrays.asList(SdkConstant.NEW_MAC_GAMES).contains(mGame)) {
                    mac = PhoneUtil.getLogmonitorMac();
                } else {
                    mac = PhoneUtil.getMac(mActivity);
                }
                String androidId = PhoneUtil.getAndroidId(mActivity);
                String oaid = SdkConfigManager.getInstanse().getOaid();
                String osVersion = PhoneUtil.getOsVersion();
                String terminInfo = PhoneUtil.getDeviceMODEL();
                String ip = NetUtil.getIp(mActivity);
                String gaid = SdkConfigManager.getInstanse().getGaid();
                deviceInfoBean.setMac(mac);
                deviceInfoBean.setSerialno(sn);
                deviceInfoBean.setAndroidId(androidId);
                deviceInfoBean.setOaid(oaid);
                deviceInfoBean.setOsVer(osVersion);
                deviceInfoBean.setTerminInfo(terminInfo);
                deviceInfoBean.setIp(ip);
                deviceInfoBean.setAppsFlyerId(mAppsFlyerId);
                deviceInfoBean.setGaid(gaid);
                SdkConfigManager.getInstanse().setDeviceInfoBean(deviceInfoBean);
            }
            Map<String, String> deviceInfoMap = new HashMap<>();
            if ("1".equals(type)) {
                deviceInfoMap.put("mac", AesUtil.aesEncrypt(deviceInfoBean.getMac()));
                deviceInfoMap.put("serialno", AesUtil.aesEncrypt(deviceInfoBean.getSerialno()));
                deviceInfoMap.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                deviceInfoMap.put("oaid", AesUtil.aesEncrypt(deviceInfoBean.getOaid()));
                deviceInfoMap.put("osVer", AesUtil.aesEncrypt(deviceInfoBean.getOsVer()));
                deviceInfoMap.put("terminInfo", AesUtil.aesEncrypt(deviceInfoBean.getTerminInfo()));
                deviceInfoMap.put("ip", AesUtil.aesEncrypt(deviceInfoBean.getIp()));
                deviceInfoMap.put("appsFlyerId", AesUtil.aesEncrypt(deviceInfoBean.getAppsFlyerId()));
                deviceInfoMap.put("gaid", AesUtil.aesEncrypt(deviceInfoBean.getGaid()));
            } else if ("5".equals(type)) {
                deviceInfoMap = new HashMap<>();
                deviceInfoMap.put("oaid", AesUtil.aesEncrypt(deviceInfoBean.getOaid()));
                deviceInfoMap.put("androidId", AesUtil.aesEncrypt(deviceInfoBean.getAndroidId()));
                deviceInfoMap.put("encode", "1");
            } else {
                deviceInfoMap.put("mac", deviceInfoBean.getMac());
                deviceInfoMap.put("serialno", deviceInfoBean.getSerialno());
                deviceInfoMap.put("androidId", deviceInfoBean.getAndroidId());
                deviceInfoMap.put("oaid", deviceInfoBean.getOaid());
                deviceInfoMap.put("osVer", deviceInfoBean.getOsVer());
                deviceInfoMap.put("terminInfo", deviceInfoBean.getTerminInfo());
                deviceInfoMap.put("ip", deviceInfoBean.getIp());
                deviceInfoMap.put("appsFlyerId", deviceInfoBean.getAppsFlyerId());
                deviceInfoMap.put("gaid", deviceInfoBean.getGaid());
            }

            // With default settings, Gson leaves out map entries whose value is null, so a missing
            // field is absent from the JSON rather than written as null.
            return new Gson().toJson(deviceInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean isInit() {
        // Returns isServiceInit, which stays false unless a subclass sets it.
        return isServiceInit;
    }

    /**
     * 实名认证
     */
    @Override
    public void realNameAuth(Callable callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用realNameAuth 接口");
        // With a null callback, no dialog is shown. Otherwise a QueryIdCardDialog is created on
        // the Activity and given the callback.
        if (callback == null) {
            return;
        }
        QueryIdCardDialog queryIdCardDialog = new QueryIdCardDialog(mActivity);
        queryIdCardDialog.showIdCardDialog(callback);
    }


    /**
     * The account, payment and page methods from here on are empty in the base class. On a channel
     * that does not override them, calls do nothing and never reach their listener.
     */
    @Override
    public void upgradePhone(IPritaTixCallback listener) {
    }

    @Override
    public void login(IPritaTixCallback listener) {
    }

    @Override
    public void qqLogin(IPritaTixCallback listener) {
    }

    @Override
    public void wxLogin(IPritaTixCallback listener) {
    }

    @Override
    public void accountCenter(IPritaTixCallback listener) {
    }

    @Override
    public void cloudLogin(String loginInfo) {
    }

    @Override
    public void connect(String plugName, Callable<Integer> callback) {
    }

    @Override
    public void disconnect(String plugName, Callable<Integer> callback) {
    }

    @Override
    public void fastRegister(IPritaTixCallback listener) {
    }

    @Override
    public void findPwd(IPritaTixCallback listener) {
    }

    @Override
    public void getChannelExtInfo(String plugName, String params, Callable<String> callback) {
    }

    @Override
    public void getLanguageTypes(Callable<String> callback) {
    }

    @Override
    public String getCurrentLanguage() {
        // Both language getters return null here, so callers must handle null when the channel
        // does not override them.
        return null;
    }

    @Override
    public String getSystemLanguage() {
        return null;
    }

    @Override
    public void switchLanguage(String languageType, Callable<String> callback) {
    }

    @Override
    public void getPayOrderStatus(String orderNumber, Callable<String> callback) {
    }

    @Override
    public void pritatixLogin(IPritaTixCallback listener) {

    }

    @Override
    public void loginNotify(String json) {

    }

    @Override
    public void modifyPwd(IPritaTixCallback listener) {
    }

    @Override
    public void protocol(IPritaTixCallback listener) {
    }

    @Override
    public void security(IPritaTixCallback listener) {
    }
    @Override
    public void activate(IPritaTixCallback listener) {
    }

    @Override
    public void bindAccount(IPritaTixCallback listener) {
    }

    @Override
    public void unbindAccount(IPritaTixCallback listener) {
    }

    @Override
    public void bindPhone(IPritaTixCallback listener) {
    }

    @Override
    public boolean quit(IPritaTixCallback listener) {
        // quit and logout return true without doing anything else or calling the listener.
        return true;
    }

    @Override
    public boolean logout(IPritaTixCallback listener) {
        return true;
    }

    @Override
    public void register(IPritaTixCallback listener) {
    }

    @Override
    public void switchAccount(String type, IPritaTixCallback listener) {

    }

    @Override
    public void switchAccount(IPritaTixCallback listener) {
    }

    @Override
    public void pay(String order, IPritaTixCallback listener) {
    }

    @Override
    public void rechargeList(IPritaTixCallback listener) {
    }

    @Override
    public void spendingList(IPritaTixCallback listener) {
    }

    @Override
    public void showSwitchAccountPage() {
    }

    @Override
    public void showBindAccountPage() {
    }

    @Override
    public void showHelpPage() {
    }

    @Override
    public void openMainlandIntercept(boolean checkSim) {
        // When SdkConfigManager marks "checkSim" as SDK-first, the game's value is ignored.
        // Otherwise the value goes to PhoneUtil.setCheckSim.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "openMainlandIntercept:" + checkSim);
        // SDK配置优先时忽略游戏的设置
        boolean isSdkFirst = SdkConfigManager.getInstanse().isSdkFirst("checkSim");
        if (isSdkFirst) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "openMainlandIntercept:以SDK为准");
            return;
        }

        PhoneUtil.setCheckSim(checkSim);
    }

    @Override
    public void openNoFeelLogin(boolean open) {
        // Same SDK-first rule under the "noFeel" key. Otherwise, true stores "1" and false stores
        // "0" through setNoFeelingLogin.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "openNoFeelLogin:" + open);
        // SDK配置优先时忽略游戏的设置
        boolean isSdkFirst = SdkConfigManager.getInstanse().isSdkFirst("noFeel");
        if (isSdkFirst) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "openNoFeelLogin:以SDK为准");
            return;
        }

        if (open) {
            SdkConfigManager.getInstanse().setNoFeelingLogin("1");
        } else {
            SdkConfigManager.getInstanse().setNoFeelingLogin("0");
        }
    }

    /**
     * Opens SdkActivity with only the url and BaseObject's class name. It uses startActivity
     * rather than the for-result call, so no userInfo or layout extra is set and no result is
     * returned.
     */
    private void openSDKActivityForProtocols(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("objectName", BaseObject.class.getName());

        final Intent intent = new Intent();
        intent.setClass(activity, SdkActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

}
