/*
 * Bridges a game to IronSource rewarded video ads and forwards ad events to two report helpers.
 * init reads the plug config, registers for Activity lifecycle callbacks, installs the rewarded
 * video listener and starts IronSource. It also creates the thread pool, so it must run before
 * start. start validates a JSON string of request fields, saves the callback and raw param, and
 * hands the request to the pool, where execMethod and ironSourceExec either query availability or
 * show an ad. Every answer to the game goes through notifyGame as JSON with status, message and
 * data, and later listener events reuse the callback and param saved by the latest start.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.flying.FlyingADLogHelper;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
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
 * PlugManager delivers Activity lifecycle hooks through IActivityActionListener; only onResume and
 * onPause do any work, and both forward the call to IronSource.
 */
public class OfficialSeaAd extends ToolPlug implements PlugManager.IActivityActionListener {

    /**
     * Activity
     */
    private Context mContext;

    /**
     * Receives notifications that are not tied to a single start call; only rewarded video
     * availability changes are sent to it, tagged with cType AdIronsourceVideoNotify.
     */
    private Callable<Object> mGlobalCallback;

	@Override
    public void setGlobalNotificationListener(Callable<Object> listener) {
        mGlobalCallback = listener;
    }

    /**
     * status 定义
     */
    private final String STATUS_SYSTEM_ERROR = "0";
    /**
     * These values fill the status field of each JSON reply. Every listener event, including a
     * failed show, is sent with STATUS_SUCCESS and carries its own outcome in data.code.
     */
    private final String STATUS_SUCCESS = "1";
    private final String STATUS_FAIL = "-1";
    private final String STATUS_CLOSE = "30";
    private final String STATUS_UNKNOWN = "-2";
    private final String STATUS_PARAMS_ERROR = "2";
    
    /**
     * message 定义
     */
    private final String MESSAGE_SUCCESS = "success";

    /**
     * 广告平台 定义
     */
    private final String PLATFORM_IRONSOURCE = "1";

    /**
     * 广告类型 定义
     */
    private final String TYPE_IRONSOURCE_R_VID = "1";

    /**
     * IronSource广告key
     */
    private String mIronSourceAppKey;

    /**
     * IronSource 是否已经初始化完毕
     */
    private boolean mIsIronSourceInitComplete;

    /**
     * 是否开启接入IronSource
     */
    private boolean mIronSourceIsOpen;

    /**
     * 固定线程池
     */
    private ExecutorService mExecutor = null;

    /**
     * 游戏名
     */
    private String mGame = "";

    /**
     * 渠道ID
     */
    private String mChannelId = "";
    
    /** 记录 **/
    private String mGameParam = "";
    /**
     * Request fields saved by start after validation and read by flyingReport and shushuReport.
     * Reports sent before the first accepted start, such as the one in init, therefore carry empty
     * strings.
     */
    private String mAdType = "";
    private String mAdPlace = "";
    private String mSid = "";
    /**
     * Callback and raw param of the latest start. Every rewarded video listener event replies
     * through this pair, so a newer start redirects the events of an ad that is still showing.
     */
    private Callable<Object> mCallable = null;

