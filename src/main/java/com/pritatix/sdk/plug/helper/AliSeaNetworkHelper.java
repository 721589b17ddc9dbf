/*
 * Forwards network-check requests to the plugin registered as "AliSeaNetwork", reshaping the JSON
 * params on the way. When the plugin is missing or the params can't be used, it answers the caller
 * directly with a status JSON. One instance comes from a holder class, and the plugin reference is
 * static, looked up on first use and then cached.
 */
package com.pritatix.sdk.plug.helper;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.PreCheck;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阿里网络插件
 */
public class AliSeaNetworkHelper {
    /**
     * Stays null, and is looked up again on the next call, until PlugManager returns a plugin.
     */
    private static ToolPlug mAliNetwork;
    private AliSeaNetworkHelper(){

    }
    /**
     * The holder class is initialized only on first access, and JVM class initialization runs
     * once, so the instance is created once without explicit locking.
     */
    public static AliSeaNetworkHelper getInstance(){
        return AliSeaNetworkHolder.INSTANCE;
    }
    public void checkAll(Context activity, String params, Callable callable) {
        try {
            String method = "checkAll";
            if (mAliNetwork == null) {
                mAliNetwork = PlugManager.getInstance().getToolPlug("AliSeaNetwork", activity);
            }
            if (mAliNetwork == null) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置阿里网络检测插件");
                // Status "10" marks a missing plugin, distinct from the "-1" used for unusable
                // params or exceptions.
                notifyGame(activity, "10", "未配置阿里网络检测插件", params, callable);
                return;
            }
            Map<String, Object> mapParams = MapUtil.getInstance().getMapParams(params);
            if (mapParams != null && mapParams.size() > 0) {
                // The plugin receives the operation name inside the JSON payload as "method":
                // "checkAll".
                mapParams.put("method", method);
                /**url解析为list*/
                String url = String.valueOf(mapParams.get("url"));
                if (!PreCheck.isAnyBlankOrNull(url)) {
                    List list = JsonUtil.getInstance().fromJson(url, List.class);
                    if (list != null && list.size() > 0) {
                        /**重新赋值*/
                        mapParams.put("url", list);
                    }
                }
                String data = JsonUtil.getInstance().toJson(mapParams);
                // The caller's callable is handed to the plugin; this helper sends nothing more on
                // this path.
                mAliNetwork.start(activity, callable, data);
            } else {
                // A null or empty map after parsing is reported as a parse failure.
                notifyGame(activity,"-1", "参数解析失败", params, callable);
            }
        }catch (Exception e){
            e.printStackTrace();
            notifyGame(activity,"-1", "调用网络检测插件异常", params, callable);
        }

    }
    /**
     * 数据回调
     */
    private static void notifyGame(final Context activity,final String status, final String message, final String data, final Callable<Object> callable) {
        // The callback normally runs on the UI thread, with data always an empty object. If the
        // context is not an Activity the cast throws, and the catch answers at once on the current
        // thread with status -1 and the original params under data.param.
        try {
            ((Activity)activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map result = new HashMap();
                    result.put("status", status);
                    result.put("message", PreCheck.isAnyBlankOrNull(message)?"":message);
                    result.put("data", new HashMap());
                    String jsonResult = JsonUtil.getInstance().toJson(result);
                    if (null != callable) callable.call(jsonResult);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Map result = new HashMap();
            result.put("status", "-1");
            result.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            Map param = new HashMap();
            param.put("param",data);
            result.put("data",param);
            String json = JsonUtil.getInstance().toJson(result);
            if (null!=callable)callable.call(json);
        }
    }
    private static class AliSeaNetworkHolder{
        private static final AliSeaNetworkHelper INSTANCE = new AliSeaNetworkHelper();
    }
}
