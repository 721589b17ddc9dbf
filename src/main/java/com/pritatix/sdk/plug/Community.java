/*
 * Opens a community page on Facebook or Discord for the game and reports refusals and failures
 * back to it as JSON through a callback. init stores the context, registers with PlugManager and
 * reads the "community" plug config, where a "status" of "0" turns the feature off. init must run
 * before start, because start relies on the stored context and the open flag. start checks the
 * callback, the open flag and the param string, parses param into a map, and execMethod picks the
 * Facebook or Discord path from its "method" value. Every refusal or error goes through
 * notifyGame, while a successful launch sends no callback.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description Facebook/Discord（论坛）入口
 */
public class Community extends ToolPlug implements PlugManager.IActivityActionListener {
    /**
     * Stored as a Context, but notifyGame casts it to Activity. A non-Activity context makes that
     * cast fail, and the callback then runs on the caller's thread.
     */
    private Context mActivity;
    /**
     * The field defaults to false, so a start before init is answered with status "30". init sets
     * it true and clears it only when the config status is "0".
     */
    private boolean mIsOpen;


    /**
     * Facebook 官网地址
     */
    private final String FACEBOOK_URL = AesUtil.decrypt("");

    /**
     * Discord 官网地址
     */
    private final String DISCORD_URL = AesUtil.decrypt("");

    /**
     * discord服务器
     */
    private final String DISCORD_SERVER = "";

    /**
     * Facebook 应用包名
     */
    private final String FACEBOOK_PKG_NAME = "com.facebook.katana";

