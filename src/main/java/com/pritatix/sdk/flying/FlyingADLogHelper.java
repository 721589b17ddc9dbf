/*
 * Reports ad SDK events to a server as signed JSON posts run on a four-thread pool, retrying
 * failed posts. init must run first: it reads game, channel, package and version, applies plugin
 * config overrides for the on/off switch, secret key and report URL, and creates the executor.
 * sdkReport checks the switch, init state and input, parses the event status, then queues
 * execReport, which builds the fields and HmacSHA1 sign and hands them to doReport for posting.
 * The Callable gets false on each failure path and, after a parsed response, whether its status
 * was 0.
 */
package com.pritatix.sdk.flying;

import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HmacSignUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * <p>Description: 广告SDK上报数据</p>
 */

public class FlyingADLogHelper {

    //广告平台：1.ironsource
    //广告类型：1.激励视频

    private static int TIMES_PUSH = 3;
    private Context mContext;
    /**
     * Stays null until init; sdkReport refuses to run while it is null.
     */
    private ExecutorService mExecutor = null;
    /**
     * Set false when init's setup throws; the executor is still created, but sdkReport stops on
     * this flag.
     */
    private boolean mIsInitSuccess = false;
    /**
     * Only init sets this to true, so before init sdkReport reports false at its first check.
     */
    private boolean mIsOpen;
    /**
     * Decrypted once when the singleton is built; init may replace both values from plugin config.
     */
    private String mIronsourceUrl = AesUtil.decrypt("");
    private String mSecretKey = AesUtil.decrypt("");

    private String mGame = "";
    private String mChannelNo = "";
    private String mPackageName = "";
    /**
     * Built with + "", so a null version name becomes the text "null".
     */
    private String mPkgVerName;

    /**
     * The holder class defers creation until first use, and class initialization runs it once.
     */
    public static FlyingADLogHelper getInstance() {
        return FlyingADLogHolder.INSTANCE;
    }

    private static class FlyingADLogHolder {
        private static final FlyingADLogHelper INSTANCE = new FlyingADLogHelper();
    }


    public void init(Context context) {
        mContext = context;
        mIsOpen = true;//默认开启
        try {
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mPackageName = mContext.getPackageName();
            mPkgVerName = ApkUtil.getVersionName(mContext) + "";

            Map<String, Object> flyingAdLog = SdkConfigManager.getInstanse().getPlugConfig("flyingAdLog");
            if (flyingAdLog != null && flyingAdLog.size() > 0) {

                // String.valueOf turns a missing key into "null", which is not "0", so only an
                // explicit "0" turns reporting off.
                String state = String.valueOf(flyingAdLog.get("status"));
                if ("0".equals(state)) {//默认是开启1的，所以这里只关闭操作，功能没开启不配置
                    mIsOpen = false;
                }
                String secretKey = String.valueOf(flyingAdLog.get("secretKey"));
                if (!PreCheck.isAnyBlankOrNull(secretKey)) {
                    mSecretKey = secretKey;
                }
                String ironUrl = String.valueOf(flyingAdLog.get("ironsourceUrl"));
                // The http prefix check also rejects the "null" text produced by a missing key.
                if (!PreCheck.isAnyBlankOrNull(ironUrl) && ironUrl.startsWith("http")) {
                    mIronsourceUrl = ironUrl;
                }

            }
            mIsInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 初始化失败", e);
            mIsInitSuccess = false;
        }
        // Created outside the try, so a pool exists even after a failed init.
        mExecutor = Executors.newFixedThreadPool(4);
    }