    @Override
    public void init(final Context context) {
        // The context is cast to Activity for IronSource.init, onResume, onPause and the shushu
        // report. With a non-Activity context those calls throw, and their try blocks catch the
        // exception.
        this.mContext = context;
        PlugManager.getInstance().registerActivityActionListener(this);
        // IronSource is enabled by default. Only a config value of "0" for ironSourceStatus turns
        // it off, and String.valueOf lets both a number 0 and a string "0" match. A missing or
        // empty plug config leaves it on and leaves the app key null.
        mIronSourceIsOpen = true;
        try {
            // 获取游戏名
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            // 渠道ID
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

            Map<String, Object> result = SdkConfigManager.getInstanse().getPlugConfig("officialSeaAd");
            if (result != null && result.size()>0){
                if ("0".equals(String.valueOf(result.get("ironSourceStatus")))){
                    mIronSourceIsOpen = false;
                }
                mIronSourceAppKey = String.valueOf(result.get("ironSourceKey"));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"OfficialSeaAd初始化失败"+":"+e.getMessage());
        }
        
        try {

            // 初始化飞天广告上报
            FlyingADLogHelper.getInstance().init(this.mContext);
            // 设置RewardedVideoAd广告监听
            IronSource.setRewardedVideoListener(mRewardedVideoListener);
            
            // Report status 1 is sent before IronSource.init is called. The listener is installed
            // just above, before init, and IronSource.init still runs when the config switch is
            // off; in that case start is what refuses requests.
            flyingReport(1, PLATFORM_IRONSOURCE, null);
            shushuReport(1, PLATFORM_IRONSOURCE, null);
            // IronSource初始化
            IronSource.init((Activity) this.mContext, mIronSourceAppKey, new InitializationListener() {

                // 加载完成
                @Override
                public void onInitializationComplete() {
                    // This flag is the only gate in ironSourceExec. Until the SDK calls back,
                    // every request is answered with STATUS_FAIL.
                    mIsIronSourceInitComplete = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"OfficialSeaAd 第三方广告插件初始化失败"+":"+e.getMessage());
        }
        
        // The pool is created last and outside both try blocks, so it exists even when config or
        // SDK setup failed. If start runs before init, execute throws and start's catch replies
        // with STATUS_FAIL.
        mExecutor = Executors.newFixedThreadPool(4);
    }

    @Override
    public void start(final Context context,
			              final Callable<Object> callback, final String param) {
        super.start(context, callback, param);

        try {
            // Without a callback there is nowhere to reply, so the request is dropped and only a
            // log line is written.
            if (callback == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"传入回调为空！");
                return;
            }
            // A blank param is answered with status "2", and the param echoed in data is an empty
            // string.
            if (PreCheck.isAnyBlankOrNull(param)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"param 参数不能为空！");
                notifyGame(STATUS_PARAMS_ERROR, "param 参数不能为空！", "",callback);
                return;
            }
            
            // Saved before parsing, so later listener events go to this callback even if the
            // checks below reject this request.
            mCallable = callback;
            mGameParam = param;
            
            // A JSON string is flattened to string values. For example,
            // {"adPlatform":1,"adType":1,"business":2,"place":"p","sid":"s"} yields "1", "1" and
            // "2" and passes every check below.
            Map<String, Object> map = getParams(param);
            
            // Text that is not a JSON object, and an empty object {}, are both answered with
            // status "2".
            if (map == null || map.size() < 1) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"参数解析异常，请检查！");
                notifyGame(STATUS_PARAMS_ERROR, "参数解析异常，请检查！", param,callback);
                return;
            }
            
            // String.valueOf turns a key that is absent from the map into the text "null", not
            // into a null reference.
            final String adPlatform = String.valueOf(map.get("adPlatform"));
            final String adType = String.valueOf(map.get("adType"));
            final String business = String.valueOf(map.get("business"));
            final String place = String.valueOf(map.get("place"));
            final String sid = String.valueOf(map.get("sid"));