    /**
     * PlugManager lifecycle callbacks; this plug needs no work in any of them.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returns false for every intent, because this plug handles no incoming intents.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void init(Context context) {
        this.mActivity = context;
        // Registering lets PlugManager deliver the activity callbacks declared by
        // IActivityActionListener to this plug.
        PlugManager.getInstance().registerActivityActionListener(this);
        // Starts open, so a missing or empty config, or an exception while reading it, leaves the
        // feature enabled.
        mIsOpen = true;
        try {
            //获取功能配置
            Map<String, Object> params = SdkConfigManager.getInstanse().getPlugConfig("community");
            if (params != null && params.size() > 0) {
                //0是关闭，1是开启，
                String status = String.valueOf(params.get("status"));
                // String.valueOf turns a missing key into "null", which is not "0", so the feature
                // stays open. An Integer 0 becomes "0" and closes it.
                mIsOpen = !"0".equals(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败", e);
        }
    }

    //跳转到社区，参数为String的method必须为discord或者facebook
    @Override
    public void start(final Context context, Callable<Object> callable, String param) {
        // The base class gets the call first; this class then adds its own checks.
        super.start(context, callable, param);
        try {
            // With no callback nothing can be reported, so this only logs and returns.
            if (callable == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }
            if (!mIsOpen) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                Map<String, Object> result = new HashMap<>();
                result.put("data", "此功能暂未开启！");
                // Status "30" means the feature is disabled. The method is empty because param has
                // not been parsed yet.
                notifyGame("30", "", result, callable);
                return;
            }
            if (param == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "param 参数不能为空！");
                Map<String, Object> result = new HashMap<>();
                result.put("data", "param 参数不能为空！");
                notifyGame("2", "", result, callable);
                return;
            }
            Map<String, Object> params = getParams(param);
            // getParams returns null for malformed JSON. Both that and an empty object like "{}"
            // are answered with status "2".
            if (params == null || params.size() < 1) {
                Map<String, Object> result = new HashMap<>();
                result.put("data", "");
                notifyGame("2", "", result, callable);
                return;
            }
            // A missing "method" key passes null, and switching on a null String throws
            // NullPointerException. execMethod catches it and reports "-1".
            execMethod((String) params.get("method"), params, callable);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "调用start异常", e);
            Map<String, Object> result = new HashMap<>();
            result.put("data", "调用start异常");
            notifyGame("-1", "", result, callable);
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

    /**
     * 执行指定方法
     *
     * @param method
     * @param params
     * @param callable
     */
    private void execMethod(String method, Map<String, Object> params, Callable<Object> callable) {
        try {
            // Matching is case-sensitive: "Facebook" falls through to the default branch and gets
            // status "3".
            switch (method) {
                case "facebook":
                    gotoFacebook(method, params, callable);
                    break;
                case "discord":
                    gotoDiscord(method, params, callable);
                    break;
                default:
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "找不到指定方法,请重新确认!!");
                    Map<String, Object> result = new HashMap<>();
                    result.put("data", "找不到指定方法,请重新确认!!");
                    notifyGame("3", method, result, callable);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "执行方法异常", e);
            Map<String, Object> result = new HashMap<>();
            result.put("data", "执行方法异常");
            notifyGame("-1", method, result, callable);
        }
    }

    /**
     * 跳转Facebook界面
     *
     * @param params
     */
    private void gotoFacebook(final String method, final Map<String, Object> params, Callable<Object> callable) {
        try {
            //检测是否安装该apk
            boolean installApp = ApkUtil.hasInstallApp(mActivity, FACEBOOK_PKG_NAME);
            if (installApp) {
                toFacebookFans(method, params, callable);
            } else {
                String msg = ResUtil.getLocalString("lt_other_common_uninstall_app");
                // Falls back to a fixed English text when the localized resource is blank or
                // absent.
                if (PreCheck.isAnyBlankOrNull(msg)) {
                    msg = "App not installed";
                }
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                Map<String, Object> result = new HashMap<>();
                result.put("data", msg);
                // Status "4" means the app is missing. The player also sees the same text as a
                // toast.
                notifyGame("4", method, result, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> result = new HashMap<>();
            result.put("data", "跳转facebook异常1");
            notifyGame("-1", method, result, callable);
        }
    }

    /**
     * 跳转Discord
     *
     * @param params
     */
    private void gotoDiscord(String method, final Map<String, Object> params, Callable<Object> callable) {
        try {
            String discordUrl = DISCORD_URL;
            // An optional server id is appended as a path segment. For example, "abc" gives
            // DISCORD_URL + "/abc", and a blank value keeps DISCORD_URL alone.
            String discordServer = (String) params.get("discordServer");
            if (!PreCheck.isAnyBlankOrNull(discordServer)) {
                discordUrl = DISCORD_URL + "/" + discordServer;
            }
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "gotoDiscord" + " discordUrl=" + discordUrl);
            //调转discord网址
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(discordUrl));
            // If no app can handle the URI, startActivity throws ActivityNotFoundException. The
            // catch below reports it as "-1".
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> result = new HashMap<>();
            result.put("data", "跳转Discord异常1");
            notifyGame("-1", method, result, callable);
        }
    }

    /**
     * 跳转facebook主页
     *
     * @param params
     */
    private void toFacebookFans(String method, final Map<String, Object> params, Callable<Object> callable) {
        try {
            String pageId = (String) params.get("fansPageId");
            if (PreCheck.isAnyBlankOrNull(pageId)) {
                // A blank or absent fansPageId falls back to "friends".
                pageId = "friends";
            }
            // The installed app's version code decides which deep-link form to build below.
            int versionCode = mActivity.getPackageManager().getPackageInfo(FACEBOOK_PKG_NAME, 0).versionCode;
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "versionCode=" + versionCode);
            String uri;
            if (versionCode >= 3002850) {
                uri = "fb://facewebmodal/f?href=" + FACEBOOK_URL + pageId;
            } else {
                uri = "fb://page/" + pageId;
            }
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "gotoFacebookFans" + "==========" + uri);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> result = new HashMap<>();
            result.put("data", "跳转facebook异常2");
            notifyGame("-1", method, result, callable);
        }
    }

    /**
     * 通知结果
     *
     * @param status
     * @param method
     * @param callable
     */
    public void notifyGame(final String status, final String method, final Map<String, Object> result, final Callable<Object> callable) {
        try {
            ((Activity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("status", status);
                    resultMap.put("method", method);
                    resultMap.put("result", result);

                    if (callable != null) {
                        // The JSON carries three keys: status, method and the result map, e.g.
                        // {"status":"2","method":"","result":{"data":""}}.
                        callable.call(new Gson().toJson(resultMap));
                    }
                }
            });
        } catch (Exception e) {
            // Reached mainly when the cast to Activity fails. The error is then sent
            // synchronously, with status "-1" and a message asking for an Activity context.
            e.printStackTrace();
            Map<String, Object> errorResult = new HashMap<>();
            errorResult.put("data", "回调异常，请检查是否传入的context是否是Activity或者重试");
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status", "-1");
            resultMap.put("method", method);
            resultMap.put("result", errorResult);
            if (callable != null) {
                callable.call(new Gson().toJson(resultMap));
            }
        }
    }

    /**
     * 获取参数转Map
     *
     * @param params
     * @return
     */
    private Map<String, Object> getParams(Object params) {
        // start always passes a String, so the Map branch is not reached from this class. The null
        // check covers direct misuse.
        try {
            if (params == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
                return null;
            }
            Map<String, Object> paramsData;
            if (params instanceof String) {
                // Malformed JSON throws JSONException, which the catch below turns into a null
                // return.
                JSONObject jsonObject = new JSONObject((String) params);
                paramsData = jsonToHashMap(jsonObject);
            } else if (params instanceof Map) {
                paramsData = (Map<String, Object>) params;
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
                return null;
            }
            return paramsData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * json格式转Map
     *
     * @param jsonObject
     * @return
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
        // Flattens only the top level. optString turns every value into a string, so a number 5
        // becomes "5" and a nested object becomes its JSON text.
        Map<String, Object> map = new HashMap<>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            String key;
            String value;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = jsonObject.optString(key);
                map.put(key, value);
            }
        } catch (Exception e) {
            // A failure partway through returns the keys copied so far instead of propagating,
            // despite the throws clause.
            e.printStackTrace();
        }
        return map;
    }
}
