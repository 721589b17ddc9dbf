/*
 * Routes a game's account, payment, lifecycle and language calls to channel SDK objects that are
 * built by reflection when an observed object notifies. The constructor trims and keeps the
 * configured channel names and registers as an observer. update then creates each channel, stores
 * it under a capitalised key, initialises it, and leaves the last one created as the current
 * channel. Most calls go to the current channel, or to a lite account service loaded by class name
 * when that channel reports fast login. A login asked for before initialisation is remembered and
 * replayed at the end of update, and pay failures become a status-2 pay callback plus a recharge
 * log report.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChargeLogReportUtils;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.ActivateDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The inherited fields mActivity, mChannelNo, mCallback, mGlobalCallback, mIPritaTixCallback and
 * isServiceInit are read and written throughout.
 */
public class ChannelService extends BaseService implements Observer {

    /**
     * Created at most once, in update, by the first fast-login channel, and otherwise left null;
     * many methods skip their work while it is null.
     */
    private IPritatixLite mPritatixServiceLite; // 快速登录所需的雷霆服务

    /**
     * Keyed by the channel name with its first letter upper case and the rest lower case, e.g.
     * "HUAWEIOS" becomes "Huaweios"; entries are added only in update.
     */
    private Map<String, ChannelSdkBase> mChannelMap;

    /**
     * Stays null until update creates a channel. setChannel, connect and disconnect replace it by
     * key lookup, so an unknown key sets it back to null.
     */
    private ChannelSdkBase mChannelSdkBase = null;

    private CallBackService mCallBackService;

    /**
     * Built on the first activate and reused afterwards, so the callback passed on that first call
     * stays with the dialog.
     */
    private ActivateDialog activateDialog;

    /**
     * In milliseconds. login and pay each compare against their own last-click time, so a pay
     * right after a login is not blocked.
     */
    private static final int FAST_CLICK_DELAY_TIME = 2000;// 快速点击间隔
    private boolean isOnResume = false;// 是否已调用过渠道的onResume
    private long lastLoginClickTime = 0;//最后登录点击时间
    private long lastPayClickTime = 0;//最后支付点击时间
    private boolean isStartLogin = false; // 是否点击过登录

    /**
     * Trimmed names in configuration order. The order matters because update makes the last
     * created channel current.
     */
    private List<String> mChannels;

    public ChannelService(String[] channels, Observable ltCommon, CallBackService
            callBackService) {
        super();
        mChannels = new ArrayList<>();
        if (channels != null) {
            // Blank entries are dropped, e.g. {" huaweios ", " "} keeps only "huaweios".
            for (String item : channels) {
                if (!TextUtils.isEmpty(item.trim())) {
                    mChannels.add(item.trim());
                }
            }
        }

        // Channels are created only when this observable notifies, because that is what runs
        // update.
        ltCommon.addObserver(this);
        mCallBackService = callBackService;
        mChannelMap = new HashMap<String, ChannelSdkBase>();
    }

