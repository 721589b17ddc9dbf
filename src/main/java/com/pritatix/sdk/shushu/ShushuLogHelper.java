/*
 * Collects analytics events from the SDK and from the game, adds account, device and app fields to
 * each, and posts them to one of two reporting endpoints. initShushu reads the plugin config and
 * properties, fills the shared device fields, then flushes events the game had saved to a local
 * file. SDK event methods build a small JSON object and pass it through sdkReport. gameReport
 * either appends to that file or sends at once. Both paths reach eventReport, which builds the
 * payload on a pool thread and hands it to doReport to post with retries. The singleton's user,
 * gaid and device fields are shared by every call.
 */
package com.pritatix.sdk.shushu;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 数数插件
 */
public class ShushuLogHelper {
    //渠道号-配置的渠道号字段从properties配置文件读取
    private String mChannelNo;
    //游戏编码-配置的game字段从properties配置文件读取
    private String mGame;
    /**
     * AES-encrypted advertising id from setGaid; when non-blank it is the first choice for both
     * mDistinctId and mDeviceId and is also sent as the gaid property.
     */
    private String mGaid;
    /**
     * AES-encrypted Android id filled by initShushu; it is the fallback for mDistinctId and
     * mDeviceId when mGaid is blank.
     */
    private String mAndroidId;
    /**
     * Resolved lazily in getCommonParams and never reset, so once it holds the Android id a gaid
     * set later does not replace it.
     */
    private String mDeviceId;

    private String mDeviceName;
    private String mSdkVersion;
    private String mOsVersion;
    private String mResolution;
    /**
     * Resolved lazily in getPublicParams with the same gaid-then-Android-id rule as mDeviceId, and
     * likewise kept once non-blank.
     */
    private String mDistinctId;
    private String mMac;
    /**
     * Current account; getPublicParams takes #account_id from it and getCommonParams takes the
     * username from it. Null after cleanUser, which makes both of those fields empty strings.
     */
    private UserBean mUserBean;
    /**
     * Holds its own copy of the sid, user id and bind tag from before an account switch, so later
     * changes to the caller's bean do not alter what doSwitchAccountChangeReport compares.
     */
    private UserBean mBeforeSwitchUser;
    /**
     * Activity stored by initShushu and passed to the VPN check each time common params are built;
     * it stays null until initShushu runs.
     */
    private Context mContext;
    private static final String TAG = "com.pritatix.sdk.shushu";
    /**
     * File of events queued by gameReport while the game endpoint is unknown: a JSON array whose
     * entries are themselves JSON strings, read back by batchReport and deleted after a successful
     * batch.
     */
    private static final String SAVE_SHUSHU_DATA = "shushu_report.txt";
    /**
     * Game app id from the plugin config; together with mGameReportUrl it must be non-blank for
     * game events to be sent directly instead of queued.
     */
    private String mGameAppId;
    private String mGameReportUrl;
    /**
     * Built-in SDK endpoint, decrypted once when the class loads and used when the config gives no
     * sdkReportUrl.
     */
    private static final String SDK_REPORT_URL = AesUtil.aesDecrypt("B0tHNcvFapF3UMxISVkTB5D41GcNRjUG82LDkunFLmLeKvJ/Wl66VwkzkRNNsJKn");
    /**
     * Built-in SDK app id, decrypted once when the class loads and used when the config gives no
     * sdkAppId.
     */
    private static final String SDK_APP_ID = AesUtil.aesDecrypt("RaQsXKPwgfsxFXnNKIHgH6HQxPhT3qhu9XNALer1Q2H9KwD3o%2Bvi2ttVvTTRJGaP");

    private String mSdkAppId;
    private String mSdkReportUrl;
    private String mMedia;
    /**
     * True unless the config value sdkReportSwitch is exactly "2"; when false, sdkReport fails
     * every SDK event at once.
     */
    private boolean sdkReportSwitch = true;
    /**
     * Cleared by initShushu when the game config is missing or incomplete. It gates gameReport and
     * pushGameReport only; SDK events ignore it.
     */
    private boolean isOpenShushu = true;