            if (!isOpen(adPlatform)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"功能不可用:"+adPlatform);
                notifyGame(STATUS_CLOSE, "功能不可用:"+adPlatform, param,callback);
                return;
            }
            
            if (PreCheck.isAnyBlankOrNull(adPlatform)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"adPlatform为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adPlatform为空！", param,callback);
                return;
            }
            
            if (PreCheck.isAnyBlankOrNull(adType)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"adType为空！");
                notifyGame(STATUS_PARAMS_ERROR, "adType为空！", param,callback);
                return;
            }
            
            if (PreCheck.isAnyBlankOrNull(business)) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"business为空！");
                notifyGame(STATUS_PARAMS_ERROR, "business为空！", param,callback);
                return;
            }
            
            // An availability query (business "1") needs only platform, type and business. Any
            // other business, such as a show ("2"), must also carry place and sid.
            if (!TYPE_IRONSOURCE_R_VID.equals(business)) {
                if (PreCheck.isAnyBlankOrNull(place)) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,"place为空！");
                    notifyGame(STATUS_PARAMS_ERROR, "place为空！", param,callback);
                    return;
                }
                if (PreCheck.isAnyBlankOrNull(sid)) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,"sid为空！");
                    notifyGame(STATUS_PARAMS_ERROR, "sid为空！", param,callback);
                    return;
                }
            }
            
            // These fields are stored only after every check passes, so a rejected request leaves
            // the previous accepted request's values in later reports.
            mAdType = adType;
            mAdPlace = place;
            mSid = sid;
            
            // The IronSource work runs on the four-thread pool, so start returns before any reply.
            // Replies then arrive from a pool thread.
            mExecutor.execute(new Runnable() { 
                @Override
                public void run() {
                    execMethod(adPlatform,adType,business,place,sid,param,callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"start 发生异常！");
            notifyGame(STATUS_FAIL, "start 发生异常！", param,callback);
        }
    }

    @Override
    public void eventReport(Context context, String param, String data,
            Callable<Object> callback) {
        super.eventReport(context, param, data, callback);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
        try{
            // Activity Resume
            if (mContext != null) {
                // IronSource is told about the Activity's resume and pause. mContext is null only
                // before init, and a failed cast is caught and printed here.
                IronSource.onResume((Activity)mContext);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }

    @Override
    public void onPause() {
        try{
            // Activity Pause
            if (mContext != null) {
                IronSource.onPause((Activity)mContext);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /** 判断配置是否开启 **/
    private boolean isOpen(String adPlatform){
        // Returns the config switch for IronSource and true for every other platform. execMethod
        // then refuses those other platforms with STATUS_FAIL.
        switch (adPlatform) {
    		case PLATFORM_IRONSOURCE:
                return mIronSourceIsOpen;
    		default:
    			break;
        }
    	return true;
    }
    
    /** 执行方法 **/
    private void execMethod(final String adPlatform,final String adType,final String business,final String place,final String sid,final String param,final Callable<Object> callback){
        // Runs on a pool thread. Any exception that escapes ironSourceExec is answered with
        // STATUS_FAIL through the same callback.
        try {
            switch (adPlatform) {
                case PLATFORM_IRONSOURCE:
                    ironSourceExec(adType,business,place,sid,param,callback);
                    break;
                default:
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,"当前不支持该广告平台");
                    notifyGame(STATUS_FAIL, "当前不支该该广告平台", param, callback);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"执行出现异常！");
            notifyGame(STATUS_FAIL, "执行出现异常！", param, callback);
        }
        
    }
    
    /** Ironsource 广告相关处理 **/
    private void ironSourceExec(final String adType,final String business,final String place,final String sid,final String param,final Callable<Object> callback){
        // The SDK's initialization callback sets mIsIronSourceInitComplete. A request that arrives
        // before that is refused, not queued.
        if (!mIsIronSourceInitComplete) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"ironsource初始化尚未完成");
            notifyGame(STATUS_FAIL, "ironsource初始化尚未完成", param,callback);
            return;
        }
        // Only adType "1" is handled. Under it, a business other than "1" or "2" is answered as a
        // parameter error, like an unknown adType.
        switch (adType) {
            case TYPE_IRONSOURCE_R_VID:
             // 视频广告
                if (TYPE_IRONSOURCE_R_VID.equals(business)) {
                    // 查询是否有视频广告可用
                    boolean isAvailable = IronSource.isRewardedVideoAvailable();
                    // This reply is immediate: status "1", with data.code "1" when an ad is ready
                    // and "0" otherwise.
                    Map<String, String> result = new HashMap<String, String>();
                    if (isAvailable) {
                        result.put("code", "1");
                        result.put("msg", "广告可以播放");
                    } else {
                        result.put("code", "0");
                        result.put("msg", "广告不能播放");
                    }
                    notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, param,result,callback);
                } else if ("2".equals(business)) {
                    // 显示视频广告
                    flyingReport(3, PLATFORM_IRONSOURCE, null);
                    shushuReport(3, PLATFORM_IRONSOURCE, null);
                    // Showing only starts playback, after report status 3 has been sent. Its
                    // outcome reaches the game later through mRewardedVideoListener, using
                    // mCallable and mGameParam. Only an exception thrown by the call itself is
                    // answered here.
                    try {
                        IronSource.showRewardedVideo(place);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyGame(STATUS_FAIL, "IronSource.showRewardedVideo发生异常", param,callback);
                    }
                } else {
                    notifyGame(STATUS_PARAMS_ERROR, "不存在对应的business:"+business, param,callback);
                }
                break;  
            default:
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"不存在对应的adType:"+adType);
                notifyGame(STATUS_PARAMS_ERROR, "不存在对应的adType:"+adType, param,callback);
                break;
        }
    }
    

    /**
     * Reply with no extra data, so data holds only the param entry.
     */
    private void notifyGame(final String status, final String message, final String param, final Callable<Object> callback){
        notifyGame(status,message,param,null,callback);
    }
    
    /**
     * A map is used as given and gets the "param" key added to it, while a JSON string is parsed
     * into a new map. Example: status "1", message "success", data {code:"0", msg:m} and param P
     * give {"status":"1","message":"success","data":{"code":"0","msg":m,"param":P}}.
     */
    private void notifyGame(final String status, final String message, final String param, final Object data, final Callable<Object> callback){
        try {
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("status", status);
            if (PreCheck.isAnyBlankOrNull(message)) {
                res.put("message", "");
            } else {
                res.put("message", message);
            }
            Map<String, Object> dataMap = null;
            if (data != null) {
                dataMap = getParams(data);
            }
            if (dataMap == null) {
                dataMap = new HashMap<String,Object>();
            }
            dataMap.put("param", param);
            res.put("data", dataMap);
            // A null callback is tolerated, and the reply is dropped. This is the case for
            // listener events that arrive before any start has saved mCallable.
            if (callback != null) {
                callback.call(JsonUtil.getInstanceNoCode().toJson(res));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If building or delivering the reply throws, a second reply is sent with STATUS_FAIL
            // and a fixed message, rebuilt from the same data and param.
            Map<String, Object> res = new HashMap<String, Object>();
            res.put("status", STATUS_FAIL);
            res.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            Map<String, Object> dataMap = getParams(data);
            if (dataMap == null) {
                dataMap = new HashMap<String,Object>();
            }
            dataMap.put("param", param);
            res.put("data", dataMap);
            if (callback != null) {
                callback.call(JsonUtil.getInstanceNoCode().toJson(res));
            }
        }
    }
    
    /**
     * 飞天上报
     * 
     * @param adStatus
     * @param adPlatform
     */
    private void flyingReport(int adStatus, String adPlatform, String extend) {
        // Sends one event as JSON to FlyingADLogHelper, with the numeric status, the platform and
        // the fields saved by start. Status values used in this class: 1 at init, 2 available, 3
        // show requested, 4 opened, 5 closed, 7 show failed, 8 clicked, 10 rewarded. Failures are
        // only logged and never reach the game.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("status", adStatus);
            map.put("adPlatform", adPlatform);
            map.put("adType", mAdType);
            map.put("place", mAdPlace);
            map.put("sid", mSid);
            map.put("extend", extend);
            FlyingADLogHelper.getInstance().sdkReport(this.mContext,  JsonUtil.getInstanceNoCode().toJson(map), null);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"OfficialSeaAd | 飞天上报发生异常");
        }
    }
    
    /**
     * shushu上报
     * 
     * @param adStatus
     * @param adPlatform
     */
    private void shushuReport(int adStatus, String adPlatform, String extend) {
        // Sends the same payload as flyingReport, plus logType, to ShushuLogHelper. It casts
        // mContext to Activity, so a non-Activity context ends in the catch block.
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("status", adStatus);
            map.put("adPlatform", adPlatform);
            map.put("adType", mAdType);
            map.put("place", mAdPlace);
            map.put("sid", mSid);
            map.put("extend", extend);
            map.put("logType", "OfficialSeaAd");
            ShushuLogHelper.getInstance().doSdkIronSourceLogReport((Activity)mContext, JsonUtil.getInstanceNoCode().toJson(map), null);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG,"OfficialSeaAd | shushu上报发生异常");
        }
    }


    /**
     * 转换成map
     * 
     * @param data
     * @return
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getParams(final Object data) {
        // Returns null for null input, for objects that are neither String nor Map, and for text
        // that is not a JSON object. Callers treat null as a parse failure or as an empty data
        // map.
        try {
            if (data == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG,"data 不能为空！");
                return null;
            } else {
                Map<String, Object> result;
                if (data instanceof String) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(data));
                    result = jsonToHashMap(jsonObject);
                } else if (data instanceof Map) {
                    // The caller's map is returned as is, not copied, so later puts such as
                    // "param" change the caller's map.
                    result = (Map<String, Object>) data;
                } else {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG,"data 必须为map对象或者json字符串！");
                    return null;
                }
                return result;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * JSON 转 Map
     * 
     * @param jsonObject
     * @return
     * @throws Exception
     */
    private Map<String, Object> jsonToHashMap(final JSONObject jsonObject)
            throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            Iterator<String> iterators = jsonObject.keys();
            while (iterators.hasNext()) {
                String key = iterators.next();
                // optString stores every value as a string. Numbers become their text and nested
                // objects or arrays become their JSON text; for example, {"business":2} gives "2".
                result.put(key, jsonObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Installed in init before IronSource.init. Each event replies through notifyGame with
     * mGameParam and mCallable, setting data.code: 1 or 0 availability, 3 opened, 8 started, 7
     * ended, 2 rewarded, 5 closed, 6 show failed, 4 clicked.
     */
    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoAdOpened() {

            flyingReport(4, PLATFORM_IRONSOURCE, null);
            shushuReport(4, PLATFORM_IRONSOURCE, null);
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("code", "3");
            resultMap.put("msg", "显示广告");
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            flyingReport(5, PLATFORM_IRONSOURCE, null);
            shushuReport(5, PLATFORM_IRONSOURCE, null);
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("code", "5");
            resultMap.put("msg", "关闭广告");
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);
        }

        // Report status 2 is sent only when an ad becomes available. This is the only event that
        // also notifies mGlobalCallback, for example with
        // {"cType":"AdIronsourceVideoNotify","available":true}.
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Rewarded Video是否可以播放的回调，播放广告前需要先拿到该回调
            Map<String, String> resultMap = new HashMap<String, String>();
            if (available) {
                resultMap.put("code", "1");
                resultMap.put("msg", "广告可以播放");
                // 上报广告加载完成
                flyingReport(2, PLATFORM_IRONSOURCE, null);
                shushuReport(2, PLATFORM_IRONSOURCE, null);
            } else {
                resultMap.put("code", "0");
                resultMap.put("msg", "广告不能播放");
            }
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);

            if (mGlobalCallback != null) {
                Map<String, Object> notifyGlobalCallback = new HashMap<String, Object>();
                notifyGlobalCallback.put("cType", "AdIronsourceVideoNotify");
                notifyGlobalCallback.put("available", available);
                mGlobalCallback.call(JsonUtil.getInstanceNoCode().toJson(notifyGlobalCallback));
            }
        }

        // Started and ended carry only code and msg, and they are the only events not sent to
        // either report helper.
        @Override
        public void onRewardedVideoAdStarted() {
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("code", "8");
            resultMap.put("msg", "广告开始播放");
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);
        }

        @Override
        public void onRewardedVideoAdEnded() {
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("code", "7");
            resultMap.put("msg", "广告播放完成");
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);
        }

        // The placement name, reward name and amount come from the Placement the SDK passes in,
        // and they are placed in data next to code "2".
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            
            flyingReport(10, PLATFORM_IRONSOURCE, null);
            shushuReport(10, PLATFORM_IRONSOURCE, null);
            
            // 发放奖励 placement 播放广告上下文的信息
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("code", "2");
            resultMap.put("msg", "发放视频奖励状态");
            resultMap.put("placementName", placement.getPlacementName());
            resultMap.put("rewardName", placement.getRewardName());
            resultMap.put("rewardAmount", placement.getRewardAmount());
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);
        }

        // A failed show is still sent with status "1". The failure shows only as data.code "6", in
        // the error text in msg, and in the extend field of both reports.
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            flyingReport(7,PLATFORM_IRONSOURCE, ironSourceError.toString());
            shushuReport(7,PLATFORM_IRONSOURCE, ironSourceError.toString());
            // 广告播放失败，通知上层
            Map<String, String> resultMap = new HashMap<String, String>();
            resultMap.put("code", "6");
            resultMap.put("msg", "广告播放失败："+ironSourceError.toString());
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);
        }

        // Clicks carry the same Placement fields as a reward, under code "4".
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            flyingReport(8, PLATFORM_IRONSOURCE, null);
            shushuReport(8, PLATFORM_IRONSOURCE, null);
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("code", "4");
            resultMap.put("msg", "点击广告");
            resultMap.put("placementName", placement.getPlacementName());
            resultMap.put("rewardName", placement.getRewardName());
            resultMap.put("rewardAmount", placement.getRewardAmount());
            notifyGame(STATUS_SUCCESS, MESSAGE_SUCCESS, mGameParam,resultMap,mCallable);
        }
    };

}
