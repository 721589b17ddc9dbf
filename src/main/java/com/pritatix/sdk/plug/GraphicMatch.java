/*
 * Picks a graphics library name for the running device from a downloaded whitelist and reports it
 * to a game callback as JSON with status, message and data. init reads properties and the
 * "graphicMatch" plug config to set the whitelist URL, the local file path, the default library
 * and the expected version, and it builds a normalised device key. start checks state and queues
 * matchGraphicLib on a single-thread executor. That method reuses the answer cached in
 * SharedPreferences, or downloads the whitelist on the same thread, scans it for the device and
 * stores the result. Most replies go through notifyGame on the UI thread.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * 根据下载的白名单为当前设备匹配图形库
 */
public class GraphicMatch extends ToolPlug {

    /**
     * Status strings for the "status" field of replies. STATUS_SUCCESS is also sent when the
     * download fails and the default library is returned.
     */
    private final String STATUS_SUCCESS = "1";
    private final String STATUS_FAIL = "-1";
    private final String STATUS_CLOSE = "30";
    /**
     * Holds the Context given to init. notifyGame casts it to Activity, so with any other context,
     * replies go through that method's exception branch instead of the UI thread.
     */
    private Context mActivity;

    // 最新版本
    private int mVersion;
    // 图形库名称
    private String mGraphicLib;
    // 设备信息
    private String mDevice;
    //读取的配置文件
    private final String CONFIG_FILE_NAME = "graphic_config_file";
    /**
     * Keys in the graphic_config_file preferences: the whitelist version last used and the library
     * chosen with it.
     */
    private final String CONFIG_VERSION_KEY = "version";
    private final String CONFIG_GRAPHIC_KEY = "graphic";

    // 默认图形库名称
    private String mDefaultGraphicLib;
    /**
     * Fallback sent when init failed or start threw. Unlike mDefaultGraphicLib, the plug config
     * cannot override it.
     */
    private final String DEFAULT_GRAPHIC_LIB = "default";
    // 是否开启功能
    private boolean mIsOpen = true;
    // 配置信息地址
    private String mUrlAddress = "";
    // 配置文件本地存储地址
    private String mConfigFilePath = "";
    // game
    private String mGame = "";
    // channelId
    private String mChannelId = "";
    /**
     * Set true only when every init step up to the file path succeeded. start refuses to match
     * while it is false.
     */
    private boolean mIsInitSuccess = false;

    // 异步获取数据
    private ExecutorService mExecutor = null;