    /**
     * Shared pool, created on the first eventReport or batchReport. Core size 0 with a
     * SynchronousQueue means each task reuses an idle thread or starts a new one, and idle threads
     * exit after 60 seconds.
     */
    private static ThreadPoolExecutor mExecutor = null;

    /**
     * The holder class is initialised only on first access, and JVM class initialisation
     * guarantees INSTANCE is built once.
     */
    public static ShushuLogHelper getInstance() {
        return ShushuLogHolder.INSTANCE;
    }

    private static class ShushuLogHolder {
        private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();
    }

    /**
     * 初始化数数
     *
     * @param context
     */
    public void initShushu(Activity context) {
        // Must run before reports for the device, version and game fields to appear in payloads,
        // since those fields stay null until this method fills them.
        try {
            mContext = context;
            //从sdk配置中读取数数配置获取游戏方上报域名的数数配置
            Map<String, Object> shushuConfig = SdkConfigManager.getInstanse().getPlugConfig("shushu");
            if (null != shushuConfig && !shushuConfig.isEmpty()) {
                // If either game value is blank, game reporting is switched off for the singleton.
                // SDK values are still read below, so SDK reporting continues.
                mGameReportUrl = String.valueOf(shushuConfig.get("gameReportUrl"));
                mGameAppId = String.valueOf(shushuConfig.get("gameAppId"));
                if (PreCheck.isAnyBlankOrNull(mGameAppId) || PreCheck.isAnyBlankOrNull(mGameReportUrl)) {
                    //游戏方数数信息为空，不上报数数
                    BaseUtil.logDebugMsg(TAG, "数数 配置GameAppId或GameReportUrl为空，暂不上报");
                    isOpenShushu = false;
                }
                // Only the exact text "2" turns SDK reporting off; "1", a blank value or any other
                // text keeps it on.
                String switchValue = String.valueOf(shushuConfig.get("sdkReportSwitch"));
                if (PreCheck.isAnyBlankOrNull(switchValue)) {
                    sdkReportSwitch = true;
                } else if ("2".equals(switchValue)) {
                    sdkReportSwitch = false;
                } else {
                    sdkReportSwitch = true;
                }
                mSdkAppId = String.valueOf(shushuConfig.get("sdkAppId"));
                mSdkReportUrl = String.valueOf(shushuConfig.get("sdkReportUrl"));
            } else {
                //游戏方数数信息为空，不上报数数
                BaseUtil.logDebugMsg(TAG, "游戏shushu配置为空，暂不上报");
                isOpenShushu = false;
            }
            // Both SDK values fall back to the built-in defaults when the config is absent or
            // leaves them blank, so SDK events always have a target.
            if (PreCheck.isAnyBlankOrNull(mSdkAppId)) {
                mSdkAppId = SDK_APP_ID;
            }
            if (PreCheck.isAnyBlankOrNull(mSdkReportUrl)) {
                mSdkReportUrl = SDK_REPORT_URL;
            }
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mMedia = PropertiesUtil.getPropertiesValue("media");
            mSdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
            mOsVersion = PhoneUtil.getOsVersion();
            mDeviceName = PhoneUtil.getDeviceMODEL();
            // Android id and MAC are encrypted before storage, so every payload carries only their
            // encrypted forms.
            mAndroidId = AesUtil.aesEncrypt(PhoneUtil.getAndroidId(context));
            mMac = AesUtil.aesEncrypt(PhoneUtil.getMac(context));
            mResolution = PhoneUtil.getResolution(context);

            BaseUtil.logDebugMsg(TAG, "初始化数数完成：" + mGame + "|" + mChannelNo + "|" + mMedia + "|" + mSdkVersion + "|" + mOsVersion + "|" + mDeviceName);
            //初始化完成后批量上报游戏数数
            pushGameReport();
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "初始化数数异常");
        }
    }

    /**
     * 设置google id
     *
     * @param gaid
     */
    public void setGaid(String gaid) {
        // A blank gaid is ignored, so an earlier value stays in place.
        BaseUtil.logDebugMsg(TAG, "初始化设置gaid");
        if (!PreCheck.isAnyBlankOrNull(gaid)) {
            mGaid = AesUtil.aesEncrypt(gaid);
        }
    }

    /**
     * 传入用户信息
     *
     * @param userBean
     */
    public void setUser(UserBean userBean) {
        BaseUtil.logDebugMsg(TAG, "ShuShu | 记录用户信息");
        mUserBean = userBean;
    }

    public void cleanUser() {
        BaseUtil.logDebugMsg(TAG, "ShuShu | cleanUser");
        mUserBean = null;
    }

    /**
     * 传入切换前的用户信息，用于上报切换数据
     *
     * @param userBean
     */
    public void setBeforeSwitchUser(UserBean userBean) {
        BaseUtil.logDebugMsg(TAG, "记录切换前的用户信息");
        // userBean must be non-null. The same holder object is reused and only the sid, user id
        // and bind tag are copied into it.
        if (mBeforeSwitchUser == null) {
            mBeforeSwitchUser = new UserBean();
        }
        mBeforeSwitchUser.setSid(userBean.getSid());
        mBeforeSwitchUser.setUserId(userBean.getUserId());
        mBeforeSwitchUser.setBind(userBean.getBind());
    }

    /**
     * 游戏方点击事件上报
     *
     * @param context
     * @param name    事件名称，游戏方点击的按钮名称或其他需要约定的名称
     * @param params  事件参数，可以为空或传入json字符串，如果需要传入游戏方自定义的其他参数，此处传json字符串
     */
    public void clickReport(Activity context, String name, String params, Callable<Boolean> callable) {
        try {
            // params must be a JSON object. getParams turns every value into a string, so
            // {"level":5} is sent as "level":"5", and a key named element_name in params replaces
            // the name set here.
            JSONObject create = new JSONObject();
            create.put("element_name", name);
            if (!PreCheck.isAnyBlank(params)) {
                Map<String, Object> paramsMap = getParams(params);
                if (paramsMap != null && paramsMap.size() > 0) {
                    Iterator<String> keyIterator = paramsMap.keySet().iterator();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        create.put(key, paramsMap.get(key));
                    }
                }
            }
            //走SDK事件上报通道
            sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_CLICK, create.toString(), callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * sdk初始化开始上报
     *
     * @param context
     */
    public void initStartReport(Activity context, Callable<Boolean> callable) {
        try {
            JSONObject create = new JSONObject();
            // The stored init start time is formatted by getDate(long), so this event carries a
            // readable timestamp, not epoch milliseconds.
            create.put("start_init_time", getDate(SdkConfigManager.getInstanse().getInitTime()));
            create.put("language", SdkConfigManager.getInstanse().getInitLanguageCode());
            create.put("element_name", "SDK初始化开始");
            //走SDK事件上报通道
            sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_INIT, create.toString(), callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * sdk初始化完成上报
     *
     * @param context
     */
    public void initReport(Activity context, Callable<Boolean> callable) {
        try {
            JSONObject create = new JSONObject();
            //初始化时长 = 当前时间 - 初始化开始时间
            long initTime = System.currentTimeMillis() - SdkConfigManager.getInstanse().getInitTime();
            create.put("init_time", initTime);
            create.put("element_name", "SDK初始化完成");
            //走SDK事件上报通道
            sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_INIT, create.toString(), callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * 首次弹出协议弹窗展示上报
     *
     * @param context
     */
    public void showFirstPolicyDialogReport(Activity context, Callable<Boolean> callable) {
        try {
            JSONObject create = new JSONObject();
            create.put("element_name", "首次协议弹窗展示");
            //走SDK事件上报通道
            sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_VIEW, create.toString(), callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * 上报登录相关 点击登录按钮的上报
     *
     * @param context
     */
    public void doSdkLoginReport(Activity context, Callable<Boolean> callable) {
        try {
            JSONObject create = new JSONObject();
            create.put("element_name", "登录上报");
            //走SDK事件上报通道
            sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_LOGIN, create.toString(), callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * 上报登录完成结果
     *
     * @param context
     * @param result
     */
    public void doSdkLoginFinishReport(Activity context, String result, Callable<Boolean> callable) {
        try {
            JSONObject create = new JSONObject();
            create.put("element_name", "登录结果");
            create.put("is_auto", SdkConfigManager.getInstanse().getLoginIsAuto());
            create.put("login_result", result);
            create.put("channel_type", SdkConfigManager.getInstanse().getLoginChannelType());

            // Channel type 0 is labelled a guest login; any other value is labelled a third-party
            // login.
            if (SdkConfigManager.getInstanse().getLoginChannelType() == 0) {
                create.put("login_type", "游客账号校验登录");
            } else {
                create.put("login_type", "第三方账号登录");
            }
            //走SDK事件上报通道
            sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_LOGIN, create.toString(), callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * 上报切换结果
     *
     * @param context
     */
    public void doSwitchAccountChangeReport(Activity context, Callable<Boolean> callable) {
        try {
            // If either user is missing, nothing is sent and the callback is never called.
            if (mBeforeSwitchUser != null && mUserBean != null) {
                JSONObject create = new JSONObject();
                //拼接solo上报字段
                if ("1".equals(SdkConfigManager.getInstanse().getSwitchFromSolo())) {
                    create.put("element_name", "solo");
                } else {
                    create.put("element_name", "account_center");
                }
                String curSid = mUserBean.getSid();
                // A blank sid falls back to the user id, for both the current and the earlier
                // account.
                if (PreCheck.isAnyBlank(curSid)) {
                    curSid = mUserBean.getUserId();
                }
                String oldSid = mBeforeSwitchUser.getSid();
                if (PreCheck.isAnyBlank(oldSid)) {
                    oldSid = mBeforeSwitchUser.getUserId();
                }
                String oldBindTag = mBeforeSwitchUser.getBind();
                BaseUtil.logDebugMsg(TAG, "oldBindTag=" + oldBindTag);
                // A blank bind tag on the earlier account means that account was a guest.
                boolean guest = PreCheck.isAnyBlank(oldBindTag);
                create.put("sid", curSid);
                create.put("sid_old", oldSid);
                //只有之前是游客身份且更换为了新的账号才会上报切换数据
                BaseUtil.logDebugMsg(TAG, "isGuestBeforeSwitch=" + guest + " , equals?=" + curSid.equals(oldSid));
                // Example: an earlier guest with sid "a" now signed in as "b" is reported. A
                // matching sid or an earlier bound account sends nothing and leaves the callback
                // uncalled.
                if (guest && !curSid.equals(oldSid)) {
                    //走SDK事件上报通道
                    sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_SWITCH_ACCOUNT, create.toString(), callable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * 记录iron上报日志
     * 参数中：logType、status、adPlatform、adType、place、sid、extend
     *
     * @param context
     * @param data    json字符串格式的上报参数，status不能为空
     */
    public void doSdkIronSourceLogReport(Activity context, String data, Callable<Boolean> callable) {
        try {
            // Builds an ad log event from a JSON string whose keys are fixed here. Fewer than two
            // keys means nothing is sent and the callback is not called.
            Map<String, Object> paramsMap = getParams(data);
            if (paramsMap != null && paramsMap.size() > 1) {
                JSONObject create = new JSONObject();
                // String.valueOf turns an absent key into the text "null", which is then sent as
                // that text.
                String logType = String.valueOf(paramsMap.get("logType"));
                String statusValue = String.valueOf(paramsMap.get("status"));
                String adPlatform = String.valueOf(paramsMap.get("adPlatform"));
                String adType = String.valueOf(paramsMap.get("adType"));
                String place = String.valueOf(paramsMap.get("place"));
                String sid = String.valueOf(paramsMap.get("sid"));
                String extend = String.valueOf(paramsMap.get("extend"));
                int status = 0;
                if (!PreCheck.isAnyBlankOrNull(statusValue)) {
                    // A non-numeric status throws NumberFormatException, which the catch below
                    // turns into callback false.
                    status = Integer.parseInt(statusValue);
                } else {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "shushu | doSdkIronSourceLogReport params status为空！");
                    //status 不能为空
                    return;
                }
                create.put("logType", logType);
                create.put("status", status);
                create.put("adPlatform", adPlatform);
                create.put("adType", adType);
                create.put("place", place);
                create.put("sid", sid);
                create.put("extend", extend);
                //走SDK事件上报通道
                sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_LOG, create.toString(), callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * 上报支付相关
     *
     * @param context
     * @param clickName
     * @param data
     */
    public void rechargeReport(Activity context, String clickName, String data, Callable<Boolean> callable) {
        try {
            JSONObject create = new JSONObject();
            create.put("element_name", clickName);
            // Same merge as clickReport: data must be a JSON object, its values become strings,
            // and its keys can replace element_name.
            if (!PreCheck.isAnyBlank(data)) {
                Map<String, Object> paramsMap = getParams(data);
                if (paramsMap != null && paramsMap.size() > 0) {
                    Iterator<String> keyIterator = paramsMap.keySet().iterator();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        create.put(key, paramsMap.get(key));
                    }
                }
            }
            //走SDK事件上报通道
            sdkReport(context, SdkConstant.SHUSHU_SDK_REPORT_KEY_RECHARGE, create.toString(), callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * sdk数据上报
     * 走sdk配置参数
     *
     * @param context
     * @param eventName
     * @param eventParams
     */
    public void sdkReport(Activity context, String eventName, String eventParams, Callable<Boolean> callable) {
        // When SDK reporting is off, the callback gets false right away and nothing is queued.
        if (!sdkReportSwitch) {
            BaseUtil.logDebugMsg(TAG, "sdk数数上报开关未打开");
            if (null != callable) {
                callable.call(false);
            }
            return;
        }

        BaseUtil.logDebugMsg(TAG, "数数上报sdk事件：" + eventName + "-" + eventParams);
        // The empty type makes getPublicParams use "track", so every SDK event is a tracked event
        // with an event name and zone offset.
        eventReport(context, mSdkReportUrl, mSdkAppId, "", eventName, eventParams, callable);
    }

    /**
     * 批量上报本地缓存的数据
     */
    public void pushGameReport() {
        // Skipped when game reporting is disabled, which leaves any queued file untouched.
        if (!isOpenShushu) {
            return;
        }
        try {
            if (PreCheck.isAnyBlankOrNull(mGameAppId, mGameReportUrl)) {
                BaseUtil.logDebugMsg(TAG, "初始化完成后批量上报游戏数据失败：sdk配置中未配置数数插件");
                return;
            }
            String localData = FileUtil.loadData(SAVE_SHUSHU_DATA);
            if (PreCheck.isAnyBlankOrNull(localData)) {
                BaseUtil.logDebugMsg(TAG, "本地不存在待上传的事件");
                return;
            }
            BaseUtil.logDebugMsg(TAG, "本地待上报的批量数据：" + localData);
            //上报成功删除本地保存的数据
            //批量上报游戏的
            batchReport(mGameReportUrl, mGameAppId, "", localData, new Callable<Boolean>() {
                @Override
                public void call(Boolean res) {
                    if (res) {
                        FileUtil.deletePritatixFile(SAVE_SHUSHU_DATA);
                        BaseUtil.logDebugMsg(TAG, "数数上报本地数据成功，删除本地记录");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报本地数据异常");
        }
    }

    /**
     * 游戏数据上报
     * 走游戏配置参数，初始化完成前不上报，保存到本地
     *
     * @param context
     * @param eventName
     * @param eventParams
     */
    public void gameReport(Activity context, String eventName, String eventParams, Callable<Boolean> callable) {
        // When game reporting is off, the method returns without calling the callback.
        if (!isOpenShushu) {
            BaseUtil.logDebugMsg(TAG, "数数上报开启未开启 isOpenShushu=" + isOpenShushu);
            return;
        }
        try {
            //配置参数都不为空，才正常上报，为空走本地保存
            if (PreCheck.isAnyBlankOrNull(mGameAppId) || PreCheck.isAnyBlankOrNull(mGameReportUrl)) {
                List<Object> data = new ArrayList<>();
                String localData = FileUtil.loadData(SAVE_SHUSHU_DATA);
                if (!PreCheck.isAnyBlankOrNull(localData)) {
                    BaseUtil.logDebugMsg(TAG, "本地已有数据：" + localData);
                    // New events are appended to the list already on disk, so several early events
                    // are sent together in one batch.
                    data = JsonUtil.getInstance().fromJson(localData, List.class);
                }
                String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
                Map<String, Object> local = new HashMap<>();
                // #time records when the event happened, so the batch keeps the original time
                // instead of the flush time.
                local.put("#time", time);
                local.put("eventKey", eventName);
                if (!PreCheck.isAnyBlankOrNull(eventParams)) {
                    JSONObject jsonObject = new JSONObject(eventParams);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        local.put(key, jsonObject.opt(key));
                    }
                }
                // Each entry is stored as a JSON string, not a nested object, which matches the
                // list of strings batchReport reads back.
                data.add(JsonUtil.getInstance().toJson(local));
                String localJson = JsonUtil.getInstance().toJson(data);
                FileUtil.saveData(localJson, SAVE_SHUSHU_DATA);
                BaseUtil.logDebugMsg(TAG, "未初始化完成前的上报保存到本地：" + localJson);
            } else {
                eventReport(context, mGameReportUrl, mGameAppId, "", eventName, eventParams, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "数数上报异常");
        }
    }

    /**
     * 单条事件上报
     *
     * @param context
     * @param url
     * @param eventKey
     * @param eventValue-上报的 事件key ，事件发生时间 #time 不传会默认取当前时间 ，事件其他属性自定义
     */
    public void eventReport(final Activity context, final String url, final String appId, final String type, final String eventKey, final String eventValue, final Callable<Boolean> callable) {
        // context is only checked for null here; a null context fails the event through the
        // callback.
        if (null == context) {
            BaseUtil.logDebugMsg(TAG, "数数上报失败，上下文为空");
            if (null != callable) {
                callable.call(false);
            }
            return;
        }
        // Created lazily on first use; the same pool is shared with batchReport.
        if (null == mExecutor) {
            // 不限制最大线程数
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread, so user and device fields are read when the task
                    // runs, not when eventReport was called.
                    Map<String, Object> handleParams = getPublicParams(type);
                    if (!PreCheck.isAnyBlankOrNull(eventKey)) {
                        handleParams.put("#event_name", eventKey);
                    }
                    Map<String, Object> properties = getCommonParams();
                    if (!PreCheck.isAnyBlankOrNull(eventValue)) {
                        JSONObject jsonObject = new JSONObject(eventValue);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Special keys move to the top level: #time replaces the generated
                            // time, and non-blank account_id and event_type become #account_id and
                            // #type. Every other key goes into properties.
                            if ("#time".equals(key)) {
                                handleParams.put("#time", jsonObject.opt(key));
                            } else if ("account_id".equals(key)) {
                                String value = String.valueOf(jsonObject.opt(key)).trim();
                                if (!PreCheck.isAnyBlankOrNull(value)) {
                                    handleParams.put("#account_id", jsonObject.opt(key));
                                }
                            } else if ("event_type".equals(key)) {
                                String value = String.valueOf(jsonObject.opt(key)).trim();
                                if (!PreCheck.isAnyBlankOrNull(value)) {
                                    handleParams.put("#type", jsonObject.opt(key));
                                }
                            } else {
                                properties.put(key, jsonObject.opt(key));
                            }
                        }
                    }
                    //是否是追踪事件，非追踪事件不填写#zone_offset
                    boolean isTrack = "track".equals(String.valueOf(handleParams.get("#type")));
                    if (isTrack) {
                        properties.put("#zone_offset", DateUtil.getZoneOffset());
                    } else {
                        handleParams.remove("#event_name");
                    }
                    handleParams.put("properties", properties);

                    // The event map is sent as a JSON string in the data field, alongside the app
                    // id and client "1".
                    Map<String, Object> params = new HashMap<>();
                    params.put("appid", appId);
                    params.put("client", "1");
                    params.put("data", JsonUtil.getInstance().toJson(handleParams));
                    // doReport posts and retries on this same pool thread, and every retry reuses
                    // the same params map.
                    doReport(url, params, TIMES_PUSH, callable);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                    if (null != callable) {
                        callable.call(false);
                    }
                }
            }
        });
    }

    /**
     * 批量上报
     *
     * @param batchData-批量上报的list集合，每条格式要求同单条上报
     */
    public void batchReport(final String url, final String appId, final String type, final String batchData, final Callable<Boolean> callable) {
        // Created lazily on first use; the same pool is shared with eventReport.
        if (null == mExecutor) {
            // 不限制最大线程数
            mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Public and common fields are built once per batch and copied into each
                    // entry, so every entry gets the same default #time unless its saved entry
                    // supplies its own.
                    List<Object> data = new ArrayList<>();
                    Map<String, Object> publicParams = getPublicParams(type);
                    Map<String, Object> commonParams = getCommonParams();
                    // If batchData is not a JSON array of strings, the catch below only logs, so
                    // the callback is not called and pushGameReport keeps the file.
                    List<String> localList = JsonUtil.getInstance().fromJson(batchData, ArrayList.class);
                    for (String eventJson : localList) {
                        if (PreCheck.isAnyBlankOrNull(eventJson)) {
                            continue;
                        }
                        Map eventData = new HashMap<>();
                        eventData.putAll(publicParams);
                        Map<String, Object> properties = new HashMap<>();
                        properties.putAll(commonParams);
                        JSONObject jsonObject = new JSONObject(eventJson);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if ("#time".equals(key)) {
                                eventData.put("#time", jsonObject.opt(key));
                            } else if ("eventKey".equals(key)) {
                                eventData.put("#event_name", jsonObject.opt(key));
                            } else if ("account_id".equals(key)) {
                                String value = String.valueOf(jsonObject.opt(key)).trim();
                                if (!PreCheck.isAnyBlankOrNull(value)) {
                                    eventData.put("#account_id", jsonObject.opt(key));
                                }
                            } else if ("event_type".equals(key)) {
                                String value = String.valueOf(jsonObject.opt(key)).trim();
                                if (!PreCheck.isAnyBlankOrNull(value)) {
                                    eventData.put("#type", jsonObject.opt(key));
                                }
                            } else {
                                properties.put(key, jsonObject.opt(key));
                            }
                        }
                        //是否是追踪事件，非追踪事件不填写#zone_offset
                        boolean isTrack = "track".equals(String.valueOf(eventData.get("#type")));
                        if (isTrack) {
                            properties.put("#zone_offset", DateUtil.getZoneOffset());
                        } else {
                            // Non-track entries lose their event name, the same rule eventReport
                            // applies.
                            eventData.remove("#event_name");
                        }
                        eventData.put("properties", properties);
                        data.add(eventData);
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("appid", appId);
                    params.put("client", "1");
                    // Unlike eventReport, the whole list goes in a single data_list field.
                    params.put("data_list", JsonUtil.getInstance().toJson(data));
                    doReport(url, params, TIMES_PUSH, callable);
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(TAG, "数数上报异常");
                }
            }
        });
    }

    private void doReport(final String url, final Map params, int times, Callable<Boolean> callable) {
        // Success requires a non-blank reply that lacks the network-error message and parses as
        // JSON with code 0. Anything else counts as a failure and may be retried.
        String result = HttpUtils.post(url, params);
        BaseUtil.logDebugMsg(TAG, "数数上报返回：" + result);
        try {
            boolean success = false;
            if (!PreCheck.isAnyBlankOrNull(result) && !result.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                JSONObject jsonObject = new JSONObject(result);
                success = jsonObject.getInt("code") == 0;
            }

            if (success) {
                BaseUtil.logDebugMsg(TAG, "shushu report success");
                if (null != callable) {
                    callable.call(true);
                }
            } else {
                // times counts retries left: starting at 3, failures recurse with 2, 1 and then 0,
                // so the server sees at most four posts before the callback gets false.
                if (times < 1) {
                    BaseUtil.logDebugMsg(TAG, "shushu report fail");
                    if (null != callable) {
                        callable.call(false);
                    }
                } else {
                    doReport(url, params, --times, callable);
                }
            }
        } catch (Exception e) {
            // A reply that is not valid JSON, or has no integer code, lands here and fails at once
            // without further retries.
            e.printStackTrace();
            if (null != callable) {
                callable.call(false);
            }
        }
    }

    /**
     * Retry budget passed by both eventReport and batchReport; 3 allows up to four posts per
     * report.
     */
    private static int TIMES_PUSH = 3;

    /**
     * #account_id uses the sid, then the user id, then an empty string when no user is set. A
     * blank type defaults to "track".
     */
    private Map getPublicParams(String type) {
        Map<String, Object> params = new HashMap<>();
        try {
            String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            params.put("#account_id", mUserBean != null ? !PreCheck.isAnyBlankOrNull(mUserBean.getSid()) ? mUserBean.getSid() : mUserBean.getUserId() : "");
            params.put("#time", time);

            if (PreCheck.isAnyBlankOrNull(type)) {
                params.put("#type", "track");
            } else {
                params.put("#type", type);
            }
            // Distinct id prefers the encrypted gaid and falls back to the encrypted Android id;
            // once set it is kept for later events.
            mDistinctId = PreCheck.isAnyBlankOrNull(mDistinctId) ? mGaid : mDistinctId;
            mDistinctId = PreCheck.isAnyBlankOrNull(mDistinctId) ? mAndroidId : mDistinctId;
            params.put("#distinct_id", mDistinctId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Builds the properties shared by every event: account name, SDK version, game code, channel,
     * OS and device data, plus the ids resolved below.
     */
    private Map getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        try {
            String pritatixAccount = "";
            if (mUserBean != null) {
                pritatixAccount = mUserBean.getUsername();
            }
            if (PreCheck.isAnyBlankOrNull(pritatixAccount)) {
                params.put("pritatix_account", "");
            } else {
                params.put("pritatix_account", pritatixAccount);
            }
            params.put("version", mSdkVersion);
            params.put("game_code", mGame);
            params.put("channel", mChannelNo);

            params.put("os_version", mOsVersion);
            params.put("device_name", mDeviceName);

            params.put("media", mMedia);
            params.put("androidid", mAndroidId);
            params.put("mac", mMac);
            params.put("screen_dpi", mResolution);
            // VPN state is checked afresh on every payload, which is why mContext is kept.
            params.put("vpnStatus", PhoneUtil.getVpnData(mContext) ? "1" : "0");
            mDeviceId = PreCheck.isAnyBlankOrNull(mDeviceId) ? mGaid : mDeviceId;
            mDeviceId = PreCheck.isAnyBlankOrNull(mDeviceId) ? mAndroidId : mDeviceId;
            params.put("device_id", mDeviceId);
            // gaid is added only when known, whereas device_id is always present, even when null.
            if (!PreCheck.isAnyBlankOrNull(mGaid)) {
                params.put("gaid", mGaid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Accepts a JSON string or an existing Map. Null, another type or unparsable JSON yields null,
     * which each caller treats as "no extra params".
     */
    private Map<String, Object> getParams(Object data) {
        try {
            Map<String, Object> dataMap = null;
            if (data == null) {
                //data 不能为空
                BaseUtil.logErrorMsg(TAG, "data 不能为空！");
                return null;
            } else if (data instanceof String) {
                JSONObject jsonObj = new JSONObject((String) data);
                dataMap = this.jsonToHashMap(jsonObj);
            } else if (data instanceof Map) {
                dataMap = (Map<String, Object>) data;
            } else {
                //data 必须为map对象或者json字符串
                BaseUtil.logErrorMsg(TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return dataMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private Map<String, Object> jsonToHashMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            // optString flattens every value to text, so nested objects become their JSON text and
            // numbers become strings.
            map.put(key, json.optString(key));
        }
        return map;
    }

    private String getDate() {
        try {
            // On a formatting error the current epoch milliseconds are returned as text, so a
            // value is always produced.
            return DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        } catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis() + "";
        }
    }

    private String getDate(long time) {
        try {
            // Formats with the device's default time zone; for example, time 0 gives the epoch
            // instant in local time, and on error the raw milliseconds are returned as text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return time + "";
        }
    }
}
