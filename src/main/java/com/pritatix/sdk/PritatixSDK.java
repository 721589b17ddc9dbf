/*
 * Static entry point the game calls. Every initSDK overload ends in the four-argument version.
 * That version records the start time and language, does application-level setup if
 * initPlugAndConfigOnApplication was not called, stores environment paths, and then calls
 * initService. initService creates a PritatixCommon and builds up to two service objects by
 * reflection, passing that object as both Observable and CallBackService. It starts the shared
 * configuration and then each service, and picks the active service, preferring the custom one.
 * getInstance returns the active service, and destroy tears it down.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * PritaTixSDK() 开放的接口类(reflection 通过反射方式获取 SDK 里面的对象或者方法)
 * <p>
 */
public class PritatixSDK {
    // 通用定制服务的对象
    private static BaseService mPritatixService;
    // 渠道服务的对象
    private static BaseService mChannelService;
    /**
     * Active service returned by getInstance(). It is set at the end of initService, can be
     * switched by getInstance(String), and is cleared by destroy.
     */
    private static IChannelService _instance;
    /**
     * Set once init completes and never reset. After destroy, getInitFlag still returns false,
     * because _instance is then null.
     */
    private static boolean initFlag = false;
    private static boolean initFromApplication = false;
    private static Map<String, String> mSdkEnv;

    /**
     * Same as passing a null IPritaTixCallback.
     */
    @Deprecated
    public static synchronized void initSDK(Activity activity) {
        initSDK(activity, null);
    }

    /**
     * 在应用的 Application 中调用
     * <p>
     *
     * @param appContext 应用的 Application 对象
     */
    public static synchronized void initPlugAndConfigOnApplication(Context appContext) {
        //初始化渠道配置文件
        PropertiesUtil.defaultProperties(appContext);
        //本地加载SDKConfig
        SdkConfigManager.getInstanse().loadLocalSdkConfig(appContext);

        // initFromApplication is set only after all three steps return, so a throw here leaves
        // initSDK to retry the setup.
        PlugManager.getInstance().initOnApplication(appContext);

        initFromApplication = true;
    }

