/*
 * Reports ad-playback events from the game to a remote endpoint and sends the outcome back to the
 * game as a JSON string. init reads game, channel, package and version data plus an optional
 * "flyingAdLog" plug config, then creates a thread pool. start validates the JSON or map argument
 * on the caller's thread and hands a report to the pool. execReport builds and signs the payload,
 * doReport posts it and retries on empty or network-busy replies, and every outcome ends in
 * notifyGame, which wraps status, message and the original param for the callback.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.ToolPlug;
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
 * @Description: AD回传插件
 * @Param context 当前activity上下文
 * @Param json    json字符串
 * 参数封装如下：
 * {
 * "status":1,//这里是数字
 * "adPlatform":"",//这里是字符串
 * "adType":"",//这里是字符串
 * "place":"",//这里是字符串
 * "sid":"",//这里是字符串
 * "extend":""//这里是字符串
 * }
 */

public class FlyingAdLog extends ToolPlug implements PlugManager.IActivityActionListener, IOnLoginListener {

    /**
     * Retry budget handed to doReport: with 3, a request is sent once and then re-sent up to three
     * more times, for at most four posts.
     */
    private static int TIMES_PUSH = 3;

    /**
     * Status codes returned to the game in the callback's "status" field; "0" is also the config
     * value that turns the feature off in init.
     */
    private final String STATUS_SYSTEM_ERROR;
    private final String STATUS_SUCCESS;
    private final String STATUS_FAIL;
    private final String STATUS_CLOSE;
    private final String STATUS_UNKNOWN;
    private final String STATUS_PARAMS_ERROR;
    private Context mContext;
    /**
     * 包名
     **/
    private String mPackageName;
    /**
     * 客户端版本号
     **/
    private String mPkgVerName;
    /**
     * 是否开启
     **/
    private boolean mIsOpen;
    /**
     * ironsource 回传
     **/
    private String mIronsourceUrl;
    /**
     * 密钥
     **/
    private String mSecretKey;

    /**
     * Stays null until init runs, which is what start's null check catches.
     */
    private ExecutorService mExecutor;

    /**
     * Set only after init reads every property and the plug config without throwing; start refuses
     * to report while it is false.
     */
    private boolean mIsInitSuccess;


    /**
     * 游戏标识
     **/
    private String mGame;
    /**
     * 渠道标识
     **/
    private String mChannelId;


    public FlyingAdLog() {
        STATUS_SYSTEM_ERROR = "0";
        STATUS_SUCCESS = "1";
        STATUS_FAIL = "-1";
        STATUS_CLOSE = "30";
        STATUS_UNKNOWN = "-2";
        STATUS_PARAMS_ERROR = "2";
        mIronsourceUrl = AesUtil.decrypt("");
        mSecretKey = AesUtil.decrypt("");
        mExecutor = null;
        mIsInitSuccess=false;
        mGame="";
        mChannelId="";
        mPackageName="";
    }


    @Override
    public void init(Context context) {

        mContext = context;
        // Registers for activity callbacks; the lifecycle methods below are all no-ops, so this
        // registration has no effect on reporting.
        PlugManager.getInstance().registerActivityActionListener(this);
        // Defaults to enabled, so a missing or empty plug config leaves reporting on.
        mIsOpen = true;
        try {

            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mPackageName = mContext.getPackageName();
            mPkgVerName = ApkUtil.getVersionName(mContext) + "";
            // Optional server-side overrides; each value is used only when present and non-blank.
            Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("flyingAdLog");
            if (plugConfig != null && plugConfig.size() > 0) {
                String status = String.valueOf(plugConfig.get("status"));
                // Only a config status of exactly "0" disables the feature; any other value, or
                // none, leaves it enabled.
                if (STATUS_SYSTEM_ERROR.equals(status)) {
                    mIsOpen = false;
                }
                String secretKey = String.valueOf(plugConfig.get("secretKey"));
                if (!PreCheck.isAnyBlankOrNull(secretKey)) {
                    mSecretKey = secretKey;
                }
                String ironsourceUrl = String.valueOf(plugConfig.get("ironsourceUrl"));
                // The URL must also begin with "http", so a malformed value keeps the previous
                // URL.
                if (!PreCheck.isAnyBlankOrNull(ironsourceUrl) && ironsourceUrl.startsWith("http")) {
                    mIronsourceUrl = ironsourceUrl;
                }
            }
            mIsInitSuccess=true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "FlyingAdLog | 初始化失败", e);
            mIsInitSuccess=false;
        }

        // Created outside the try, so the pool exists even when init failed; start then stops at
        // the mIsInitSuccess check instead.
        mExecutor = Executors.newFixedThreadPool(4);
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returning false leaves the intent to other listeners.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLogin(String param) {

    }

