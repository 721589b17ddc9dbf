/*
 * Keeps the SDK's localized texts for one chosen language in a process-wide singleton, fetched
 * from a server and backed by local and bundled copies. switchLanguage records the requested code
 * and activity, then checkLanguageVersionAndInit works on a background thread: it compares the
 * online version file with the version number kept in shared preferences and downloads the version
 * file and language package through downloadHtml when needed. It then calls initLanguages, which
 * loads the package from app storage or from the bundled assets and reports through notify to the
 * caller and to the global listener. getLanguageText reads from the loaded map, and all state sits
 * in plain fields shared by these worker threads. mActivity is set only by switchLanguage, so
 * calls made before it that read the activity throw and take their fallback paths.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.LanguageTypeBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalLanguageUtil {

    /**
     * 选择语言（之前的用户选择的语言类型）
     */
    public static final String LANGUAGE_CHOOSE_TYPE = "type";

    /**
     * Requested language; set by switchLanguage, or read back from preferences when blank. It can
     * differ from mCurrentLanguageCode when loading fails and the spare language is used instead.
     */
    private String mLanguageCode = "";//语言类型

    /**
     * Language whose texts are actually in mLanguagesMaps; set to mLanguageCode on success or to
     * mSpareLangCode on any fallback to assets.
     */
    private String mCurrentLanguageCode = "";//当前语言类型

    /**
     * Either the version stored in preferences for the loaded code or the version reported by the
     * bundled assets, matching whichever source filled mLanguagesMaps.
     */
    private String mCurrentLanguageVersion = "";//当前语言类型版本号

    /**
     * These three first-privacy values are only stored and returned through the accessors below;
     * nothing else in this class reads them.
     */
    private String mFirstPrivacyLanguageCode = "";//隐私协议首次弹出时的语言类型
    private String mFirstPrivacyLanguageVersion = "";//隐私协议首次弹出时的语言版本号
    private String mFirstPrivacyInfo = "";//隐私协议首次弹出时的信息

    /**
     * Fallback language offered when no version list can be read and loaded from assets; the
     * constructor replaces it with Vietnamese in one configuration.
     */
    private String mSpareLangCode = "en";
    private String mSpareLangName = "English";

    /**
     * Server base; relative version-file paths are appended to it before each request.
     */
    private String mConfigUrl;

    //语言包集合（当前选择的语言类型）
    private Map<String, Object> mLanguagesMaps;

    //语言包版本合集（各语言版本号集合）
    private Map<String, Object> mLanguagesVersionMaps;

    //语言包Code合集
    private List<LanguageTypeBean> mLanguagesCodeList;

    /**
     * Held weakly so the singleton does not keep a finished activity alive; get() may then return
     * null, which several paths check and others turn into an exception.
     */
    private WeakReference<Activity> mActivity;//主Activity上下文

    /**
     * Receives a copy of every notify result, tagged with cType.
     */
    private Callable<Object> mGlobalCallback;//全局回调


    /**
     * Holder idiom: the instance and its constructor's config reads happen on the first call, and
     * JVM class initialization makes that happen once even across threads.
     */
    public static LocalLanguageUtil getInstance() {
        return LocalLanguageUtilHolder.INSTANCE;
    }


    private static class LocalLanguageUtilHolder {
        private static final LocalLanguageUtil INSTANCE = new LocalLanguageUtil();
    }

    /**
     * 全局回调
     *
     * @param callback 回调函数
     */
    public void setGlobalListener(Callable<Object> callback) {
        // A null argument is ignored, so a listener once set cannot be cleared through this
        // method.
        if (null != callback) {
            mGlobalCallback = callback;
        }
    }


    /**
     * 检查language版本配置文件，如果有更新则更新配置文件
     *
     * @param callback 回调函数
     */
    private void checkLanguageVersionAndInit(final Callable<String> callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "根据语言文件检查协议版本并更新");
        // A new thread is used because HttpUtils.get and file downloads do network work, which
        // Android forbids on the main thread; the callback is therefore reached on a worker
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = mActivity.get();
                    // Throwing here lands in the catch below, which still calls initLanguages so
                    // the caller always gets a notify.
                    if (null == context) {
                        throw new NullPointerException("Activity is shutdown!");
                    }

                    // A blank requested code falls back to the last successfully loaded one, or to
                    // the spare code if none was ever saved.
                    if (PreCheck.isAnyBlankOrNull(mLanguageCode)) {
                        mLanguageCode = (String) SharedPreferencesUtil.get(context, SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, LocalLanguageUtil.LANGUAGE_CHOOSE_TYPE, mSpareLangCode);
                    }

                    //取本地缓存语言版本信息
                    String versionInfo = new LocalLanguageUrlContentUtil(mActivity.get(), SdkConstant.LANGUAGE_VERSION_FILE_NAME).getLanguageVersionLocalContent();
                    // Re-syncs the stored version of the requested code from the cached version
                    // file, e.g. cached {"en":{"version":"3"}} stores en=3, so the comparison
                    // below uses the version already on disk.
                    if (!PreCheck.isAnyBlank(versionInfo)) {
                        mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(versionInfo);
                        Map<String, Object> languageMaps = MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(mLanguageCode));
                        if ((null != languageMaps) && (languageMaps.size() > 0)) {
                            String sVersion = String.valueOf(languageMaps.get("version"));
                            if (!PreCheck.isAnyBlank(sVersion)) {
                                SharedPreferencesUtil.put(context, SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, mLanguageCode, sVersion);
                            }
                        }
                    }

                    String versionUrl = new LocalLanguageUrlContentUtil(mActivity.get(), SdkConstant.LANGUAGE_VERSION_FILE_NAME).getLanguageVersionUrl();
                    String fileName = new LocalLanguageUrlContentUtil(mActivity.get(), SdkConstant.LANGUAGE_VERSION_FILE_NAME).getLanguageVersionFilePath();
                    String result = HttpUtils.get(mConfigUrl + versionUrl, "");
                    // The request is treated as failed when empty or when it carries the library's
                    // network-error text.
                    if (!PreCheck.isAnyBlank(result) && !result.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                        //获取版本文件成功，对比版本，下载版本需求
                        final Set<String> refreshKeys = new HashSet<>();//更新文件列表
                        final Map<String, String> maps = new HashMap<>();//下载列表
                        //版本文件（线上）

                        final Map<String, Object> versionMapsOnline = MapUtil.getInstance().getMapParams(result);

                        // Only the requested language's entry of the online list matters here; it
                        // supplies both the version number and the package URL.
                        final Map<String, Object> languageMaps = MapUtil.getInstance().getMapParams(versionMapsOnline.get(mLanguageCode));
                        if ((null != languageMaps) && (languageMaps.size() > 0)) {
                            final String version = String.valueOf(languageMaps.get("version"));
                            final String downloadUrl = String.valueOf(languageMaps.get("url"));

                            // Missing preference reads as "0", so any positive online version
                            // triggers a download; non-numeric versions throw
                            // NumberFormatException and end in the outer catch.
                            final String vOldVersion = (String) SharedPreferencesUtil.get(context, SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, mLanguageCode, "0");

                            // Example: online 4, stored 3, so both the version file and the
                            // version-4 package are queued; keys are local target paths and values
                            // are URLs.
                            if (Integer.parseInt(version) > Integer.parseInt(vOldVersion)) {//需要更新

                                //更新版本文件，包里的协议列表版本（文件地址即版本地址），有新版本更新
                                String verPath = new File(context.getFilesDir().getAbsolutePath() + fileName).getAbsolutePath();

                                maps.put(verPath, mConfigUrl + versionUrl);
                                refreshKeys.add("languageVersionFile");

                                //更新版本语言包,对应语言版本更新，路径标示版本
                                String langfileName = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, version, mLanguageCode + "_text").getLanguageFilePath();
                                String langPath = new File(context.getFilesDir().getAbsolutePath() + langfileName).getAbsolutePath();

                                maps.put(langPath, downloadUrl);
                                refreshKeys.add("language_" + mLanguageCode);


                            } else if (Integer.parseInt(version) == Integer.parseInt(vOldVersion)) {//无需要更新

                                String langfileName = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, version, mLanguageCode + "_text").getLanguageFilePath();
                                File langFile = new File(context.getFilesDir().getAbsolutePath() + langfileName);

                                // Same version but the package is absent, for example after
                                // initLanguages deleted a corrupt copy, so only the package is
                                // downloaded again.
                                if (!langFile.exists()) {
                                    //本地不存在对应版本时需要更新资源文件：语言资源文件（可能数据操作失败）

                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "本地不存在对应语言包，需要下载对应语言文件");
                                    maps.put(langFile.getAbsolutePath(), downloadUrl);
                                    refreshKeys.add("language_" + mLanguageCode);
                                }
                            }

                            // An empty map means nothing to fetch; in that case the cached version
                            // text is passed on so initLanguages can reuse the map already parsed
                            // above.
                            if (maps.size() > 0) {
                                // A switch made while this downloads changes mLanguageCode; the
                                // end of the download keeps to the code it fetched.
                                final String languageCode = mLanguageCode;
                                //资源下载
                                downloadHtml(context, maps, new Callable<Boolean>() {
                                    @Override
                                    public void call(Boolean downloaded) {
                                        //下载完成
                                        if (downloaded) {
                                            // Whether or not downloads succeeded, initLanguages
                                            // runs afterwards and loads whatever package the
                                            // stored version points to.
                                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "语言文件更新完成~");
                                            // The version file is written by the download itself;
                                            // this branch only logs.
                                            if (refreshKeys.contains("languageVersionFile")) {
                                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "language version file updated~");
                                            }
                                            // The new version is stored only when every download
                                            // succeeded, so a failed run keeps the old version and
                                            // the next check retries.
                                            if (refreshKeys.contains("language_" + languageCode)) {
                                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "language file updated~" + languageCode);
                                                SharedPreferencesUtil.put(context, SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, languageCode, version);

                                                //删除旧的语言文件（版本号小于新版本的目录）
                                                int vNew = Integer.parseInt(version);

                                                // Removes every older version directory, e.g. new
                                                // version 4 deletes folders for 0 through 3; ones
                                                // that do not exist are only logged by
                                                // deleteDirectory.
                                                for (int i = 0; i < vNew; i++) {
                                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除旧文件 oldVersion=" + i + " , newVersion=" + version);
                                                    String langfilePath = new LocalLanguageUrlContentUtil(mActivity.get(),
                                                            languageCode, "" + i,
                                                            languageCode + "_text").getLanguageFileOnlyPath();

                                                    deleteDirectory(context.getFilesDir().getAbsolutePath() + langfilePath);
                                                }


                                            }
                                        }
                                        //更新完成

                                        initLanguages("", callback);
                                    }
                                });
                            } else {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "语言文件无需更新~");
                                // Cached version text is reused so initLanguages keeps
                                // mLanguagesVersionMaps without reparsing.
                                initLanguages(versionInfo, callback);

                            }
                        } else {//针对线上文件为空的情况
                            // The online list has no entry for this code; initLanguages then works
                            // from the cache or the assets.
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未获取到对应语言代码文件" + mLanguageCode);
                            initLanguages("", callback);
                        }
                    } else {
                        //读取请求version失败，使用本地缓存文件
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取线上文件失败，使用本地文件");
                        // Network failure: work from the local cached version file only.
                        initLanguages(versionInfo, callback);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "语言文件版本检测异常：" + ex.getMessage());
                    //重新初始化语言数据，失败时使用备用文件
                    initLanguages("", callback);
                }
            }
        }).start();
    }


    /**
     * 初始化语言数据
     *
     * @param versions 语言包版本合集的json字符串
     * @param callback 回调函数
     */
    private void initLanguages(String versions, Callable<String> callback) {

        //读取本地填充数据
        try {
            /**
             * 初始化语言相关
             * 整理获取语言所有
             */
            if (!PreCheck.isAnyBlank(versions) && (null != mLanguagesVersionMaps) && (mLanguagesVersionMaps.size() > 0)) {
                // Keeps the version map already filled by checkLanguageVersionAndInit when version
                // text was passed in; otherwise it is parsed from the argument or from the local
                // cache.
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "本地语言版本文件已加载");
            } else {
                if (!PreCheck.isAnyBlank(versions) && !versions.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                    mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(versions);
                } else {
                    //取本地缓存语言版本信息
                    String versionInfo = new LocalLanguageUrlContentUtil(mActivity.get(), SdkConstant.LANGUAGE_VERSION_FILE_NAME).getLanguageVersionLocalContent();
                    if (!PreCheck.isAnyBlank(versionInfo)) {
                        if (!versions.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                            mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(versionInfo);
                        }
                    }
                }
            }

            // Rebuilt on every call from the version map keys; an entry without "name" gives the
            // text "null" through String.valueOf.
            mLanguagesCodeList = new ArrayList<>();
            if ((null != mLanguagesVersionMaps) && (mLanguagesVersionMaps.size() > 0)) {
                for (Object tkey : mLanguagesVersionMaps.keySet()) {
                    String key = tkey.toString();
                    Map<String, Object> languageMaps = MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(key));
                    String languageName = String.valueOf(languageMaps.get("name"));

                    mLanguagesCodeList.add(new LanguageTypeBean(key, languageName));
                }
            } else {
                //备用语言选项
                mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
            }


            // Status is "1" only when a downloaded package parsed into a non-empty map; every
            // fallback reports "0".
            String statusCode;//返回状态
            String resultMsg;//返回信息

            // The stored version selects the package directory to read; "0" when this code was
            // never installed.
            String languageVersion = (String) SharedPreferencesUtil.get(mActivity.get(), SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, mLanguageCode, "0");


            //从本地读取数据
            String languageJson = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, languageVersion, mLanguageCode + "_text").getLanguageLocalContent();
            // Blank content means the package file is missing or unreadable.
            if (PreCheck.isAnyBlank(languageJson)) {
                //未获取到语言包
                if ((null != mLanguagesMaps) && (mLanguagesMaps.size() > 0)) {
                    //非首次读取，本次更新失败的情况，保持原语言文件不变
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "多语言 | 本地数据为空,回归之前的数据");
                    // A later load that fails keeps the texts, code and version already in use.
                    statusCode = "0";
                    resultMsg = "fail";
                } else {
                    // No texts loaded yet, so the bundled assets package is used and the spare
                    // code becomes current.
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "多语言 | 本地数据为空，启动备用数据");

                    //首次读取，使用备用文件
                    statusCode = "0";
                    resultMsg = "fail";

                    //使用assets中数据
                    String lanData = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageLocalContent();
                    mLanguagesMaps = MapUtil.getInstance().getMapParams(lanData);

                    mCurrentLanguageCode = mSpareLangCode;
                    mCurrentLanguageVersion = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageVersion(mCurrentLanguageCode);

                }
            } else {
                //执行到此处说明文件已经下载到本地
                Map<String, Object> data = MapUtil.getInstance().getMapParams(languageJson);

                // A file that exists but parses to nothing is treated like a missing one.
                if ((null == data) || data.isEmpty()) {
                    //语言包数据异常
                    if ((null != mLanguagesMaps) && (mLanguagesMaps.size() > 0)) {
                        //非首次读取，本次更新失败的情况，保持原语言文件不变
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取本地数据失败，保持原数据不变");
                        // Deleting the bad version directory leaves the stored version unchanged,
                        // so the next check finds the file missing and downloads it again.
                        statusCode = "0";
                        resultMsg = "fail";
                        //删除错误版本号的文件
                        String langfilePath = new LocalLanguageUrlContentUtil(mActivity.get(), mLanguageCode, languageVersion, mLanguageCode + "_text").getLanguageFileOnlyPath();
                        deleteDirectory(mActivity.get().getFilesDir().getAbsolutePath() + langfilePath);

                    } else {
                        // First load with a bad package: the assets package and the spare code are
                        // used.
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取本地数据失败，再次尝试备用数据");
                        //首次读取，使用备用文件
                        //删除错误版本号的文件
                        String langfilePath = new LocalLanguageUrlContentUtil(mActivity.get(), mSpareLangCode, languageVersion, mSpareLangCode + "_text").getLanguageFileOnlyPath();
                        deleteDirectory(mActivity.get().getFilesDir().getAbsolutePath() + langfilePath);

                        //使用assets中数据
                        String lanData = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageLocalContent();
                        mLanguagesMaps = MapUtil.getInstance().getMapParams(lanData);
                        mCurrentLanguageCode = mSpareLangCode;
                        mCurrentLanguageVersion = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageVersion(mCurrentLanguageCode);

                        statusCode = "0";
                        resultMsg = "fail";

                    }
                } else {
                    //数据正确
                    statusCode = "1";
                    resultMsg = "success";
                    mLanguagesMaps = data;//正常成功设置当前语言参数


                    //保存语言选择类型
                    SharedPreferencesUtil.put(mActivity.get(), SdkConstant.LOCALIZATION_LANGUAGE_TAGS_FILE, LANGUAGE_CHOOSE_TYPE, mLanguageCode);

                    //设置当前语言信息
                    mCurrentLanguageCode = mLanguageCode;
                    mCurrentLanguageVersion = languageVersion;
                }
            }

            /**
             * 切换语言的同时更改AiHelp的当前语言
             */
            if (PlugManager.getInstance().isPlugSupport("Aihelp")) {
                if (mActivity.get() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("lan", mLanguageCode);

                    PlugManager.getInstance().getToolPlug("Aihelp", mActivity.get()).start(mActivity.get(), null, JsonUtil.getInstance().toJson(map));
                }
            }

            // The result field carries the requested code; getCurrentLanguage tells which language
            // was actually loaded.
            notify(statusCode, resultMsg, mLanguageCode, callback);
        } catch (Exception ex) {
            // Any error above ends here; the assets package is tried as a last resort.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "初始化多语言异常！！！！！ " + ex.getMessage(), ex);
            //使用备用包
            String fallbackMsg;
            try {
                String lanData = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageLocalContent();
                if (PreCheck.isAnyBlank(lanData)) {
                    // The read gives "" on failure, e.g. once the activity is gone; the texts in use are kept.
                    throw new Exception("备用文件读取失败");
                }
                mLanguagesMaps = MapUtil.getInstance().getMapParams(lanData);
                mCurrentLanguageCode = mSpareLangCode;
                mCurrentLanguageVersion = new LocalLanguageUrlContentUtil(mActivity.get()).getAssetsLanguageVersion(mCurrentLanguageCode);

                fallbackMsg = "初始化异常 采用备用文件:" + ex.getMessage();
            } catch (Exception ex1) {
                //备用包异常
                notify("0", "Error. Please restart the application. " + ex.getMessage(), mLanguageCode, callback);
                //弹框（Activity已销毁时不弹）
                final Activity activity = mActivity.get();
                // The catch may run on a worker thread, so the toast is posted to the UI thread,
                // and only while the activity still exists.
                if (null != activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error. Please restart the application.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Returning here avoids a second notify below.
                return;
            }
            // Reported as status "0" even though assets texts were loaded.
            notify("0", fallbackMsg, mLanguageCode, callback);
        }


    }

    /**
     * 切换语言
     *
     * @param codeType 语言类型代码
     * @param callback 回调函数
     */
    public void switchLanguage(Activity activity, String codeType, Callable<String> callback) {
        // Returns at once; results arrive later through the callback on a worker thread.
        // Concurrent switches share these fields.
        mLanguageCode = codeType;
        mActivity = new WeakReference<>(activity);
        checkLanguageVersionAndInit(callback);
    }


    /**
     * 获取语言码列表
     *
     * @param callable 回调函数
     */
    public void getLanguageCodeList(final Callable<String> callable) {
        //语言包地址加载
        new Thread(new Runnable() {
            // Fetches the online version list on every call and replaces mLanguagesVersionMaps,
            // which a later initLanguages reuses.
            @Override
            public void run() {
                try {
                    String versionUrl = new LocalLanguageUrlContentUtil(mActivity.get(), SdkConstant.LANGUAGE_VERSION_FILE_NAME).getLanguageVersionUrl();
                    String result = HttpUtils.get(mConfigUrl + versionUrl, "");
                    mLanguagesCodeList = new ArrayList<LanguageTypeBean>();
                    if (PreCheck.isAnyBlank(result) || result.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "线上语言version文件获取失败，提供备用语言选择 " + mSpareLangCode);
                        mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
                    } else {
                        mLanguagesVersionMaps = MapUtil.getInstance().getMapParams(result);
                        if ((null != mLanguagesVersionMaps) && (mLanguagesVersionMaps.size() > 0)) {
                            //取对应的语言包
                            for (Object tkey : mLanguagesVersionMaps.keySet()) {
                                String key = tkey.toString();
                                Map<String, Object> languageMaps = MapUtil.getInstance().getMapParams(mLanguagesVersionMaps.get(key));

                                //语言显示名字
                                String languageName = String.valueOf(languageMaps.get("name"));
                                mLanguagesCodeList.add(new LanguageTypeBean(key, languageName));//添加服务器版本语言类型code
                            }
                        } else {
                            //备用语言选项
                            mLanguagesCodeList.add(new LanguageTypeBean("en", "English"));
                        }
                    }

                    if (null != callable) {
                        // The callback gets a JSON array of LanguageTypeBean objects serialized by
                        // Gson.
                        callable.call(new Gson().toJson(mLanguagesCodeList));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On any error the list falls back to the single spare language, so the
                    // callback still fires.
                    mLanguagesCodeList = new ArrayList<LanguageTypeBean>();
                    //备用语言选项
                    mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
                    if (null != callable) {
                        callable.call(new Gson().toJson(mLanguagesCodeList));
                    }
                }

            }
        }).start();
    }


    /**
     * 获取当前手机语言码
     */
    public String getSystemLanguage() {
        // Gives "" until switchLanguage has set an activity.
        if (null != mActivity) {
            return PhoneUtil.getLanguage(mActivity.get());
        }
        return "";
    }

    /*
      获取当前语言码
     */
    public String getCurrentLanguage() {
        // Empty until the first initLanguages loads something.
        return mCurrentLanguageCode;
    }


    /**
     * 获取配置文件版本
     *
     * @param langCode 语言code
     * @return version
     */
    public String getCurrentVersion(String langCode) {
        // Returns the version of the loaded package regardless of langCode.
        return this.mCurrentLanguageVersion;
    }

    /**
     * 获取语言资源文本
     *
     * @param languageId id
     * @return 语言文件key
     */
    public String getLanguageText(String languageId) {
        // Never returns null: "" when nothing is loaded or the key is absent, otherwise the
        // value's text form.
        if ((null == mLanguagesMaps) || mLanguagesMaps.isEmpty()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "语言信息为空");
            return "";
        } else {
            if (null == mLanguagesMaps.get(languageId)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "无对应翻译");
                return "";
            } else {
                String result = String.valueOf(mLanguagesMaps.get(languageId));
                return result;
            }
        }
    }

    public String getFirstPrivacyLanguageCode() {
        return mFirstPrivacyLanguageCode;
    }

    public void setFirstPrivacyLanguageCode(String firstPrivacyLanguageCode) {
        this.mFirstPrivacyLanguageCode = firstPrivacyLanguageCode;
    }

    public String getFirstPrivacyLanguageVersion() {
        return mFirstPrivacyLanguageVersion;
    }

    public void setFirstPrivacyLanguageVersion(String firstPrivacyVersion) {
        this.mFirstPrivacyLanguageVersion = firstPrivacyVersion;
    }

    public String getFirstPrivacyInfo() {
        return mFirstPrivacyInfo;
    }

    public void setFirstPrivacyInfo(String firstPrivacyInfo) {
        this.mFirstPrivacyInfo = firstPrivacyInfo;
    }

    /**
     * 构造器
     */
    private LocalLanguageUtil() {
        // The URL from the config manager wins; the "sdkConfigUrl" property is used only when it
        // is blank.
        mConfigUrl = SdkConfigManager.getInstanse().getLanguageUrl();
        if (PreCheck.isAnyBlank(mConfigUrl)) {
            mConfigUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
        }

        // Under this configuration the spare language, used for fallbacks and the default list,
        // becomes Vietnamese.
        if (SdkConfigManager.getInstanse().isYuenanGzone()) {
            mSpareLangCode = "vi";
            mSpareLangName = "Tiếng Việt";
        }

    }

    /////////////////////////////////////////////////////以下为基础UTIL内容////////////////////////////////////////////////////////////////////////

    /**
     * 下载HTML文件
     *
     * @param maps     下载文件，url列表
     * @param callback 回调函数
     */
    private void downloadHtml(final Context context, final Map<String, String> maps, final Callable<Boolean> callback) {

        // With an empty or null map no thread starts and the callback is never called; the one
        // caller only passes non-empty maps.
        if ((null != maps) && (maps.size() > 0)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    // Entries are fetched one after another in HashMap order; the first failure
                    // stops the loop with false, so true means every entry succeeded, while files
                    // fetched earlier stay on disk.
                    for (Map.Entry<String, String> entry : maps.entrySet()) {
                        try {
                            // Creates the target's directory so the download has somewhere to
                            // write.
                            if (!new File(entry.getKey()).getParentFile().exists()) {
                                new File(entry.getKey()).getParentFile().mkdirs();
                            }

                            File file = HttpUtils.httpGetFile(entry.getKey(), entry.getValue(), 5000);
                            // A null file is treated as a failed download.
                            if (file == null) {
                                throw new Exception("下载失败");
                            }
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, entry.getValue() + "：下载成功");
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, entry.getValue() + "：下载失败");
                            result = false;
                            break;
                        }

                    }
                    if (null != callback) {
                        // The callback runs on this download thread.
                        callback.call(result);
                    }
                }
            }).start();
        }
    }


    /**
     * 删除目录及目录下的文件
     *
     * @param filePath 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String filePath) {
        // Depth-first delete: false when the path is missing or not a directory, or when any child
        // fails, in which case the remaining children are left in place.
        boolean result = true;
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除目录失败:" + filePath + "不存在");
            result = false;
        } else {
            File[] files = dirFile.listFiles();// 删除文件夹下的所有文件(包括子目录)

            // 删除子文件
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    result = deleteSingleFile(files[i].getAbsolutePath());
                    if (!result) {
                        break;
                    }
                } else if (files[i].isDirectory()) {
                    result = deleteDirectory(files[i].getAbsolutePath());
                    if (!result) {
                        break;
                    }
                }
            }

            if (!result) {
                return false;
            }

            // The directory itself is removed last because File.delete fails on a non-empty
            // directory.
            if (dirFile.delete()) {
                return true;
            } else {
                return false;
            }
        }
        return result;
    }


    /**
     * 删除单个文件
     *
     * @param filePath 要删除的文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    private boolean deleteSingleFile(String filePath) {
        // False for a missing path or a directory, so deleteDirectory sees such a child as a
        // failure.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 信息返回
     *
     * @param callable 回调函数
     * @param result   返回结果
     */
    private void notify(String status, String msg, String result, Callable<String> callable) {
        try {

            // The caller gets {"status","msg","result"} as JSON; the global listener gets the same
            // map with cType added.
            Map<String, String> tmp = new HashMap<>();
            tmp.put("status", status);
            tmp.put("msg", msg);
            tmp.put("result", result);
            // 执行回调
            if (null != callable) {
                callable.call(JsonUtil.getInstance().toJson(tmp));
            }

            if (null != mGlobalCallback) {
                // cType is added after the caller's copy is built, so only the global listener
                // sees it.
                tmp.put("cType", "LocalizationLanguageCallback");
                mGlobalCallback.call(JsonUtil.getInstance().toJson(tmp));
            }

        } catch (Throwable e) {
            // 回调执行代码异常，返回异常信息
            if (null != callable) {
                // If a callback throws, the caller gets the bare exception message instead of
                // JSON, so it may be called twice for one result.
                callable.call(e.getMessage());
            }
        }
    }


}