    @Override
    public void setGlobalNotificationListener(Callable<Object> callable) {
        // The listener is handed to each channel, so channels must exist first; on this early
        // return the base class is not told either.
        if (mChannelMap == null || mChannelMap.size() < 1) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "=============setGlobalNotificationListener " +
                    "调用时机过早，请在初始化完成后再调用该方法=============");
            return;
        }
        super.setGlobalNotificationListener(callable);

        // An exception from one channel stops the loop for the rest and is only printed.
        try {
            for (Map.Entry<String, ChannelSdkBase> entry : mChannelMap.entrySet()) {
                ChannelSdkBase sdkBase = entry.getValue();
                if (sdkBase != null) {
                    sdkBase.setGlobalNotificationListener(mGlobalCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback iPritaTixCallback, Callable<Boolean> callable) {
        // isServiceInit turns true only at the end of update, so on the first call this branch is
        // skipped and channels are built later.
        super.initSDK(activity, iPritaTixCallback, callable);
        // 界面重建后再次初始化时，已建的渠道和账号面板改用新的 Activity
        if (isServiceInit) {
            // Each existing channel is given mActivity through resetChannelContext, and the lite
            // service is re-initialised with the activity and callback passed in here.
            for (ChannelSdkBase channelSdkBase : mChannelMap.values()) {
                resetChannelContext(channelSdkBase);
            }
            if (mPritatixServiceLite != null) {
                mPritatixServiceLite.init(activity, iPritaTixCallback, mCallBackService);
            }
        }
    }

    @Override
    public void setChannel(String channelNo) {
        // Same key rule as update, e.g. "huaweiOS" becomes "Huaweios". An unknown key leaves the
        // current channel null, and calls that need it then do nothing.
        String channelKey = channelNo.substring(0, 1).toUpperCase() + channelNo.substring(1).toLowerCase();
        mChannelSdkBase = mChannelMap.get(channelKey);
    }

    public void resetChannelContext(ChannelSdkBase channelSdkBase) {
        // Passes whichever activity the base class holds at the time of the call.
        channelSdkBase.changeContext(mActivity);
    }

    public ChannelSdkBase getChannel(String channel) {
        // Unlike setChannel, the name is not normalised here, so callers must pass the stored key
        // form such as "Huaweios".
        return mChannelMap.get(channel);
    }


    /**
     * <p>
     * 主要是创建渠道  相当于把那个渠道类转成一个对象进行存储
     */
    @Override
    public void update(Observable observable, Object o) {
        try {
            for (String channel : mChannels) {
                String channelKey = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
                // createChannelInstance returns null on any reflection failure, and such a channel
                // is skipped without stopping the loop.
                ChannelSdkBase channelSdkBase = createChannelInstance(channelKey);
                if (channelSdkBase != null) {
                    // Services and callbacks are set before the channel is stored and before init,
                    // so its init can already report through them.
                    channelSdkBase.setCallBackService(mCallBackService);
                    channelSdkBase.setPritaTixCallback(mIPritaTixCallback);
                    mChannelMap.put(channelKey, channelSdkBase);
                    // Each created channel overwrites the current one, so with {"abc", "huaweios"}
                    // the current channel ends as "Huaweios".
                    mChannelSdkBase = channelSdkBase;
                    channelSdkBase.init(mCallback);
                    // isOnResume is false when the activity resumed with no current channel, so
                    // the new channel would otherwise miss its first onResume.
                    if (!isOnResume) {
                        mChannelSdkBase.onResume();// 尚未走过onResume时补调一次
                    }

                    // 初始化leitingservice面板
                    if (mChannelSdkBase.isFastLogin() && mPritatixServiceLite == null) {
                        mPritatixServiceLite = (IPritatixLite) Class.forName
                                (ResId.clazz.pritatix_service_lite).newInstance();
                        mPritatixServiceLite.init(mActivity, mIPritaTixCallback, mCallBackService);
                    }
                }
            }

            // Reports true once the loop ends, even when no channel could be created.
            if (mCallback != null) {
                mCallback.call(true);
            }

            // initSuccessCallback reaches every stored channel, and only after mCallback has been
            // told of success.
            if (mChannelMap != null && mChannelMap.size() > 0) {
                for (Map.Entry<String, ChannelSdkBase> entry : mChannelMap.entrySet()) {
                    ChannelSdkBase sdkBase = entry.getValue();
                    if (sdkBase != null) {
                        sdkBase.initSuccessCallback();
                    }
                }
            }
        } catch (Exception e) {
            // An exception skips the remaining channels and the success callbacks, while channels
            // already stored stay in the map.
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "海外渠道初始化异常");
            if (mCallback != null) {
                mCallback.call(false);
            }
        }

        // Runs after both success and failure, so the lite service gets whatever channels were
        // stored.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.setChannelMap(mChannelMap);
        }
        // Set on both paths. initSDK reads it to reset contexts, and login reads it to decide
        // whether to defer.
        isServiceInit = true;

        ShushuLogHelper.getInstance().initStartReport(mActivity, null);
        ShushuLogHelper.getInstance().initReport(mActivity, null);

        // 初始化完成前调用过登录则补调登录
        if (isStartLogin) {
            lastLoginClickTime = 0;// 补调的登录不受重复点击间隔限制
            login(mIPritaTixCallback);
        }
    }

    /**
     * <p>
     * 创建渠道对象代码
     */
    private ChannelSdkBase createChannelInstance(String channelName) {
        // For example, "Huaweios" loads com.pritatix.sdk.channel.huaweios.HuaweiosSdkUser. The
        // class needs a public (Activity, String) constructor, and any reflection failure yields
        // null.
        String className = "com.pritatix.sdk.channel" + "." + channelName.toLowerCase() + "." + channelName + "SdkUser";
        try {
            Constructor<?> c = Class.forName(className).getConstructor(Activity.class, String.class);
            return (ChannelSdkBase) c.newInstance(mActivity, channelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void bindAccount(IPritaTixCallback iPritaTixCallback) {
        // The callback is stored even when nothing is bound. Binding needs a current channel and
        // the lite service, and it is given the argument, which may be null, not the stored
        // callback.
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }

        if (mChannelSdkBase != null && mPritatixServiceLite != null) {
            mChannelSdkBase.doSdkBindAccount(iPritaTixCallback);
        }
    }

    @Override
    public void unbindAccount(IPritaTixCallback iPritaTixCallback) {
        /**
         * 该方法预留不实现
         */
    }

    @Override
    public void  login(IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用登录接口 login");
        // The report is sent before the repeat-click check, so rejected taps are reported too.
        ShushuLogHelper.getInstance().doSdkLoginReport(mActivity, null);

        // For example, a second call 1500 ms after the first is dropped, while one after 2100 ms
        // goes through. lastLoginClickTime starts at 0, so the first call passes.
        if ((System.currentTimeMillis() - lastLoginClickTime) < FAST_CLICK_DELAY_TIME) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用登录接口 login 一秒内重复点击");
            return;
        }
        lastLoginClickTime = System.currentTimeMillis();

        // A null argument keeps the stored callback. A different non-null one replaces it after a
        // debug log.
        if (iPritaTixCallback != null) {
            if (mIPritaTixCallback != iPritaTixCallback) {
                Log.d(ConstantUtil.TAG, "login callback 与 init中传入的不是同一个");
            }
            mIPritaTixCallback = iPritaTixCallback;
        }

        if (mChannelSdkBase != null) {
            // Fast-login channels hand the whole login to the lite service instead of the channel.
            if (mChannelSdkBase.isFastLogin()) {
                mPritatixServiceLite.login();
            } else {
                mChannelSdkBase.doSdkLogin(iPritaTixCallback);
            }
        } else {
            // After init, a call with no current channel does nothing. Before init it is only
            // flagged, and update replays it with the stored callback.
            if (!isServiceInit) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "未初始化完成，调用了登录");
                isStartLogin = true;
            }
        }
    }

    @Override
    public void pritatixLogin(IPritaTixCallback iPritaTixCallback) {
        // Stores the callback even when no lite service exists to act on it.
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }

        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.pritatixLogin();
        }
    }

    @Override
    public void fastRegister(IPritaTixCallback iPritaTixCallback) {
        // Registration here runs the lite service's fastLogin, and it needs the lite service.
        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }

        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.fastLogin();
        }
    }

    @Override
    public void register(IPritaTixCallback iPritaTixCallback) {
        // Does nothing without mPritatixServiceLite, which exists only after a fast-login channel
        // has initialised.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.openSdkActivity(ChannelConstant.PAGE_REGISTER);
        }
    }

    @Override
    public void findPwd(IPritaTixCallback iPritaTixCallback) {
        // Same as register: nothing happens without the lite service.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.openSdkActivity(ChannelConstant.PAGE_FINDPWD);
        }
    }

    @Override
    public void qqLogin(IPritaTixCallback iPritaTixCallback) {
        // The progress dialog appears before the channel call and its cancel listener does
        // nothing. Unlike login, the callback is not stored.
        if (mChannelSdkBase != null) {
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity, ResId.string.lt_hint_text), ResUtil.getString
                    (mActivity, ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            mChannelSdkBase.doSdkQqLogin(iPritaTixCallback);
        }

    }

    @Override
    public void wxLogin(IPritaTixCallback iPritaTixCallback) {
        // Same flow as qqLogin but calls doSdkWxLogin.
        if (mChannelSdkBase != null) {
            ProgressUtil.show(mActivity, ResUtil.getString(mActivity,
                    ResId.string.lt_hint_text), ResUtil.getString(mActivity,
                    ResId.string.lt_wait_login_msg), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            mChannelSdkBase.doSdkWxLogin(iPritaTixCallback);
        }

    }

    @Override
    public void pay(String gameParam, IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用支付接口 pay");
        // Keeps the game parameters so that each failure path below can send them to chargeReport.
        Map<String, Object> map = new HashMap<>();
        map.put("gameParams", gameParam);

        // Same two-second rule as login, with its own timestamp.
        if ((System.currentTimeMillis() - lastPayClickTime) < FAST_CLICK_DELAY_TIME) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用支付接口 pay 一秒内重复点击");
            return;
        }
        lastPayClickTime = System.currentTimeMillis();

        if (iPritaTixCallback != null) {
            if (mIPritaTixCallback != iPritaTixCallback) {
                Log.d(ConstantUtil.TAG, "pay callback 与 init中传入的不是同一个");
            }
            mIPritaTixCallback = iPritaTixCallback;
        }

        // 华为单独处理应用支付
        if (mChannelNo.equals("310010")
                && mChannelMap.get("Huaweios") != null) {
            try {
                // With channel number 310010 and a Huaweios channel present, payment goes to
                // Huaweios whatever the current channel or its pay proxy. An exception is reported
                // through that channel's payFailNotify rather than a -50x code.
                mChannelMap.get("Huaweios")
                        .doSdkPay(gameParam, iPritaTixCallback);
            } catch (Exception e) {
                if (mChannelMap.get("Huaweios") != null) {
                    mChannelMap.get("Huaweios").payFailNotify("pay fail");
                }
                e.printStackTrace();
            }
        } else if (mChannelSdkBase != null) {
            try {

                // A non-empty pay proxy takes this pay only; the current channel stays for later
                // login, logout and lifecycle calls. If the proxy name is not a map key, this call
                // ends with -501.
                ChannelSdkBase payChannel = mChannelSdkBase;
                String realChannel = mChannelSdkBase.getPayProxy();
                if (!TextUtils.isEmpty(realChannel) && mChannelMap != null && mChannelMap.size() > 0) {
                    // realChannel格式 example "Huaweios"  首字母大写 除首字母外都是小写
                    payChannel = mChannelMap.get(realChannel);
                }

                if (payChannel != null) {
                    payChannel.doSdkPay(gameParam, iPritaTixCallback);
                } else {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "支付失败：mChannelSdkBase payProxy后为空");
                    Toast.makeText(mActivity, ResUtil.getString(mActivity,
                            ResId.string.lt_pay_fail_msg) + "[-501]", Toast.LENGTH_SHORT)
                            .show();
                    payFailNotify("[-501]", map);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Covers exceptions from the proxy lookup or from doSdkPay, and unlike -501 it
                // shows no toast here.
                payFailNotify("[-502]", map);
            }
        } else {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "支付失败：mChannelSdkBase为空");
            // The toast is wrapped so that a failure to show it still lets the failure callback
            // below run.
            try {
                Toast.makeText(mActivity, ResUtil.getString(mActivity,
                        ResId.string.lt_pay_fail_msg) + "[-503]", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            payFailNotify("[-503]", map);
        }
    }

    @Override
    public boolean logout(IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用登出接口 logout");
        // Returns true whether or not any channel handled it. Fast-login channels log out through
        // the lite service.
        if (mChannelSdkBase != null) {
            if (mChannelSdkBase.isFastLogin()) {
                if (mPritatixServiceLite != null) {
                    mPritatixServiceLite.logout();
                }
            } else {
                mChannelSdkBase.doSdkLogout(iPritaTixCallback);
            }
        }
        return true;
    }

    @Override
    public boolean quit(IPritaTixCallback iPritaTixCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用退出接口 quit");
        // Like logout, this always returns true.
        if (mChannelSdkBase != null) {
            mChannelSdkBase.doSdkQuit(iPritaTixCallback);
        }
        return true;
    }

    @Override
    public void switchAccount(String extra, final IPritaTixCallback iPritaTixCallback) {
        // extra is not passed on; this is the same as the one-argument form.
        switchAccount(iPritaTixCallback);
    }

    @Override
    public void switchAccount(final IPritaTixCallback iPritaTixCallback) {
        // With no current channel the callback is not stored either.
        if (mChannelSdkBase == null) {
            return;
        }

        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }

        mChannelSdkBase.doSdkSwitchAccount(iPritaTixCallback);
    }

    @Override
    public void accountCenter(IPritaTixCallback iPritaTixCallback) {
        // The lite account center opens first and does not depend on the channel. When both exist,
        // the channel's own account center is opened as well.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.accountCenter();
        }

        if (mChannelSdkBase == null) {
            return;
        }

        if (iPritaTixCallback != null) {
            mIPritaTixCallback = iPritaTixCallback;
        }

        mChannelSdkBase.doSdkAccountCenter();
    }

    @Override
    public void onResume() {
        // isOnResume records whether a channel was resumed, and update reads it to decide whether
        // a new channel needs a manual onResume.
        super.onResume();
        // 华为专属
        if (isHuaweiWithOthersLogin()) {
            // Huaweios resumes before the current channel here, while onPause and onDestroy use
            // the reverse order.
            mChannelMap.get("Huaweios").onResume();
            isOnResume = true;
        }
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onResume();
            isOnResume = true;
        } else {
            isOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onPause();
        }
        // 华为专属
        if (isHuaweiWithOthersLogin()) {
            mChannelMap.get("Huaweios").onPause();
        }
    }

    /**
     * Unlike onResume, onPause and onDestroy, the restart, stop and start callbacks reach only the
     * current channel and never Huaweios.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onRestart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onDestroy();
        }
        // 华为专属
        if (isHuaweiWithOthersLogin()) {
            mChannelMap.get("Huaweios").onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onNewIntent(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // The current channel, the lite service and, when it applies, Huaweios all receive every
        // result; nothing here filters by request code.
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onActivityResult(requestCode, responseCode, data);
        }

        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.onActivityResult(requestCode, responseCode, data);
        }

        // 华为专属
        if (isHuaweiWithOthersLogin()) {
            mChannelMap.get("Huaweios").onActivityResult(requestCode, responseCode,
                    data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // 华为专属
        if (isHuaweiWithOthersLogin()) {
            mChannelMap.get("Huaweios").onRequestPermissionsResult(requestCode,
                    permissions,
                    grantResults);
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void activate(IPritaTixCallback iPritaTixCallback) {
        if (mChannelSdkBase == null) {
            return;
        }

        // in fast-login mode the logged-in account (its sid) is kept by the lite service, not the channel
        UserBean userbean = mPritatixServiceLite != null ? mPritatixServiceLite.getLoginUser() : mChannelSdkBase.getLoginUser();
        if (activateDialog == null) {//为了防止重复弹出框
            activateDialog = new ActivateDialog(mActivity, iPritaTixCallback);
        }
        // The user is set on every call, so a reused dialog shows the current account.
        activateDialog.setUserBean(userbean);
        activateDialog.showActivatePage();
    }

    @Override
    public void loginReport(String gameParam, IPritaTixCallback iPritaTixCallback) {
        if (mChannelSdkBase != null) {
            // The parameters are logged only when a channel received them.
            mChannelSdkBase.loginReport(gameParam);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "loginReport params=" + gameParam);
        }
    }

    @Override
    public void createRoleReport(String gameParam, IPritaTixCallback iPritaTixCallback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.createRoleReport(gameParam);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "createRoleReport params=" + gameParam);
        }
    }

    @Override
    public void levelUpReport(String gameParam, IPritaTixCallback iPritaTixCallback) {
        if (mChannelSdkBase != null) {
            mChannelSdkBase.levelUpReport(gameParam);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "levelUpReport params=" + gameParam);
        }
    }

    @Override
    public void loginNotify(String json) {
        // Without a current channel the JSON is ignored and no login result is sent.
        if (mChannelSdkBase == null) {
            return;
        }
        UserBean userBean = null;
        try {
            // A parse failure leaves userBean null, which is reported below with the
            // parse-exception status.
            userBean = new Gson().fromJson(json, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userBean != null) {
            if (BaseConstantUtil.STATUS_SUCCESS.equals(userBean.getStatus())) {
                Bundle bundle = new Bundle();
                bundle.putString("token", userBean.getToken());
                bundle.putString("status", userBean.getStatus());
                bundle.putString("userId", userBean.getUserId());
                // sid gets the user id, the same value as userId.
                bundle.putString("sid", userBean.getUserId());
                mChannelSdkBase.loginSuccessNotify(bundle);
            } else {
                // A non-success status is passed through with the raw JSON.
                mChannelSdkBase.loginFailNotify(userBean.getStatus(), "登录失败", json);
            }
        } else {
            mChannelSdkBase.loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION,
                    ResUtil.getString(mActivity, ResId.string.lt_data_format_msg), json);
        }
    }

    @Override
    public void helper(String roleLevel, String roleName, String gameZone, IPritaTixCallback
            iPritaTixCallback) {

        // Tries the plugs in the fixed order Aihelp, Sobot, QiyuHelper and starts only the first
        // one supported, with null extra arguments.
        if(PlugManager.getInstance().isPlugSupport("Aihelp")) {
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        }else if(PlugManager.getInstance().isPlugSupport("Sobot")){
            PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
        }else if(PlugManager.getInstance().isPlugSupport("QiyuHelper")){
            PlugManager.getInstance().getToolPlug("QiyuHelper", mActivity).start(mActivity, null, null);
        }else {
            // Uses the localised text first and falls back to the English text when that is blank.
            String strHelper = ResUtil.getLocalString("lt_android_no_helper_util_tips");
            if (PreCheck.isAnyBlank(strHelper)) {
                strHelper = "Customer service tool not integrated";
            }
            Toast.makeText(mActivity, strHelper, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void connect(String channel, Callable<Integer> connectCallback) {
        // Without the lite service it returns without calling connectCallback.
        if (mPritatixServiceLite == null) {
            return;
        }

        // 处理对应渠道的登录逻辑
        String channelKey = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        // The named channel stays current after this call, even for later login and pay calls.
        mChannelSdkBase = mChannelMap.get(channelKey);
        if (mChannelSdkBase == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, ResId.string.lt_login_fail_msg),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // connectCallback is handed to the lite service and is not called here.
        mPritatixServiceLite.setConnectCallback(connectCallback);

        // 无登录账户或已绑定当前渠道时走切换账户流程，否则走绑定流程
        UserBean userBean = mPritatixServiceLite.getLoginUser();
        if (userBean != null) {
            // The bind string is searched as text for the channel type, e.g. bind "3,7" with type
            // 7 leads to a switch, and type 5 leads to a bind.
            if (!TextUtils.isEmpty(userBean.getBind())
                    && userBean.getBind().contains(String.valueOf(mChannelSdkBase.getChannelType()))) {
                // 切换账号
                switchAccount(mIPritaTixCallback);
            } else {
                // 绑定账号
                bindAccount(mIPritaTixCallback);
            }
        } else {
            switchAccount(mIPritaTixCallback);
        }
    }

    @Override
    public void disconnect(String channel, Callable<Integer> disconnectCallback) {
        // 登出对应渠道
        String channelKey = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        // The named channel becomes current. An unknown key sets it to null and disconnectCallback
        // is never called.
        mChannelSdkBase = mChannelMap.get(channelKey);
        if (mChannelSdkBase != null) {
            mChannelSdkBase.doSdkLogout(null);
            // Reports 0 straight after asking for logout, without waiting for the channel's
            // result.
            disconnectCallback.call(0);
        }
    }

    @Override
    public void getChannelExtInfo(String channel, String extraParams, Callable<String> callBack) {
        String channelKey = channel.substring(0, 1).toUpperCase() + channel.substring(1).toLowerCase();
        // The current channel is not changed. For an unknown key, callBack is never called.
        if (mChannelMap.get(channelKey) != null) {
            mChannelMap.get(channelKey).getChannelExtInfo(extraParams, callBack);
        }
    }

    @Override
    public void getPayOrderStatus(String gameOrderNo, Callable<String> callBack) {
        // The lite service answers when present, and otherwise the base class does.
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.getPayOrderStatus(gameOrderNo, callBack);
        } else {
            super.getPayOrderStatus(gameOrderNo, callBack);
        }
    }

    @Override
    public void showBindAccountPage() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用显示绑定账号页面接口 showBindAccountPage");
        // The base class runs first, then the lite service page when it exists.
        super.showBindAccountPage();
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.showBindAccountPage();
        }
    }

    @Override
    public void showSwitchAccountPage() {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用显示切换账号页面接口 showSwitchAccountPage");
        super.showSwitchAccountPage();
        if (mPritatixServiceLite != null) {
            mPritatixServiceLite.showSwitchAccountPage();
        }
    }

    @Override
    public void switchLanguage(String languageCode, Callable<String> callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用切换语言接口 switchLanguage");
        // Each language call first registers mGlobalCallback on the shared LocalLanguageUtil
        // instance, so it uses the latest listener.
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        LocalLanguageUtil.getInstance().switchLanguage(mActivity, languageCode, callable);
    }

    @Override
    public void getLanguageTypes(Callable<String> callable) {
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        LocalLanguageUtil.getInstance().getLanguageCodeList(callable);
    }

    @Override
    public String getCurrentLanguage() {
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        return LocalLanguageUtil.getInstance().getCurrentLanguage();
    }

    @Override
    public String getSystemLanguage() {
        LocalLanguageUtil.getInstance().setGlobalListener(mGlobalCallback);
        return LocalLanguageUtil.getInstance().getSystemLanguage();
    }

    /**
     * <p>
     * 是否是华为应用内登录+其他功能渠道
     */
    private boolean isHuaweiWithOthersLogin() {
        // True only when a current channel exists and is not Huaweios (ignoring case), the channel
        // number is 310010 and a Huaweios channel exists. E.g. current "Abc" gives true, and
        // current "Huaweios" gives false, so that channel is not called twice.
        boolean isHuaweiWithOthers = false;
        try {
            if (mChannelSdkBase != null && mChannelSdkBase.mChannelName != null
                    && !mChannelSdkBase.mChannelName.toLowerCase().equals("huaweios")
                    && mChannelNo.equals("310010")
                    && mChannelMap != null
                    && mChannelMap.get("Huaweios") != null) {
                isHuaweiWithOthers = true;
            }
        } catch (Exception e) {
            // Any exception, such as a null channel number, counts as false.
            e.printStackTrace();
        }
        return isHuaweiWithOthers;
    }

    /**
     * <p>
     * 支付失败通知接口
     */
    private void payFailNotify(String msg, Map<String, Object> paramsMap) {
        try {
            // Any exception in these steps drops the rest of them, including the game callback.
            ProgressUtil.dismissPayTip();

            // Localised text first, with the resource string as fallback. The code is appended,
            // e.g. the fail text followed by "[-503]".
            String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg");
            if (PreCheck.isAnyBlank(toastMsg)) {
                toastMsg = ResUtil.getString(mActivity, ResId.string.lt_pay_fail_msg);
            }
            toastMsg += msg;

            // 返回支付失败
            PayBackBean payBackBean = new PayBackBean();
            // Status "2" marks the pay result as failed for the game.
            payBackBean.setStatus("2");
            payBackBean.setResultMsg(toastMsg);
            String payBackMsg = payBackBean.objToStr();

            // The report gets empty order and product ids, with the bare code as extendMsg.
            chargeReport(ChannelConstant.ELEMENT_RECHARGE_PAY_FAIL, "", "", msg, paramsMap);

            // The game is told only if a callback was stored earlier.
            if (mIPritaTixCallback != null) {
                mIPritaTixCallback.payCallBack(payBackMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 支付日志上报，附带语言代码及语言版本
     */
    public void chargeReport(String elementName, String pritatixNo, String productId, String
            extendMsg, Map<String, Object> paramsMap) {
        try {
            Map<String, Object> jsonmap = new HashMap<String, Object>();
            // The trigger time is written to the millisecond.
            jsonmap.put("triggerTime", DateUtil.getTimeFormat(new Date(),
                    "yyyy-MM-dd HH:mm:ss.SSS"));
            // The order number is passed together with mChannelNo through ChargeLogReportUtils
            // before being stored.
            jsonmap.put("pritatixNo", ChargeLogReportUtils.getDecodePritatixNo(mChannelNo, pritatixNo));
            jsonmap.put("productId", productId);
            jsonmap.put("extendMsg", extendMsg);

            // A null map is replaced. A given map is changed in place, so the caller's map gains
            // the languageCode and languageVer keys.
            if (paramsMap == null) {
                paramsMap = new HashMap<>();
            }
            String languageCode = LocalLanguageUtil.getInstance().getCurrentLanguage();
            paramsMap.put("languageCode", languageCode);
            paramsMap.put("languageVer",
                    LocalLanguageUtil.getInstance().getCurrentVersion(languageCode));
            jsonmap.put("params", paramsMap);

            String jsonString = JsonUtil.getInstance().toJson(jsonmap);
            // The whole map is sent as one JSON string under the given element name, and any
            // failure is only printed.
            ShushuLogHelper.getInstance().rechargeReport(mActivity, elementName, jsonString, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
