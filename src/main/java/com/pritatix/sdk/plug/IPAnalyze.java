/*
 * Looks up the caller's IP region by sending a signed JSON POST to a configurable address and
 * hands the outcome back as a JSON string with status, message and data. init reads the game and
 * channel values, applies the "ipanalyze" plug config and creates a pool of four threads; start
 * then checks its preconditions and runs the request on that pool. The HTTP answer is parsed into
 * flat string maps and server codes are translated. Each outcome except a missing callback reaches
 * the caller through notifyGame, which switches to the UI thread of the stored context. init has
 * to run before start, because start reads the flags and executor that init sets.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IPAnalyze extends ToolPlug implements PlugManager.IActivityActionListener{

    //是否开启功能
    private boolean mIsOpen = true;
    //配置的地址
    private String mUrlAddress = "https://ipservice.example/api/ipRegion/analysisIp";
    //解析需要游戏标识
    private String mGame = "";
    //解析需要渠道号
    private String mChannelId = "";
    //上下文环境
    private Context mActivity;
    //是否初始化成功
    private boolean mIsInitSuccess = false;

    //线程池
    private ExecutorService mExecutor = null;

    //接口返回状态码相关
    private final String STATUS_SUCCESS = "1";
    private final String STATUS_FAIL = "-1";
    /**
     * "-2" is sent only by analyzeFailNotify, for server codes it has no case for; "30" is sent
     * only by start, when the config has switched the feature off. "1" and "-1" are this plug's
     * own success and failure codes, not the server's.
     */
    private final String STATUS_UNKNOWN = "-2";
    private final String STATUS_CLOSE = "30";

    /**
     * Sets the state that start depends on: the stored context, the open and init flags, the game
     * value used in the signature, the request address and the executor. Lifecycle callbacks are
     * registered first, before any step that can throw.
     */
    @Override
    public void init(final Context activity) {
        mActivity = activity;
        //注册监听activity生命周期
        PlugManager.getInstance().registerActivityActionListener(this);
        // Reset to open on each call, so only a status of "0" in the current config keeps the
        // feature closed.
        mIsOpen = true;
        try{
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

            Map<String,Object> configMap = SdkConfigManager.getInstanse().getPlugConfig("ipanalyze");
            if(configMap!= null && configMap.size() > 0){
                // String.valueOf makes a numeric 0 and a text "0" both close the feature; a
                // missing status becomes the text "null" and leaves it open.
                if("0".equals(String.valueOf(configMap.get("status")))){
                    mIsOpen = false;
                }
                // A missing urlAddress key becomes the text "null" here, not a Java null, before
                // the blank check.
                String configUrl = String.valueOf(configMap.get("urlAddress"));
                if (!PreCheck.isAnyBlankOrNull(configUrl)) {
                    mUrlAddress = configUrl;
                }
            }
            // Reached only when the property reads and the config lookup did not throw. On an
            // exception the flag stays false and start answers "-1", while the executor below is
            // still created in both cases.
            mIsInitSuccess = true;
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"ipparse初始化失败");
            mIsInitSuccess = false;
        }
        //初始化线程池
        mExecutor = Executors.newFixedThreadPool(4);
    }

    /**
     * Checks run in a fixed order: a null callback only logs and returns, since there is nowhere
     * to report; a closed feature answers "30"; a failed init or a missing executor answers "-1".
     * Only then is the request handed to the pool, so start returns without waiting for the
     * network.
     */
    @Override
    public void start(final Context activity, final Callable<Object> callback, String data){
        super.start(activity,callback,data);
        try {
            if (callback == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }
            if(!mIsOpen){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                notifyGame(STATUS_CLOSE, "功能不可用！", callback);
                return;
            }
            if(!mIsInitSuccess){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！");
                notifyGame(STATUS_FAIL, "初始化失败！", callback);
                return;
            }
            if(null == mExecutor){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！无法执行");
                notifyGame(STATUS_FAIL, "初始化失败！无法执行", callback);
                return;
            }
            //开始解析ip
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                   // Runs on a pool thread; every result from here on is delivered later through
                   // notifyGame.
                   getIpAnalyzeResult(callback);
                }
            });
        }catch (Exception e){
            // Covers anything thrown by the checks or by execute, for example a pool that no
            // longer accepts tasks, and reports it as "-1".
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            notifyGame(STATUS_FAIL, "start 发生异常！", callback);
        }
    }

    /**
     * Both this method and close only defer to the base plug; no IP-specific work happens on event
     * reports or on close.
     */
    @Override
    public void eventReport(final Context activity, String eventKey, String eventValue, Callable<Object> callable) {
        super.eventReport(activity, eventKey, eventValue, callable);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * 开始解析IP
     */
    private void getIpAnalyzeResult(final Callable<Object> callable){
        // Builds the request body {timeStamp, originSign, sign}, where originSign is the game
        // value and sign is the MD5 of the game value, the formatted current time and a fixed
        // salt, joined in that order with no separators. For game "g1" the hashed text is "g1"
        // followed directly by the time text and then the salt. Any exception while building or
        // sending the request is reported as "-1".
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");
            String formatTime = DateUtil.getTimeFormat(new Date(),"yyyy-MM-dd HH:mm:ss");
            //签名：md5(游戏标识 + 时间 + 盐值)
            String sign = MD5Util.getMD5(mGame + formatTime + "SIGN_SALT_PLACEHOLDER");
            // The hash is lowercased only when it is not blank, so a blank result is sent as it
            // is.
            if(!PreCheck.isAnyBlank(sign)){
                sign = sign.toLowerCase();
            }
            Map<String,String> params = new HashMap<>();
            params.put("timeStamp",formatTime);
            params.put("originSign",mGame);
            params.put("sign",sign);
            String jsonParams = JsonUtil.getInstanceNoCode().toJson(params);

            // The answer arrives in this callback on whatever thread HttpUtils uses; notifyGame
            // moves each result onto the UI thread.
            HttpUtils.asyncPost(mUrlAddress,jsonParams, headers, new Callable<String>() {
                @Override
                public void call(String result) {
                    // An empty answer, or one containing the network-trouble text, is treated as a
                    // failed request and reported as "-1" without parsing.
                    if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试")) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "ip解析请求失败 " + result);
                        notifyGame(STATUS_FAIL, "ip解析请求失败", callable);
                        return;
                    }
                    try {
                        // getParams returns null for text that is not a JSON object. The resulting
                        // map holds only strings, so a nested data object comes back as its JSON
                        // text and is parsed a second time below.
                        Map<String, Object> resultMap = getParams(result);
                        if(null != resultMap){
                            //解析成功
                            String status = String.valueOf(resultMap.get("status"));
                            String message = String.valueOf(resultMap.get("message"));
                            BaseUtil.logDebugMsg(ConstantUtil.TAG,"ip解析返回状态：" + status + " ," + message);
                            // The server signals success with "0", which is passed on to the
                            // caller as this plug's "1".
                            if("0".equals(status)){
                                //拿出data数据传回游戏方
                                String dataStr = String.valueOf(resultMap.get("data"));
                                if(!PreCheck.isAnyBlankOrNull(dataStr)){
                                    // If data is not a JSON object, getParams returns null and
                                    // success is still reported, with a null data field.
                                    Map<String, Object> dataMap = getParams(dataStr);
                                    notifyGame(STATUS_SUCCESS,"success",dataMap,callable);
                                }else{
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "解析data为空");
                                    notifyGame(STATUS_FAIL,"解析data为空", callable);
                                }
                            }else {
                                // Any other server status, including a missing one that became the
                                // text "null", is translated by analyzeFailNotify.
                                analyzeFailNotify(status,message,callable);
                            }
                        }else{
                            BaseUtil.logErrorMsg(ConstantUtil.TAG,"ip解析返回数据解析失败！");
                            notifyGame(STATUS_FAIL,"ip解析返回数据解析失败！",callable);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        BaseUtil.logErrorMsg(ConstantUtil.TAG,"ip解析返回数据解析异常");
                        notifyGame(STATUS_FAIL,"ip解析返回数据解析异常",callable);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "解析ip异常");
            notifyGame(STATUS_FAIL,"解析ip异常",callable);
        }
    }

    /**
     * 错误码转换
     */
    private void analyzeFailNotify(String status,String resultMsg,Callable<Object> callable){
        // Maps a server failure status to the code and message handed to the caller. The listed
        // 7000x codes and 50001 are passed through unchanged, "1" becomes "-1", and anything else
        // becomes "-2" with the status appended to the default message. A non-blank server message
        // then replaces the built-in text. For example, status "70006" with an empty message gives
        // code "70006" and the frequency message, while status "99" with message "x" gives code
        // "-2" and message "x".
        String message;
        String code;
        switch (status) {
            case "70002":
                message = "参数错误";
                code = status;
                break;
            case "70007":
                message = "ip地址不合法或不存在";
                code = status;
                break;
            case "70004":
                message = "解析错误";
                code = status;
                break;
            case "70003":
                message = "签名错误";
                code = status;
                break;
            case "70006":
                message = "访问过于频繁";
                code = status;
                break;
            case "50001":
                message = "系统异常";
                code = status;
                break;
            case "1":
                message = "服务端解析失败";
                code = STATUS_FAIL;
                break;
            default:
                message = "未知错误" + status;
                code = STATUS_UNKNOWN;
                break;
        }
        if (!PreCheck.isAnyBlankOrNull(resultMsg)) {
            message = resultMsg;
        }
        notifyGame(code, message, callable);
    }

    /**
     * 状态回调
     */
    private void notifyGame(final String status, final String message, final Callable<Object> callable){
        // Shorthand for results that carry no data; the data field is sent as null.
        notifyGame(status,message,null,callable);
    }

    /**
     * Builds {status, message, data} and serialises it with JsonUtil on the UI thread, so results
     * reach the caller on that thread when mActivity is an Activity.
     */
    private void notifyGame(final String status, final String message, final Object result, final Callable<Object> callable){
        try{
            ((Activity)mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("status",status);
                    resultMap.put("message",message);
                    resultMap.put("data",result);
                    if(null != callable){
                        callable.call(JsonUtil.getInstanceNoCode().toJson(resultMap));
                    }
                }
            });
        }catch (Exception e){
            // Reached when the cast or runOnUiThread throws, for example when the context is not
            // an Activity or is null. The callback is then invoked directly on the current thread,
            // keeping status and data but replacing the message with a hint about the context.
            e.printStackTrace();
            Map<String,Object> resultMap = new HashMap<>();
            resultMap.put("status",status);
            resultMap.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            resultMap.put("data",result);
            if(null != callable){
                callable.call(JsonUtil.getInstanceNoCode().toJson(resultMap));
            }
        }
    }

    /**
     * The lifecycle hooks registered in init are all empty, and onNewIntent returns false.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * getParams 通用方法（string => map）
     */
    private Map<String,Object> getParams(Object jsonData){
        // Accepts JSON text, which is parsed into a flat map, or a Map, which is returned as the
        // same instance through an unchecked cast. Any other type, null input or a JSON parse
        // error gives null.
        try {
            if (null == jsonData) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }
            Map<String, Object> data = null;
            if (jsonData instanceof String) {
                JSONObject jsonObject = new JSONObject((String) jsonData);
                data = jsonToHashMap(jsonObject);
            } else if (jsonData instanceof Map) {
                data = (Map<String, Object>) jsonData;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return data;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * jsonToHashMap
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        // Copies only the top-level keys and turns every value into text with optString, so nested
        // objects and arrays stay as JSON text. An exception during the loop is logged, and the
        // keys copied so far are returned rather than thrown.
        Map<String, Object> map = new HashMap<String, Object>();
        try{
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
                String key = String.valueOf(iterator.next());
                map.put(key, jsonObject.optString(key));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }
}