    @Override
    public void init(Context ctx) {
        mActivity = ctx;
        // Reset on each init, so a repeated init reads the status again instead of keeping an
        // earlier closed state.
        mIsOpen = true;

        try {
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mDefaultGraphicLib = DEFAULT_GRAPHIC_LIB;

            String sdkConfigUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
            if (PreCheck.isAnyBlankOrNull(sdkConfigUrl)) {
                sdkConfigUrl = "https://config.example";
            }
            // The URL has the form base/game/channel/sdkgraphic/whiteListConfig.json; for example,
            // base "B", game "g1" and channel "c2" give B/g1/c2/sdkgraphic/whiteListConfig.json. A
            // urlAddress in the plug config replaces it entirely.
            mUrlAddress = String.format("%s/%s/%s/sdkgraphic/whiteListConfig.json", sdkConfigUrl, mGame, mChannelId);

            // The plug settings override the built-in values only when the map is non-empty. A
            // missing or empty map keeps the property-based URL, the "default" library and version
            // 0.
            Map<String, Object> configMap = SdkConfigManager.getInstanse().getPlugConfig("graphicMatch");

            if (configMap != null && configMap.size() > 0) {
                String status = String.valueOf(configMap.get("status"));
                // Only the exact string "0" disables the feature. On that path init returns before
                // the device key, file path and executor are set, and start answers with
                // STATUS_CLOSE.
                if ("0".equals(status)) {
                    mIsOpen = false;
                }
                if (!mIsOpen) {
                    return;
                }
                String defaultLib = String.valueOf(configMap.get("defaultLib"));
                if (!PreCheck.isAnyBlankOrNull(defaultLib)) {
                    mDefaultGraphicLib = defaultLib;
                }
                String urlAddress = String.valueOf(configMap.get("urlAddress"));
                if (!PreCheck.isAnyBlankOrNull(urlAddress)) {
                    mUrlAddress = urlAddress;
                }
                // Spaces are stripped before parsing; a value that isn't an integer throws, lands
                // in the catch and marks init as failed. With no version, mVersion stays 0, so the
                // version check alone never forces a new download.
                String version = String.valueOf(configMap.get("version")).replace(" ", "");
                if (!PreCheck.isAnyBlankOrNull(version)) {
                    mVersion = Integer.parseInt(version);
                }
            }
            // The device key is manufacturer plus model, lower-cased with spaces removed; for
            // example, "Abc" and "Model 7" become "abcmodel7". Whitelist entries are normalised
            // the same way before comparison.
            mDevice = (Build.MANUFACTURER + Build.MODEL).toLowerCase(Locale.ROOT);
            mDevice = mDevice.replace(" ", "");
            // The cached whitelist lives under the app files directory as
            // plug_graphic/game/channel/whiteListConfig.json, so each game and channel pair keeps
            // its own copy.
            mConfigFilePath = String.format("%s/%s/%s/%s/%s.json", ctx.getFilesDir().getAbsolutePath(), "plug_graphic", mGame, mChannelId, "whiteListConfig");
            mIsInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "GraphicMatch | 初始化失败");
            mIsInitSuccess = false;
        }