    /***
     * 初始化SDK
     * @param activity
     * @param ltCallback PritaTixCallback
     */
    public static synchronized void initSDK(Activity activity, IPritaTixCallback ltCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 initSDK 接口 无回调");
        // The init result passed to this no-op callback is discarded.
        initSDK(activity, ltCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean data) {
                //success for true ,fale for false
            }
        });
    }

    /**
     * 初始化SDK
     *
     * @param activity         当前Activity 对象
     * @param ltCallback       PritaTixCallback
     * @param initCallback 初始化完成时回调游戏侧
     */
    public static synchronized void initSDK(final Activity activity, IPritaTixCallback ltCallback, final IPritaTixInitCallback initCallback) {
        initSDK(activity, ltCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean isInitComplete) {
                // initCallback must be non-null. It is dereferenced only when the boolean result
                // arrives, not at call time.
                initCallback.initCommplete(isInitComplete);
            }
        });
    }

    /***
     *
     * @param activity
     * @param ltCallback
     * @param callback
     */
    public static synchronized void initSDK(Activity activity, IPritaTixCallback ltCallback, Callable<Boolean> callback) {
        // An empty language code is passed on to LocalLanguageUtil.switchLanguage.
        initSDK(activity, "", ltCallback, callback);
    }

    /***
     * 初始化SDK
     * @param activity
     * @param languageCode 语言code
     * @param ltCallback PritaTixCallback类
     * @param callback Callback(boolean) SDK初始化结果回调，执行sdk初始化错误处理
     */
    public static synchronized void initSDK(Activity activity, String languageCode, IPritaTixCallback ltCallback, Callable<Boolean> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 initSDK 接口");
        //记录初始化开始时间
        SdkConfigManager.getInstanse().setInitTime(System.currentTimeMillis());
        SdkConfigManager.getInstanse().setInitLanguageCode(languageCode);

        //初始化渠道配置文件
        if (!initFromApplication) {
            initPlugAndConfigOnApplication(activity);
        }
        //设置文件路径
        initEnv(activity);
        initService(activity, languageCode, ltCallback, callback);
    }

    /***
     * 全局的通知点击监听
     */
    public static void setGlobalNotificationListener(Callable<Object> globalNotificationListener) {
        // A null listener is ignored entirely. Services not yet created do not receive it, because
        // they are null until initSDK runs.
        if (globalNotificationListener != null) {
            if (mPritatixService != null) {
                mPritatixService.setGlobalNotificationListener(globalNotificationListener);
            }
            if (mChannelService != null) {
                mChannelService.setGlobalNotificationListener(globalNotificationListener);
            }

            //透传至plug
            PlugManager.getInstance().setGlobalNotificationListener(globalNotificationListener);
        }
    }

    /**
     * 初始化服务
     */
    private static void initService(Activity activity, String languageCode, IPritaTixCallback ltCallback, Callable<Boolean> callback) {
        // A new PritatixCommon is made on every call. A service that already exists keeps the
        // instance it was built with, yet the new one still runs initSDK below.
        PritatixCommon observable = new PritatixCommon(callback);
        String channels = PropertiesUtil.getPropertiesValue("channels").trim();

        // 通用定制服务的对象初始化
        if (mPritatixService == null) {
            try {
                // A reflection failure is swallowed and leaves the field null. _instance then
                // falls back to the other service, or to null.
                mPritatixService = (BaseService) Class.forName(ResId.clazz.pritatix_service)
                        .getConstructor(Observable.class, CallBackService.class)
                        .newInstance(observable, observable);
            } catch (Exception e) {
            }
        }

        // For example, "pritatix,abc" becomes ",abc", which splits into ["", "abc"], keeping the
        // empty first entry. "pritatix" alone becomes empty, so the channel service gets a null
        // array.
        channels = channels.replace("pritatix", "");

        String[] channelService = null;
        if (!TextUtils.isEmpty(channels)) {
            channelService = channels.split(",");
        }

        // 渠道服务的对象初始化
        if (mChannelService == null) {
            try {
                mChannelService = (BaseService) Class.forName(ResId.clazz.channel_service)
                        .getConstructor(String[].class, Observable.class, CallBackService.class)
                        .newInstance(channelService, observable, observable);
            } catch (Exception e) {
            }
        }

        // 初始SDK配置
        observable.initSDK(activity, languageCode);

        // 通用定制服务的 SDK 初始化
        if (mPritatixService != null) {
            mPritatixService.initSDK(activity, ltCallback, callback);
        }

        // 渠道服务的 SDK 初始化
        if (mChannelService != null) {
            mChannelService.initSDK(activity, ltCallback, callback);
        }

        // 优先通用定制服务
        _instance = mPritatixService != null ? mPritatixService : mChannelService;
        // PritatixCommon's own configuration is started before either service's initSDK, and both
        // services share the same callbacks.
        initFlag = true;
    }

    /**
     * 初始化对象
     *
     * @param context
     */
    private static void initEnv(Context context) {
        // The map is rebuilt on every init. getEnv returns null for any key before the first init.
        mSdkEnv = new HashMap<String, String>();
        mSdkEnv.put(SdkConstant.ENV_FILE_DIR, context.getFilesDir().getAbsolutePath());
        mSdkEnv.put(SdkConstant.ENV_HOTFIX_VERSION, PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    public static String getEnv(String key) {
        if (mSdkEnv != null) {
            return mSdkEnv.get(key);
        }

        return null;
    }

    /**
     * 获取SDK初始化标志
     *
     * @return
     */
    public static Boolean getInitFlag() {
        // True only after initService has run and the active service reports itself as
        // initialised.
        return (initFlag) ? (_instance != null && _instance.isInit()) : false;
    }

    /**
     * 获取当前SDK服务
     *
     * @return
     */
    public static IChannelService getInstance() {
        if (_instance == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
        }
        return _instance;
    }

    /**
     * 获取当前SDK服务
     *
     * @param ltSdkTag 服务标识
     * @return
     */
    public static IChannelService getInstance(String ltSdkTag) {
        // "pritatix" makes the custom service active. "channel" returns the channel service
        // without changing the active one. Any other tag is set as the channel and makes the
        // channel service active. That last branch needs mChannelService to be non-null.
        if ("pritatix".equals(ltSdkTag)) {
            _instance = mPritatixService;
            return _instance;
        } else if ("channel".equals(ltSdkTag)) {
            return mChannelService;
        } else {
            mChannelService.setChannel(ltSdkTag);
            _instance = mChannelService;
            return _instance;
        }
    }

    /**
     * 销毁SDK服务
     */
    public static synchronized void destroy() {
        // Only the active service is destroyed. The other service field and mSdkEnv are kept.
        if (_instance != null) {
            _instance.destroy();
            _instance = null;
        }
    }
}