    /**
     * Checks run in a fixed order and each failure calls back false on the caller's thread; later
     * outcomes arrive from the pool task or the HTTP callback.
     */
    public void sdkReport(Context context, final String data, Callable callable) {
        if (!mIsOpen) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 开关未打开");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }
        if (!mIsInitSuccess) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }
        if (mExecutor == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 初始化失败！无法执行");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }

        Map<String, Object> map = getParams(data);
        if (map == null || map.size() < 1) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }
        // Missing keys become the text "null" through String.valueOf, so sid and extend are sent
        // as "null" when absent.
        final String status = String.valueOf(map.get("status"));
        final String adPlatform = String.valueOf(map.get("adPlatform"));
        final String adType = String.valueOf(map.get("adType"));
        final String place = String.valueOf(map.get("place"));
        final String sid = String.valueOf(map.get("sid"));
        final String extend = String.valueOf(map.get("extend"));
        if (PreCheck.isAnyBlankOrNull(status)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | status为空！");
            if (callable != null) {
                callable.call(false);
            }
            return;
        }
        final int execStatus;
        // For example "7" parses to 7, which later adds extend; "abc" fails here and reports
        // false.
        try {
            execStatus = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            if (callable != null) {
                callable.call(false);
            }
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execReport(execStatus, adPlatform, adType, place, sid, extend, data, callable);
            }
        });

    }


    /**
     * Runs on a pool thread. account joins channel and sid with no separator, e.g. channel "12"
     * and sid "abc" give "12abc".
     */
    private void execReport(final int status,
                            final String adPlatform,
                            final String adType,
                            final String place, final String sid,
                            final String extend,
                            final String param,
                            Callable<Object> callable) {

        final Map<String, Object> params = new HashMap<>();

        try {

            params.put("gameCode", mGame);
            params.put("bundleId", mPackageName);
            params.put("channel", mChannelNo);
            params.put("clientVer", mPkgVerName);
            String account = mChannelNo + sid;//进行了拼接
            params.put("account", account);

            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("sid", sid);
            params.put("status", status);
            params.put("place", place);
            //目前只有一种占位类型：激励视频
            String adTypeStr = "";
            // Only adType "1" gets a label; other values send an empty placeType.
            if ("1".equals(adType)) {
                //激励视频
                adTypeStr = "激励视频";
            }
            params.put("placeType", adTypeStr);
            String adPlatformStr = "";
            String reportUrl = "";
            // Only adPlatform "1" sets media and a report URL; any other value leaves both as
            // empty strings.
            if ("1".equals(adPlatform)) {
                adPlatformStr = "ironsource";
                reportUrl = mIronsourceUrl;//上报地址
            }

            params.put("media", adPlatformStr);
            // extend is sent only for status 7.
            if (status == 7) {
                params.put("extend", extend);
            }
            //sign：account、channel、gameCode、sid 按字段名排序拼接，用secretKey做HmacSHA1，再转全小写
            String sign = HmacSignUtil.HmacSHA1Encrypt("account=" + account + "&channel=" + mChannelNo + "&gameCode=" + mGame + "&sid=" + sid, mSecretKey);

            params.put("sign", sign.toLowerCase());
            //将参数形成json字符串上报
            doReport(reportUrl, params, param, TIMES_PUSH, callable);

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLogHelper | 上报参数处理出现异常！");
            if (callable != null) {
                callable.call(false);
            }
        }

    }

    /**
     * times counts remaining retries, so the initial 3 allows up to four posts in all; each retry
     * is issued at once from inside the response callback.
     */
    private void doReport(final String url, final Map params, final String gameParams, final int times, Callable<Object> callable) {

        String content = "";
        try {
            // If serialization fails the post still goes out with an empty body.
            content = JsonUtil.getInstanceNoCode().toJson(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HttpUtils.asyncPost(url, content, headers, new Callable<String>() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void call(String result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | asyncPost report result : " + result);
                try {
                    // A blank result or the network-trouble text counts as a failed post and
                    // triggers a retry.
                    if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试")) {
                        //请求失败时重推，最多重推TIMES_PUSH次
                        if (times < 1) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report fail 已经重推3次 : " + result);
                            if (callable != null) {
                                callable.call(false);
                            }
                            return;
                        } else {
                            doReport(url, params, gameParams, times - 1, callable);
                        }
                    } else {
                        // A non-JSON result or a missing integer status throws and is reported as
                        // false in the catch below.
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        //成功
                        if (status == 0) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report success : " + result);
                        } else {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report fail : " + result);
                        }
                        if (callable != null) {
                            // The callback receives a Boolean that is true only for status 0.
                            callable.call(status == 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLogHelper | report fail 发生异常 : " + result);
                    if (callable != null) {
                        callable.call(false);
                    }
                }

            }
        });


    }


    /**
     * A String is parsed as a JSON object and flattened; a Map is used as is through an unchecked
     * cast; any other type, null or a parse error yields null.
     */
    private Map<String, Object> getParams(Object data) {
        try {
            if (data == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }
            Map<String, Object> map;
            if (data instanceof String) {
                map = jsonToHashMap(new JSONObject((String) data));
            } else if (data instanceof Map) {
                map = (Map<String, Object>) data;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * optString turns every value into text, so a numeric status 7 arrives as "7" and a nested
     * object arrives as its JSON text.
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonObj) throws Exception {
        Map<String, Object> keyValues = new HashMap<>();
        try {
            for (Iterator<String> iter = jsonObj.keys(); iter.hasNext(); ) {
                String key = iter.next();
                keyValues.put(key, jsonObj.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyValues;
    }


}