        // The executor is created even after a failed init. Calls from start therefore run one at
        // a time, each with its download, so two starts never fetch into the same file at once.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void start(Context ctx, final Callable<Object> callable, String param) {
        super.start(ctx, callable, param);
        try {
            // With no callback there is nowhere to report, so start returns without queuing work.
            if (callable == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
                return;
            }
            // The closed check comes first, so a disabled feature is reported as closed even
            // though init also left mIsInitSuccess false.
            if (!mIsOpen) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
                notifyGame(STATUS_CLOSE, "功能不可用！", callable);
                return;
            }
            // After a failed init, the reply is STATUS_FAIL with the fixed "default" library, not
            // a configured defaultLib.
            if (!mIsInitSuccess) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！");
                Map<String, Object> map = new HashMap<>();
                map.put(CONFIG_GRAPHIC_KEY, DEFAULT_GRAPHIC_LIB);
                notifyGame(STATUS_FAIL, "初始化失败！", map, callable);
                return;
            }
            if (mExecutor == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化失败！无法执行");
                Map<String, Object> map = new HashMap<>();
                map.put(CONFIG_GRAPHIC_KEY, DEFAULT_GRAPHIC_LIB);
                notifyGame(STATUS_FAIL, "初始化失败！无法执行", map, callable);
                return;
            }
            // Matching, including the blocking download, runs on the executor thread rather than
            // the caller's thread.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    matchGraphicLib(callable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
            // The reply is built by hand here in the same shape that notifyGame produces and is
            // passed straight to the callback on the current thread.
            String retMsg = String.format("{\"data\":{\"graphic\":\"%s\"},\"message\":\"%s\",\"status\":\"%s\"}",
                    DEFAULT_GRAPHIC_LIB, "start 发生异常！", STATUS_FAIL);
            if (callable != null) {
                callable.call(retMsg);
            }
        }
    }

    @Override
    public void eventReport(Context ctx, String eventKey, String eventValue, Callable<Object> callable) {
        super.eventReport(ctx, eventKey, eventValue, callable);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Chooses between the cached answer and a fresh download, then replies through notifyGame or,
     * if an exception escapes, with a hand-built JSON string.
     */
    private void matchGraphicLib(final Callable<Object> callable) {

        try {
            File configFile = new File(mConfigFilePath);
            // The stored values default to "0" and "" when nothing has been saved, which forces a
            // download on first use.
            String currentVersion = String.valueOf(SharedPreferencesUtil.get(mActivity, CONFIG_FILE_NAME, CONFIG_VERSION_KEY, "0"));
            mGraphicLib = String.valueOf(SharedPreferencesUtil.get(mActivity, CONFIG_FILE_NAME, CONFIG_GRAPHIC_KEY, ""));
            // A download happens again when the local file is missing, when the configured version
            // is newer than the stored one (for example 3 against a stored "2"), or when no
            // library was stored. Otherwise the stored library is reused without reading the file.
            if (!configFile.exists() || mVersion > Integer.parseInt(currentVersion) || PreCheck.isAnyBlankOrNull(mGraphicLib) ) {
                initGraphicLibData(new Callable<Boolean>() {
                    @Override
                    public void call(Boolean isInitDataSuccess) {
                        try {
                            String retGraphic = mDefaultGraphicLib;
                            // A failed download keeps the default library and leaves both
                            // preferences unchanged, so the next start tries again.
                            if (isInitDataSuccess) {
                                retGraphic = loadGraphicLibData();
                                // Version and library are saved only after a successful download,
                                // so they describe the file now on disk.
                                SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_VERSION_KEY, "" + mVersion);
                                SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_GRAPHIC_KEY, retGraphic);
                            }
                            Map<String, Object> result = new HashMap<String, Object>();
                            result.put(CONFIG_GRAPHIC_KEY, retGraphic);
                            notifyGame(STATUS_SUCCESS, "success", result, callable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Map<String, Object> defaultMap = new HashMap<String, Object>();
                            defaultMap.put(CONFIG_GRAPHIC_KEY, mDefaultGraphicLib);
                            notifyGame(STATUS_FAIL, "fail (exception happened)", defaultMap, callable);
                        }
                    }
                });
            } else {
                Map<String, Object> defaultMap = new HashMap<String, Object>();
                if (!PreCheck.isAnyBlankOrNull(mGraphicLib)) {
                    defaultMap.put(CONFIG_GRAPHIC_KEY, mGraphicLib);
                } else {
                    defaultMap.put(CONFIG_GRAPHIC_KEY, mDefaultGraphicLib);
                }
                notifyGame(STATUS_SUCCESS, "success", defaultMap, callable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This uses the configurable default, unlike the fallback in start, and calls the
            // callback directly on the executor thread.
            String retMsg = String.format("{\"data\":{\"graphic\":\"%s\"},\"message\":\"fail\",\"status\":\"%s\"}",
                    mDefaultGraphicLib, STATUS_FAIL);
            if (callable != null) {
                callable.call(retMsg);
            }
        }
    }

    /**
     * Wraps downloadContent so that an exception thrown while running it still reaches
     * initDataCallable as false.
     */
    private void initGraphicLibData(final Callable<Boolean> initDataCallable) {
        try {
            downloadContent(mActivity, mConfigFilePath, mUrlAddress, new Callable<Boolean>() {
                @Override
                public void call(Boolean isSuccess) {
                    if (initDataCallable != null) {
                        initDataCallable.call(isSuccess);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (initDataCallable != null) {
                initDataCallable.call(false);
            }
        }
    }

    /**
     * LoadGraphicLibData 加载图形库资料
     *
     * @return string 图形库名称
     * @brief 加载图形库数据
     */
    private String loadGraphicLibData() {
        try {
            String fileContent = getGraphicLibContent();
            // A missing or empty file yields the default library.
            if (!PreCheck.isAnyBlankOrNull(fileContent)) {
                Map<String, Object> config = MapUtil.getInstance().getMapParams(fileContent);
                if (config == null || config.isEmpty()) {
                    return mDefaultGraphicLib;
                }
                String retGraphicLib = mDefaultGraphicLib;

                // The file is read as a JSON object that maps each library name to an array of
                // device names. Entries are scanned in the map's iteration order, and the first
                // array holding the device key decides the library.
                for (Map.Entry<String, Object> entry : config.entrySet()) {
                    String key = entry.getKey();
                    String value = String.valueOf(entry.getValue());
                    // A value that isn't a JSON array throws, and the outer catch returns the
                    // default library.
                    JSONArray whiteList = new JSONArray(value);
                    for (int i = 0; i < whiteList.length(); i++) {
                        // Each entry is normalised like mDevice, so a listed "Abc Model 7" matches
                        // the key "abcmodel7".
                        String deviceName = String.valueOf(whiteList.get(i)).toLowerCase(Locale.ROOT);
                        deviceName = deviceName.replace(" ", "");
                        if (mDevice.equals(deviceName)) {
                            retGraphicLib = key;
                            SharedPreferencesUtil.put(mActivity, CONFIG_FILE_NAME, CONFIG_GRAPHIC_KEY, retGraphicLib);
                            return retGraphicLib;
                        }
                    }
                }
                // If no list contains the device, the default library is returned.
                return retGraphicLib;

            } else {
                return mDefaultGraphicLib;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDefaultGraphicLib;
    }

    /**
     * getGraphicLibContent 获取本地存储图形库白名单
     *
     * @return string 图形库内容
     * @brief 获取本地存储图形库白名单
     */
    public String getGraphicLibContent() {
        try {
            // Returns "" both when the file is absent and when reading fails, which
            // loadGraphicLibData treats as having no whitelist.
            File config = new File(mConfigFilePath);
            if (config.exists()) {
                FileInputStream input = new FileInputStream(config.getAbsolutePath());
                return FileUtil.readAssetsTxt(input);
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "本地文件为空");
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg( ConstantUtil.TAG, "读取本地图形库白名单信息异常:" + e.getMessage());
            return "";
        }
    }

    /**
     * @param status   状态值
     * @param message  提示信息
     * @param callable 回调
     */
    private void notifyGame(final String status, final String message, final Callable<Object> callable) {
        // Sends a null data field; this is used for the closed reply.
        notifyGame(status, message, null, callable);
    }

    /**
     * @param status   状态
     * @param message  提示信息
     * @param data     返回数据
     * @param callable 回调
     */
    private void notifyGame(final String status, final String message, final Object data, final Callable<Object> callable) {
        // The reply is posted to the UI thread, so the callback runs there even when matching ran
        // on the executor. The map is serialised only when a callback exists.
        try {
            ((Activity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("status", status);
                    map.put("message", message);
                    map.put("data", data);
                    if (callable != null) {
                        String retMsg = JsonUtil.getInstanceNoCode().toJson(map);
                        callable.call(retMsg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when mActivity is not an Activity or posting fails. The reply keeps the
            // status and data but replaces the message, and it is delivered on the calling thread.
            Map<String, Object> exceptionMap = new HashMap<String, Object>();
            exceptionMap.put("status", status);
            exceptionMap.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            exceptionMap.put("data", data);
            if (callable != null) {
                callable.call(JsonUtil.getInstanceNoCode().toJson(exceptionMap));
            }
        }

    }

    /**
     * Downloads url into filePath and reports true or false through downloadCallback.
     */
    private void downloadContent(final Context context, final String filePath, final String url, final Callable<Boolean> downloadCallback) {

        Thread download = new Thread(new Runnable() {

            @Override
            public void run() {
                File configFile = new File(filePath);
                boolean isDownLoadSuccess = true;
                try {
                    // Creates the game and channel directories on first use so that the download
                    // can write the file.
                    if (!configFile.getParentFile().exists()) {
                        configFile.getParentFile().mkdirs();
                    }
                    // Only a null return from httpGetFile counts as failure. Any other result is
                    // taken as a successful download into configFile.
                    if (HttpUtils.httpGetFile(configFile.getAbsolutePath(), url, 5000) == null) {
                        throw new Exception("下载失败");
                    }
                    isDownLoadSuccess = true;
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, url + "：下载成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, configFile.getName() + "：下载失败");
                    isDownLoadSuccess = false;
                }

                if (downloadCallback != null) {
                    downloadCallback.call(isDownLoadSuccess);
                }
            }
        });
        // Run on the calling executor thread, so the next start waits for this file.
        download.run();
    }

}