    @Override
    public void onLogout(String param) {

    }


    @Override
    public void start(Context context, final Callable<Object> callable, final String param) {

        // Checks run in order: missing callback (no reply is possible), feature closed ("30"),
        // failed init ("-1"), then parameters ("2"); the first failure returns.
        super.start(context, callable, param);
        try {
            if (callable == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }
            if (!mIsOpen) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                notifyGame(STATUS_CLOSE, "功能不可用！", "", callable);
                return;
            }
            if(!mIsInitSuccess){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！");
                notifyGame(STATUS_FAIL, "初始化失败！", "", callable);
                return;
            }
            if (mExecutor == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！无法执行");
                notifyGame(STATUS_FAIL, "初始化失败！无法执行", "", callable);
                return;
            }

            // Accepts a JSON string or a Map; null, unparsable or empty input all give status "2"
            // with the raw param echoed back.
            Map<String, Object> params = getParams(param);

            if (params == null || params.size() < 1) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "");
                notifyGame(STATUS_PARAMS_ERROR, "", param, callable);
                return;
            }

            // When the input is a JSON string, jsonToHashMap has already turned every value into a
            // string, so status 1 arrives here as "1".
            final String statusStr = String.valueOf(params.get("status"));
            final String adPlatform = String.valueOf(params.get("adPlatform"));
            final String adType = String.valueOf(params.get("adType"));
            final String place = String.valueOf(params.get("place"));
            final String sid = String.valueOf(params.get("sid"));
            final String extend = String.valueOf(params.get("extend"));


            if (PreCheck.isAnyBlankOrNull(statusStr)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "status为空！");
                notifyGame(STATUS_PARAMS_ERROR, "status为空！", param, callable);
                return;
            }
            // A non-numeric status such as "abc" throws NumberFormatException, which the outer
            // catch reports as status "-1".
            final int status = Integer.parseInt(statusStr);

            if (PreCheck.isAnyBlankOrNull(adPlatform)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "adPlatform为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adPlatform为空！", param, callable);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(adType)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "adType为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adType为空！", param, callable);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(place)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "place为空！");
                notifyGame(STATUS_PARAMS_ERROR, "place为空！", param, callable);
                return;
            }

            if (PreCheck.isAnyBlankOrNull(sid)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "sid为空！");
                notifyGame(STATUS_PARAMS_ERROR, "sid为空！", param, callable);
                return;
            }

            // Only the network work leaves the caller's thread; the validated values are captured
            // as finals for the pool thread.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    execReport(status, adPlatform, adType, place, sid, extend, param, callable);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            notifyGame(STATUS_FAIL, "start 发生异常！", param, callable);
        }

    }

    @Override
    public void eventReport(Context context, String eventKey, String eventValue, Callable<Object> callable) {
        super.eventReport(context, eventKey, eventValue, callable);
    }

    @Override
    public void close() {
        super.close();
    }

    //--------------------------------------------------------Tools------------------------------------------------------------------------------------------------------

    private void execReport(int status, String adPlatform, String adType, String place, String sid, String extend, String param, Callable<Object> callable) {


        try {

            // Stays empty unless the platform is recognised below.
            String url = "";
            Map map = new HashMap();
            map.put("gameCode", mGame);
            map.put("bundleId", mPackageName);
            map.put("channel", mChannelId);
            map.put("clientVer", mPkgVerName);
            // The account is the channel id with the sid appended, for example channel "c1" and
            // sid "42" give "c142"; the signature below builds it the same way.
            map.put("account", mChannelId + sid);
            map.put("timestamp", System.currentTimeMillis() + "");
            map.put("sid", sid);
            map.put("status", status);
            map.put("place", place);
            // Only adType "1" gets a placement label; every other type sends an empty string.
            map.put("placeType", "1".equals(adType) ? "激励视频" : "");
            String media = "";
            // Only platform "1" is mapped; any other value leaves both media and the target URL
            // empty.
            if ("1".equals(adPlatform)) {
                media = "ironsource";
                url = mIronsourceUrl;
            }
            map.put("media", media);
            map.put("extend", extend);


            // 签名只覆盖 account、channel、gameCode、sid 四个字段
            String account = mChannelId + sid;
            // Fields appear in alphabetical key order; with game "g", channel "c1" and sid "42"
            // the message is "account=c142&channel=c1&gameCode=g&sid=42", HMAC-SHA1 signed with
            // mSecretKey and lower-cased.
            String message = "account=" + account + "&channel=" + mChannelId + "&gameCode=" + mGame + "&sid=" + sid;
            String sign = HmacSignUtil.HmacSHA1Encrypt(message, mSecretKey).toLowerCase();
            map.put("sign", sign);
            doReport(url, map, param, TIMES_PUSH, callable);

        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "上报参数处理出现异常！");
            notifyGame(STATUS_FAIL, "上报参数处理出现异常！", param, callable);
        }

    }


    /**
     * Posts the payload and handles the reply in the callback; a retry calls this method again
     * from that callback with times lowered by one, so retries chain one after another rather than
     * running in parallel.
     */
    private void doReport(final String url, final Map map, final String param, final int times, final Callable<Object> callable) {


        String json = "";
        try {
            // If serialization throws, the body stays empty and the post still goes out.
            json = JsonUtil.getInstanceNoCode().toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/json");
        HttpUtils.asyncPost(url, json, headerMap, new Callable<String>() {
            @Override
            public void call(String result) {

                BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLog | report result : " + result);

                try {

                    // An empty reply or the network-busy text counts as a transport failure and is
                    // retried; any other reply is treated as a server answer and is not retried.
                    if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试")) {
                        // With TIMES_PUSH 3, calls run with times 3, 2, 1 and 0; only the call at
                        // 0 gives up and reports "-1".
                        if (times < 1) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "FlyingAdLog | report fail 已经重推3次");
                            notifyGame(STATUS_FAIL, "fail:" + result, param, callable);
                        } else {
                            doReport(url, map, param, times - 1, callable);
                        }

                        return;
                    }

                    // The server reply must be JSON with an integer "status"; a missing field or
                    // non-JSON text lands in the catch and is reported as "-1" with the raw reply.
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Server status 0 is the only success; anything else is passed back as "-1"
                    // with the server's status and message inside data.
                    if (status == 0) {
                        notifyGame(STATUS_SUCCESS, "success", param, callable);
                    } else {
                        String message = jsonObject.getString("message");
                        Map maps = new HashMap();
                        maps.put("status", status);
                        maps.put("message", message);
                        notifyGame(STATUS_FAIL, message, param, maps, callable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "fail:" + result, param, callable);
                }
            }
        });
    }

    /**
     * Shortcut for outcomes that carry no extra data besides the echoed param.
     */
    private void notifyGame(final String status, final String message, final String param, final Callable<Object> callable) {
        notifyGame(status, message, param, null, callable);
    }

    /**
     * Builds {"status", "message", "data"} where data always holds "param"; a blank or null
     * message becomes "". Nothing is sent when callable is null.
     */
    private void notifyGame(final String status, final String message, final String param, final Object data, final Callable<Object> callable) {
        try {
            Map resultMap = new HashMap();
            resultMap.put("status", status);
            if (PreCheck.isAnyBlankOrNull(message)) {
                resultMap.put("message", "");
            } else {
                resultMap.put("message", message);
            }
            Map<String, Object> dataMap = null;
            if (data != null) {
                // A Map is used as is rather than copied, so the "param" entry below is written
                // into the caller's map.
                dataMap = getParams(data);
            }

            if (dataMap == null) {
                dataMap = new HashMap<>();
            }
            // Echoing the original param lets the game match a reply to the request that caused
            // it.
            dataMap.put("param", param);

            resultMap.put("data", dataMap);
            if (callable != null) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(resultMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback reply with the same shape and a fixed message, built if forming or
            // delivering the first reply throws.
            Map resultMap = new HashMap();
            resultMap.put("status", STATUS_FAIL);
            resultMap.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            Map<String, Object> dataMap = getParams(data);
            if (dataMap == null) {
                dataMap = new HashMap<>();
            }
            dataMap.put("param", param);
            resultMap.put("data", dataMap);
            if (callable != null) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(resultMap));
            }
        }
    }


    /**
     * Normalises input into a map: JSON strings are parsed, Maps are cast, and null, other types
     * or a parse error all give null after logging.
     */
    private Map<String, Object> getParams(Object object) {
        try {
            if (object == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }

            Map<String, Object> result = null;

            if (object instanceof String) {
                JSONObject jsonObject = new JSONObject((String) object);
                result = jsonToHashMap(jsonObject);
            } else if (object instanceof Map) {
                // Unchecked cast: the map's keys and values are not checked, and later writes go
                // into the caller's map.
                result = (Map<String, Object>) object;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * @param jsonObject
     * @return map
     * @Description json 转为 map
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {

        // Flattens one level of the object; values become strings via optString, so numbers turn
        // into text and nested objects or arrays into their JSON text.
        Map<String, Object> map = new HashMap<>();
        try {
            Iterator nameItr = jsonObject.keys();
            while (nameItr.hasNext()) {
                String name = String.valueOf(nameItr.next());
                // A failure partway through keeps the entries read so far, since the catch below
                // returns the partly filled map.
                map.put(name, jsonObject.optString(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
