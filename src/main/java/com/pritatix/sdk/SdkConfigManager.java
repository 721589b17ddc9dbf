/*
 * Holds the SDK's runtime configuration as one process-wide object and answers typed questions
 * about it. initConfig first builds a verified local config, either a saved download or the
 * encrypted copy in the properties, then fetches a remote one on a background thread.
 * parseSdkConfig copies whichever config wins into URL fields and five name-to-value maps, and the
 * many getters read and parse those on each call. Privacy consent is tracked in shared preferences
 * and in encrypted per-policy record files keyed by game and channel. Two report methods post
 * consent events and an installed-app list to the log-monitor URL. Let initConfig or
 * loadLocalSdkConfig run before reading URLs or plug settings; until then the maps are empty and
 * the getters return their defaults.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.DeviceInfoBean;
import com.pritatix.sdk.bean.PrivacyPermissionBean;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reached only through getInstanse; the private constructor and the holder class below keep a
 * single instance.
 */
public class SdkConfigManager {
    public static final String LOCAL_PERMISSIONS_KEY = "local_permissions_key";
    /**
     * Status codes passed to the initConfig callback. STATUS_SUCCESS means a remote or local
     * config has been applied. STATUS_INVALID means no local config could be built at all.
     */
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_INVALID = 2;
    /**
     * Milliseconds since the first download attempt after which initConfig stops waiting and
     * applies the local config, even if retries remain.
     */
    public static final int TIMEOUT_DEFAULT = 3000;
    /**
     * File name under <filesDir>/pritatixSdk where a verified download is cached;
     * getLocalSdkConfig reads it back on the next start.
     */
    public static final String SDKCONFIG_SAVE_FILE = "sdkconfig.txt";

    private final String mDefaultHelperEmail = "support@mail.example";
    /**
     * Base protocol address, decrypted once when the singleton is built; getProtocolAddress may
     * swap it for the Yuenan default or a plug-config protocolUrl.
     */
    private final String mDefaultProtocolsUrl = AesUtil.aesDecrypt("");
    private final String mDefaultYuenanProtocolsUrl = BaseConstantUtil.LT_SEA_YUENAN_PROTOCOL_URL;
    /**
     * The URL and flag fields from here to languageUrl are overwritten by parseSdkConfig from
     * whichever config is applied. logmonitorUrl is the exception: it changes only through its
     * setter.
     */
    private String accountUrl;
    private String kernelUrl;
    private String logmonitorUrl;
    private String logUrl;
    private String helpUrl;
    private String bbsUrl;
    private String backupLoginUrl1;
    private String backupLoginUrl2;
    private String backupPayUrl1;
    private String backupPayUrl2;
    private String recordBattery;
    private String payUrl;
    private String loginUrl;
    private String languageUrl;
    private String checkSim;
    private String mGame;
    private String mChannelNo;

    private String mInitLanguageCode;
    private String mPlatform;
    private String mApkSign;
    private String mOaid = "";
    private String mGaid = "";
    private long mInitTime = 0;
    private int mOaidCode;
    private String mLoginIsAuto = "";
    private int mLoginChannelType;
    private String mSwitchFromSolo = "";
    /**
     * Lazily filled by getPrivacyPermissionMap from permissions.json. It is public, so other code
     * can read or replace it directly.
     */
    public Map<String, PrivacyPermissionBean> mPrivacyPermission;
    /**
     * Cache for getHelperEmail, filled on first call from plug config or the default.
     */
    private String mHelperEmail;
    private boolean supportOversea;
    /**
     * Per-session UI flags; only their setters change them, nothing here resets them.
     */
    private boolean mIsShowSeaPolicy = false;
    private boolean mIsShowSeaYuenanRegister = false;
    private boolean mIsGzone = false;
    private boolean mIsNoFeelLogin = false;
    /**
     * True once setNoFeelingLogin has been called; from then on isNoFeelingLogin ignores plug
     * config and returns mIsNoFeelLogin.
     */
    private boolean mIsSetNoFeelLogin = false;
    private DeviceInfoBean deviceInfoBean;

    /**
     * Five name-to-value maps filled by parseSdkConfig. The channel, plug and pay maps hold JSON
     * text that the get...Config methods parse on each call. Entries are only added or
     * overwritten, never cleared, so a later config keeps keys from an earlier one that it does
     * not mention.
     */
    private Map<String, String> mUrlApiMap;
    private Map<String, String> mPlugConfigMap;
    private Map<String, String> mChannelConfigMap;
    private Map<String, String> mPayConfigMap;
    private Map<String, String> mValueConfigMap;

    /**
     * Set by setAppInfo; reportAppInfo returns without sending while it is null or empty.
     */
    private Map<String, String> appInfo;
    /**
     * Local config, built once and kept. initConfig compares its token with the remote token to
     * decide whether to cache the download.
     */
    private SdkConfig mLocalSdkConfig;

    /**
     * Returns the one instance, created lazily by SdkConfigManagerHolder.
     */
    public static SdkConfigManager getInstanse() {
        return SdkConfigManagerHolder.INSTANCE;
    }

    /**
     * Reads game and channel from the bundled properties once; both become parts of URLs, file
     * names and report parameters.
     */
    private SdkConfigManager() {
        this.mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        this.mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        this.mUrlApiMap = new HashMap<>();
        this.mPlugConfigMap = new HashMap<>();
        this.mChannelConfigMap = new HashMap<>();
        this.mPayConfigMap = new HashMap<>();
        this.mValueConfigMap = new HashMap<>();
    }

    /**
     * Loads configuration on a new thread, and callback runs on that thread, not the caller's. A
     * local config must exist; otherwise the callback gets STATUS_INVALID and no download is
     * tried. If one exists, the download URL is <sdkConfigUrl>/<game>/<game version from
     * properties>. The callback then gets STATUS_SUCCESS at most once, either when the remote
     * config is applied or when the local one is applied as fallback. mApkSign is filled at the
     * end of that branch.
     */
    public void initConfig(final Context context, final Callable<Integer> callback) {
        Thread loadSdkConfig = new Thread(new Runnable() {
            public void run() {
                // Reuses a local config already built by loadLocalSdkConfig or an earlier call.
                if (mLocalSdkConfig == null) {
                    mLocalSdkConfig = getLocalSdkConfig(context);
                }
                if (mLocalSdkConfig == null) {
                    if (callback != null) {
                        callback.call(SdkConfigManager.STATUS_INVALID);
                    }
                } else {
                    String sdkConfig = "";
                    // Set to 1 once the callback has fired, so a later remote success does not
                    // call it again.
                    int callbackDone = 0;
                    String gameVersion = PropertiesUtil.getPropertiesValue(mGame + "_version");
                    // A sdkConfigUrl property overrides the built-in address.
                    String configUrl = PropertiesUtil.getPropertiesValue("sdkConfigUrl");
                    if (TextUtils.isEmpty(configUrl)) {
                        configUrl = AesUtil.decrypt("");
                    }

                    StringBuffer urlBuffer = new StringBuffer();
                    urlBuffer.append(configUrl);
                    urlBuffer.append("/");
                    urlBuffer.append(mGame);
                    urlBuffer.append("/");
                    urlBuffer.append(gameVersion);
                    // Taken once before the loop, so every attempt is measured against the same
                    // start.
                    long startTime = (new Date()).getTime();
                    SdkConfig remoteConfig = null;
                    int retry = 0;

                    // Up to three attempts; after the last one or a 3s timeout the local config is applied once
                    while (true) {
                        if (retry < 3) {
                            sdkConfig = HttpUtils.get(urlBuffer.toString(), "");
                            remoteConfig = verifyAndGetConfig(sdkConfig);
                            if (remoteConfig == null) {
                                // Example: attempt 0 fails after 3.5 s, so elapsed >= 3000 and the
                                // local config is applied with STATUS_SUCCESS. Retries 1 and 2
                                // still run, and if one succeeds the remote config is parsed over
                                // the local values without a second callback. With fast failures
                                // the fallback happens on the third attempt, when retry == 2.
                                if (callbackDone == 0 && (retry == 2 || (new Date()).getTime() - startTime >= TIMEOUT_DEFAULT)) {
                                    parseSdkConfig(mLocalSdkConfig);
                                    if (callback != null) {
                                        callback.call(SdkConfigManager.STATUS_SUCCESS);
                                    }

                                    callbackDone = 1;
                                }

                                // Once retry reaches 3 the outer if is skipped and remoteConfig is
                                // still null, so nothing is saved and the loop ends below.
                                ++retry;
                                continue;
                            }

                            // A remote config that arrives after the fallback still replaces the
                            // scalar fields and merges into the maps.
                            parseSdkConfig(remoteConfig);
                            if (callbackDone == 0 && callback != null) {
                                callback.call(SdkConfigManager.STATUS_SUCCESS);
                            }
                        }

                        // Caches the raw download only when its token differs from the local one.
                        // An equal token means the encrypted payload hashes the same, so the file
                        // is left as is. Save errors are only printed.
                        if (remoteConfig != null && !remoteConfig.getToken().equals(mLocalSdkConfig.getToken())) {
                            String savePath = context.getFilesDir().getPath() + "/pritatixSdk";

                            try {
                                FileUtil.saveData(sdkConfig, savePath, SDKCONFIG_SAVE_FILE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached both after a remote success and after the retries run out.
                        mApkSign = ApkUtil.getApkFileSign(context);
                        break;
                    }
                }

            }
        });
        loadSdkConfig.start();
    }

    /**
     * Accepts a raw response only if it is JSON with token and SdkConfig keys, and token equals
     * the MD5 of the encrypted SdkConfig text plus BaseConstantUtil.G_1. The text is then
     * DES-decrypted and mapped onto SdkConfig by JsonUtil. Null is returned for a null response,
     * the network-abnormal marker, a missing key (the NullPointerException is caught), a token
     * mismatch, failed decryption or unparsable JSON. The accepted token is stored on the result
     * for later comparison.
     */
    private SdkConfig verifyAndGetConfig(String sdkConfig) {
        try {
            if (sdkConfig != null && !sdkConfig.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                Map configMap = JsonUtil.fromJson(sdkConfig);
                if (configMap != null) {
                    String token = configMap.get("token").toString();
                    String encryptedConfig = configMap.get("SdkConfig").toString();
                    String expectedToken = MD5Util.getMD5(encryptedConfig + BaseConstantUtil.G_1);
                    if (expectedToken != null && expectedToken.equals(token)) {
                        String sdkConfigJson = DesUtil.decryptConfig(encryptedConfig);
                        if (sdkConfigJson != null) {
                            SdkConfig config = null;

                            try {
                                config = JsonUtil.getInstance().fromJson(sdkConfigJson, SdkConfig.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (config != null) {
                                config.setToken(token);
                            }

                            return config;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Prefers the download cached by initConfig, re-verified like a fresh response, so a file
     * whose token no longer matches its payload is ignored. Returns null only when both this and
     * the properties fallback fail.
     */
    private SdkConfig getLocalSdkConfig(Context context) {
        String savePath = context.getFilesDir().getPath() + "/pritatixSdk";

        SdkConfig config;
        try {
            config = this.verifyAndGetConfig(FileUtil.loadData(savePath, SDKCONFIG_SAVE_FILE));
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }

        // Fall back to the config bundled in the properties
        if (config == null) {
            // The properties value under the game name is the encrypted config itself. Its token
            // is computed the same way verifyAndGetConfig checks it, so an unchanged remote
            // payload yields an equal token in initConfig.
            String sdkConfig = PropertiesUtil.getPropertiesValue(this.mGame);
            String sdkConfigJson = DesUtil.decryptConfig(sdkConfig);
            if (sdkConfigJson != null) {
                try {
                    config = JsonUtil.getInstance().fromJson(sdkConfigJson, SdkConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (config != null) {
                    config.setToken(MD5Util.getMD5(sdkConfig + BaseConstantUtil.G_1));
                }
            }
        }

        return config;
    }

    /**
     * Copies scalar URLs and flags as given, so a null in the config clears the field. List
     * entries go into the maps by name, and a later duplicate name overwrites an earlier one.
     * logmonitorUrl is not touched here.
     */
    private void parseSdkConfig(SdkConfig sdkConfig) {
        this.payUrl = sdkConfig.getPayUrl();
        this.loginUrl = sdkConfig.getLoginUrl();
        this.accountUrl = sdkConfig.getAccountUrl();
        this.kernelUrl = sdkConfig.getKernelUrl();
        this.logUrl = sdkConfig.getLogUrl();
        this.helpUrl = sdkConfig.getHelpUrl();
        this.bbsUrl = sdkConfig.getBbsUrl();
        this.backupLoginUrl1 = sdkConfig.getBackupLoginUrl1();
        this.backupLoginUrl2 = sdkConfig.getBackupLoginUrl2();
        this.backupPayUrl1 = sdkConfig.getBackupPayUrl1();
        this.backupPayUrl2 = sdkConfig.getBackupPayUrl2();
        this.recordBattery = sdkConfig.getRecordBattery();
        this.checkSim = sdkConfig.getCheckSim();
        this.languageUrl = sdkConfig.getLanguageUrl();
        if (sdkConfig.getUrlApis() != null) {
            for (SdkConfig.Config config : sdkConfig.getUrlApis()) {
                this.mUrlApiMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getChannels() != null) {
            for (SdkConfig.Config config : sdkConfig.getChannels()) {
                this.mChannelConfigMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getPlugs() != null) {
            for (SdkConfig.Config config : sdkConfig.getPlugs()) {
                this.mPlugConfigMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getPayWays() != null) {
            for (SdkConfig.Config config : sdkConfig.getPayWays()) {
                this.mPayConfigMap.put(config.getName(), config.getValue());
            }
        }

        if (sdkConfig.getResValues() != null) {
            for (SdkConfig.Config config : sdkConfig.getResValues()) {
                this.mValueConfigMap.put(config.getName(), config.getValue());
            }
        }

    }

    /**
     * Synchronous alternative to initConfig: it applies only the local config, on the calling
     * thread, with no download and no callback.
     */
    public void loadLocalSdkConfig(Context context) {
        this.mLocalSdkConfig = this.getLocalSdkConfig(context);
        if (this.mLocalSdkConfig != null) {
            this.parseSdkConfig(this.mLocalSdkConfig);
        }

    }

    public String getUrlApi(String name) {
        return this.mUrlApiMap.get(name);
    }

    /**
     * Adds or overrides one entry; a later parseSdkConfig that has the same name replaces it
     * again.
     */
    public void setUrlApi(String name, String url) {
        this.mUrlApiMap.put(name, url);
    }

    /**
     * The config value wins when non-empty; otherwise the string resource of the same name is read
     * through ResUtil.
     */
    public String getResValue(Context context, String name) {
        return !TextUtils.isEmpty(this.mValueConfigMap.get(name)) ? this.mValueConfigMap.get(name) : ResUtil.getString(context, name);
    }

    /**
     * Parses the stored JSON on each call, so callers get a fresh map and changes to it are not
     * kept. An unknown name, or a parse that yields null, gives a new empty map; the result is
     * never null.
     */
    public Map<String, Object> getChannelConfig(String name) {
        Map config = JsonUtil.fromJson(this.mChannelConfigMap.get(name));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, name + "");
            return new HashMap();
        } else {
            return config;
        }
    }

    /**
     * Same contract as getChannelConfig, over the plug map; almost every feature getter below goes
     * through it.
     */
    public Map<String, Object> getPlugConfig(String name) {
        Map config = JsonUtil.fromJson(this.mPlugConfigMap.get(name));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "未配置" + name);
            return new HashMap();
        } else {
            return config;
        }
    }

    /**
     * Same contract as getChannelConfig, over the pay-way map.
     */
    public Map<String, Object> getPayConfig(String name) {
        Map config = JsonUtil.fromJson(this.mPayConfigMap.get(name));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, name + "");
            return new HashMap();
        } else {
            return config;
        }
    }

    public void setRecordBattery(String isRecord) {
        this.recordBattery = isRecord;
    }

    public String getRecordBattery() {
        return this.recordBattery;
    }

    public String getCheckSim() {
        return this.checkSim;
    }

    public void setCheckSim(String isCheckSim) {
        this.checkSim = isCheckSim;
    }

    public String getPayUrl() {
        return this.payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return this.loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAccountUrl() {
        return this.accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getKernelUrl() {
        return this.kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogmonitorUrl() {
        return this.logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }

    public String getLogUrl() {
        return this.logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        if (TextUtils.isEmpty(this.helpUrl)) {
            return "";
        } else {
            return this.helpUrl.replace("http://", "https://");
        }
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return this.bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getBackupLoginUrl1() {
        return this.backupLoginUrl1;
    }

    public void setBackupLoginUrl1(String backupLoginUrl1) {
        this.backupLoginUrl1 = backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return this.backupLoginUrl2;
    }

    public void setBackupLoginUrl2(String backupLoginUrl2) {
        this.backupLoginUrl2 = backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return this.backupPayUrl1;
    }

    public void setBackupPayUrl1(String backupPayUrl1) {
        this.backupPayUrl1 = backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return this.backupPayUrl2;
    }

    public void setBackupPayUrl2(String backupPayUrl2) {
        this.backupPayUrl2 = backupPayUrl2;
    }

    public String getLanguageUrl() {
        return this.languageUrl;
    }

    public void setLanguageUrl(String languageUrl) {
        this.languageUrl = languageUrl;
    }

    public String getGame() {
        return this.mGame;
    }

    public String getChannelNo() {
        return this.mChannelNo;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getPlatform() {
        return this.mPlatform;
    }

    public String getApkSign() {
        return this.mApkSign;
    }

    public String getOaid() {
        return this.mOaid;
    }

    public void setOaid(String oaid) {
        this.mOaid = oaid;
    }

    public void setGaid(String gaid) {
        this.mGaid = gaid;
    }

    public String getGaid() {
        return this.mGaid;
    }

    public int getOaidCode() {
        return this.mOaidCode;
    }

    public void setOaidCode(int oaidCode) {
        this.mOaidCode = oaidCode;
    }

    public long getInitTime() {
        return this.mInitTime;
    }

    public void setInitTime(long initTime) {
        this.mInitTime = initTime;
    }

    /**
     * Reads the flag stored by addAgreePrivacyPolicy in the given preferences file; an absent key
     * means false.
     */
    public boolean isPrivacyPolicyExist(Activity activity, String filename, String policyKey) {
        return (Boolean) SharedPreferencesUtil.get(activity, filename, policyKey, false);
    }

    public String getLoginIsAuto() {
        return this.mLoginIsAuto;
    }

    public void setLoginIsAuto(String loginIsAuto) {
        this.mLoginIsAuto = loginIsAuto;
    }

    public int getLoginChannelType() {
        return this.mLoginChannelType;
    }

    public void setLoginChannelType(int loginChannelType) {
        this.mLoginChannelType = loginChannelType;
    }

    public String getInitLanguageCode() {
        return this.mInitLanguageCode;
    }

    public void setInitLanguageCode(String initLanguageCode) {
        this.mInitLanguageCode = initLanguageCode;
    }

    public String getSwitchFromSolo() {
        return this.mSwitchFromSolo;
    }

    public void setSwitchFromSolo(String switchFromSolo) {
        this.mSwitchFromSolo = switchFromSolo;
    }

    /**
     * Uses SharedPreferencesUtil's default file and the fixed POLICY_EXIST_KEY, unlike the
     * three-argument overload.
     */
    public boolean isPrivacyPolicyExist(Activity activity) {
        return (Boolean) SharedPreferencesUtil.get(activity, SdkConstant.POLICY_EXIST_KEY, false);
    }

    public void addAgreePrivacyPolicy(Activity activity, String filename, String policyKey) {
        SharedPreferencesUtil.put(activity, filename, policyKey, true);
    }

    public void cancelPrivacyPolicy(Activity activity, String filename, String policyKey) {
        try {
            SharedPreferencesUtil.remove(activity, filename, policyKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Consent records live in a DES-encrypted file named <game>_<policyKey> holding
     * comma-separated entries. Each entry is a channel number followed by an expiry date, as
     * written by addAgreePrivacyPolicyRecord. Returns true when any entry starts with the current
     * channel; the date part is not compared. A file that decrypts to empty text, or that throws
     * while being read, is deleted and counts as not recorded.
     */
    public boolean isPrivacyPolicyReport(String policyKey) {
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String saveName = game + "_" + policyKey;
        String record = null;

        try {
            String data = FileUtil.loadPritatixData(saveName);
            if (TextUtils.isEmpty(data)) {
                return false;
            }

            record = DesUtil.decrypt(data);
            if (TextUtils.isEmpty(record)) {
                FileUtil.deletePritatixFile(saveName);
                return false;
            }

            String[] records = record.split(",");
            int length = records.length;
            int i = 0;

            while (i < length) {
                String entry = records[i];
                if (!entry.startsWith(channelNo)) {
                    ++i;
                    continue;
                }

                return true;
            }
        } catch (Exception e) {
            FileUtil.deletePritatixFile(saveName);
            return false;
        }

        return false;
    }

    public void addAgreePrivacyPolicyRecord(String policyKey) {
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String saveName = game + "_" + policyKey;
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // Record carries a date two years ahead
        cal.add(Calendar.YEAR, 2);
        // Example: channel 101 gives an entry of 101 followed directly by the yyyy-MM-dd text two
        // years ahead, with no separator.
        String record = channelNo + DateUtil.getTimeFormat(cal.getTime(), "yyyy-MM-dd");

        // Appends rather than replaces, so agreeing twice leaves two entries for the same channel;
        // cancelPrivacyPolicyRecord removes one per call.
        try {
            String data = FileUtil.loadPritatixData(saveName);
            String str = null;
            if (!TextUtils.isEmpty(data)) {
                str = DesUtil.decrypt(data);
            }

            if (!TextUtils.isEmpty(str)) {
                str = str + "," + record;
            } else {
                str = record;
            }

            FileUtil.savePritatixData(DesUtil.encrypt(str), saveName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the first entry starting with the current channel and rewrites the file. If no entry
     * matches, nothing is written; an empty-decrypting file is deleted.
     */
    public void cancelPrivacyPolicyRecord(String policyKey) {
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String saveName = game + "_" + policyKey;

        try {
            String data = FileUtil.loadPritatixData(saveName);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            String str = DesUtil.decrypt(data);
            if (TextUtils.isEmpty(str)) {
                FileUtil.deletePritatixFile(saveName);
                return;
            }

            String[] records = str.split(",");

            for (int i = 0; i < records.length; ++i) {
                String entry = records[i];
                if (entry.startsWith(channelNo)) {
                    // Example with entries A,B,C. Removing A leaves ,B,C, and substring(1) drops
                    // the comma to give B,C. Removing B replaces ,B and gives A,C. A lone A is
                    // saved as empty text.
                    if (i == 0) {
                        str = str.replace(records[i], "");
                        if (records.length > 1) {
                            str = str.substring(1);
                        }
                    } else {
                        str = str.replace("," + records[i], "");
                    }

                    FileUtil.savePritatixData(DesUtil.encrypt(str), saveName);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one consent event as the form body params=<JSON>. node is 2 at launch and 1 otherwise,
     * and extInfo is a JSON string nested inside the JSON. sign is the MD5 of the same updateTime
     * text plus a fixed suffix. The URL is whatever setLogmonitorUrl last stored. callback
     * receives null only after a non-blank response parses without an exception, whether the
     * status is success or not; a blank response skips it.
     */
    public void reportPrivacyPolicyPermission(UserBean userBean, boolean isLaunch, String policyKey, String info, final Callable callback) {
        Map params = new HashMap();
        params.put("channel", this.mChannelNo);
        params.put("account", userBean.getSid());
        params.put("gameCode", this.mGame);
        params.put("node", isLaunch ? "2" : "1");
        Map extInfo = new HashMap();
        extInfo.put("click", policyKey);
        extInfo.put("type", info);
        params.put("extInfo", JsonUtil.getInstance().toJson(extInfo));
        String time = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        params.put("updateTime", time);
        params.put("version", "1.0");
        params.put("sign", MD5Util.getMD5(time + "lt_report_log"));
        String paramsStr = String.format("params=%s", ObjectUtil.toJson(params));
        HttpUtils.asyncPost(getInstanse().getLogmonitorUrl() + "", paramsStr, new Callable() {
            public void call(Object o) {
                String result = (String) o;
                if (PreCheck.isAnyBlank(result)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                } else {
                    try {
                        BaseBean bean = JsonUtil.getInstance().fromJson(result, BaseBean.class);
                        if (bean != null && "success".equals(bean.getStatus())) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                        } else {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                        }

                        if (callback != null) {
                            callback.call(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    public void reportAppInfo(Activity activity, UserBean userBean) {
        try {
            // Sends nothing until setAppInfo has supplied a non-empty map.
            Map appInfo = getInstanse().getAppInfo();
            if (appInfo == null || appInfo.isEmpty()) {
                return;
            }

            // Reports the package list that ApkUtil.getInstallApp builds from appInfo; a blank
            // list also stops the report.
            String packageNoList = ApkUtil.getInstallApp(activity, appInfo);
            if (PreCheck.isAnyBlank(packageNoList)) {
                return;
            }

            String sid = userBean.getSid();
            String sdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Despite the name, this is width x height in pixels, for example 1080x2340.
            String screenDpi = dm.widthPixels + "x" + dm.heightPixels;
            String checkTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            // Lower-case MD5 of game, package list, sid, checkTime and SdkConstant.G_2
            // concatenated in that order. Changing any of these values or their order changes the
            // sign.
            String sign = MD5Util.getMd5(this.mGame + packageNoList + sid + checkTime + SdkConstant.G_2).toLowerCase();
            HashMap params = new HashMap();
            params.put("packageNo", packageNoList);
            params.put("gameCode", this.mGame);
            params.put("channelNo", this.mChannelNo);
            params.put("sid", sid);
            params.put("checkTime", checkTime);
            params.put("gameVersion", ApkUtil.getVersionName(activity));
            params.put("sdkVersion", sdkVersion);
            params.put("osVersion", PhoneUtil.getOsVersion());
            params.put("screenDpi", screenDpi);
            params.put("sign", sign);
            String reportUrl = getInstanse().getLogmonitorUrl() + BaseConstantUtil.REPORT_VIOLATION_APP_API;
            this.doReportAppInfo(activity, reportUrl, params, sid, packageNoList);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性应用列表异常");
            e.printStackTrace();
        }

    }

    /**
     * Starts a thread only to issue asyncPost. The result is only logged, so failures are neither
     * retried nor returned.
     */
    private void doReportAppInfo(final Activity activity, final String authUrl, final Map params, final String userId, final String newReportApps) {
        (new Thread(new Runnable() {
            public void run() {
                HttpUtils.asyncPost(authUrl, params, new Callable() {
                    public void call(Object o) {
                        String result = (String) o;
                        // The network-abnormal marker text counts as a failure, like a blank
                        // response.
                        if (!PreCheck.isAnyBlank(result) && !result.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String status = json.getString("status");
                                if ("success".equals(status)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报违规性app信息成功");
                                }
                            } catch (Exception e) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                                e.printStackTrace();
                            }

                        } else {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
                        }
                    }
                });
            }
        })).start();
    }

    /**
     * Per-user flag in the oversea policy file under the key policyReport_<uid>; false until
     * something stores it.
     */
    public boolean isSeaPolicyAgreementReport(Activity activity, String uid) {
        String preConstant = "policyReport_";
        return (Boolean) SharedPreferencesUtil.get(activity, SdkConstant.OVERSEA_FIRST_POLICY_TAGS_FILE, preConstant + uid, false);
    }

    /**
     * Reads the oversea first-policy flag from the same file; false when never stored.
     */
    public boolean isSeaFirstPolicyExist(Activity activity) {
        return (Boolean) SharedPreferencesUtil.get(activity, SdkConstant.OVERSEA_FIRST_POLICY_TAGS_FILE, SdkConstant.OVERSEA_FIRST_POLICY_IS_DIALOG_EXIST, false);
    }

    public Map<String, String> getAppInfo() {
        return this.appInfo;
    }

    public void setAppInfo(Map<String, String> appInfo) {
        this.appInfo = appInfo;
    }

    public DeviceInfoBean getDeviceInfoBean() {
        return this.deviceInfoBean;
    }

    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.deviceInfoBean = deviceInfoBean;
    }

    /**
     * Parses permissions.json with Gson on the first call that yields a map, then returns the
     * cached map, so later changes to the file are not seen. If parsing yields null, the field
     * stays null and the next call reads the file again.
     */
    public Map<String, PrivacyPermissionBean> getPrivacyPermissionMap(Context context) {
        if (this.mPrivacyPermission == null) {
            String jsonStr = FileUtil.readJsonFile("permissions.json", context);
            this.mPrivacyPermission = (Map) (new Gson()).fromJson(jsonStr, (new TypeToken<Map<String, PrivacyPermissionBean>>() {
            }).getType());
        }

        return this.mPrivacyPermission;
    }

    public boolean isSupportOversea() {
        return this.supportOversea;
    }

    public void setSupportOversea(boolean supportOversea) {
        this.supportOversea = supportOversea;
    }

    /**
     * Returns the cached address once set. Otherwise it takes ltSeaHelper from the email plug
     * config, falls back to mDefaultHelperEmail, and caches the choice. String.valueOf turns a
     * missing key into the text null rather than a null reference, and that text is what the
     * blank-or-null check receives.
     */
    public String getHelperEmail() {
        try {
            if (!PreCheck.isAnyBlank(this.mHelperEmail)) {
                return this.mHelperEmail;
            } else {
                Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_EMAIL);
                if (plugConfig != null && !plugConfig.isEmpty()) {
                    String helperEmail = String.valueOf(plugConfig.get("ltSeaHelper"));
                    if (PreCheck.isAnyBlankOrNull(helperEmail)) {
                        this.mHelperEmail = mDefaultHelperEmail;
                    } else {
                        this.mHelperEmail = helperEmail;
                    }

                    return this.mHelperEmail;
                } else {
                    this.mHelperEmail = mDefaultHelperEmail;
                    return mDefaultHelperEmail;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return mDefaultHelperEmail;
        }
    }

    /**
     * protocolType 1 selects the privacy page; any other value selects the agreement page, or the
     * user page in Yuenan Gzone mode. Gzone always builds <address>/<page>-<lang>.html. Below API
     * 24 a bundled asset under html/localProtocols/<lang> is used, falling back to the en folder.
     * Otherwise the online <address>/<page>?lang=<lang> is used unless getProtocolAddress returns
     * blank. Example: type 0, not Gzone, API 30, language en and address X give
     * X/agreement?lang=en.
     */
    public String getPrivacyProtocolUrl(Context context, int protocolType) {
        String language = LocalLanguageUtil.getInstance().getCurrentLanguage();
        String resultUrl = "";
        String htmlName = "agreement";
        if (protocolType == 1) {
            htmlName = "privacy";
        } else if (this.isYuenanGzone()) {
            htmlName = "user";
        }

        if (this.isYuenanGzone()) {
            resultUrl = this.getProtocolAddress() + "/" + htmlName + "-" + language + ".html";
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "==========使用线上配置==========" + resultUrl);
        } else if (Build.VERSION.SDK_INT < 24) {
            boolean isExisted = this.isFileExists(context, language);
            resultUrl = isExisted ? "file:///android_asset/html/localProtocols/" + language + "/" + htmlName + ".html" : "file:///android_asset/html/localProtocols/en/" + htmlName + ".html";
        } else {
            String urlAddress = this.getProtocolAddress();
            if (!PreCheck.isAnyBlank(urlAddress)) {
                resultUrl = urlAddress + "/" + htmlName + "?lang=" + language;
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "==========使用线上配置==========" + resultUrl);
            } else {
                boolean isExisted = this.isFileExists(context, language);
                resultUrl = isExisted ? "file:///android_asset/html/localProtocols/" + language + "/" + htmlName + ".html" : "file:///android_asset/html/localProtocols/en/" + htmlName + ".html";
            }
        }

        return resultUrl;
    }

    /**
     * checkLang is a comma list from the protocol plug config. Returns true when it holds all or
     * exactly the current language, for example en,vi with current language vi. Any missing
     * config, blank value or exception gives false.
     */
    public boolean isNeedCheckPrivacy() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_PROTOCOL);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String checkLang = String.valueOf(plugConfig.get("checkLang"));
                if (PreCheck.isAnyBlankOrNull(checkLang)) {
                    return false;
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "checkLang：" + checkLang);
                    String[] langArray = checkLang.split(",");
                    String language = LocalLanguageUtil.getInstance().getCurrentLanguage();
                    if (langArray != null && langArray.length > 0 && !PreCheck.isAnyBlank(language)) {
                        for (String lang : langArray) {
                            if ("all".equals(lang)) {
                                return true;
                            }

                            if (language.equals(lang)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the text 1 turns the flag on; a missing key, any other value or an exception gives
     * false.
     */
    public boolean isNeedCloseRefuseBtn() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_PROTOCOL);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String closeRefuseBtn = String.valueOf(plugConfig.get("closeRefuseBtn"));
                if (PreCheck.isAnyBlankOrNull(closeRefuseBtn)) {
                    return false;
                } else {
                    return "1".equals(closeRefuseBtn);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isThisTimeShowSeaPolicy() {
        return this.mIsShowSeaPolicy;
    }

    public void setThisTimeShowSeaPolicy(boolean show) {
        this.mIsShowSeaPolicy = show;
    }

    public void setThisTimeShowSeaYuenanRegister(boolean show) {
        this.mIsShowSeaYuenanRegister = show;
    }

    public boolean isThisTimeShowSeaYuenanRegister() {
        return this.mIsShowSeaYuenanRegister;
    }

    public void setYuenanGzone(boolean gzone) {
        this.mIsGzone = gzone;
    }

    public boolean isYuenanGzone() {
        return this.mIsGzone;
    }

    /**
     * Starts from the Yuenan default in Gzone mode, else the general default. The protocol plug
     * config can then switch online pages off or replace the address with protocolUrl.
     */
    private String getProtocolAddress() {
        String urlAddress = this.mDefaultProtocolsUrl;

        try {
            if (this.isYuenanGzone()) {
                urlAddress = this.mDefaultYuenanProtocolsUrl;
            }

            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_PROTOCOL);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String open = String.valueOf(plugConfig.get("open"));
                // "2" disables the online protocol pages
                if ("2".equals(open)) {
                    return "";
                }

                String protocolUrl = String.valueOf(plugConfig.get("protocolUrl"));
                // The separate null check is needed because String.valueOf of a missing key gives
                // the text null, not a null reference.
                if (plugConfig.get("protocolUrl") != null && !PreCheck.isAnyBlankOrNull(protocolUrl)) {
                    urlAddress = protocolUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return urlAddress;
    }

    /**
     * Compares fileName with the entry names directly under html/localProtocols in assets, which
     * are the per-language folders getPrivacyProtocolUrl points into. A listing error counts as
     * absent.
     */
    private boolean isFileExists(Context context, String fileName) {
        try {
            String[] files = context.getAssets().list("html/localProtocols");
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if (file.equals(fileName)) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Gzone checks are on only when the Gzone plug config has open equal to 1.
     */
    public boolean isOpenYuenanCheck() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_GZONE);
            return plugConfig != null && !plugConfig.isEmpty() ? "1".equals(String.valueOf(plugConfig.get("open"))) : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Missing, blank or failing lookups give empty text, so callers must treat empty as
     * unconfigured.
     */
    public String getYuenanGzoneAppKey() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_GZONE);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String appKey = String.valueOf(plugConfig.get("appKey"));
                return PreCheck.isAnyBlankOrNull(appKey) ? "" : appKey;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same fallback rule as getYuenanGzoneAppKey, for the secret key.
     */
    public String getYuenanGzoneSecret() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_GZONE);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String secret = String.valueOf(plugConfig.get("secret"));
                return PreCheck.isAnyBlankOrNull(secret) ? "" : secret;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Falls back to the built-in report URL when the value is missing, blank, or the lookup
     * throws.
     */
    public String getYuenanGzoneReportUrl() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_GZONE);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String reportUrl = String.valueOf(plugConfig.get("reportUrl"));
                return PreCheck.isAnyBlankOrNull(reportUrl) ? BaseConstantUtil.LT_SEA_YUENAN_GZONE_REPORT_URL : reportUrl;
            } else {
                return BaseConstantUtil.LT_SEA_YUENAN_GZONE_REPORT_URL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BaseConstantUtil.LT_SEA_YUENAN_GZONE_REPORT_URL;
        }
    }

    /**
     * Same fallback pattern, with the built-in real-name URL as default.
     */
    public String getYuenanGzoneRealNameUrl() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_GZONE);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String realNameUrl = String.valueOf(plugConfig.get("realNameUrl"));
                return PreCheck.isAnyBlankOrNull(realNameUrl) ? BaseConstantUtil.LT_SEA_YUENAN_GZONE_REAL_NAME_URL : realNameUrl;
            } else {
                return BaseConstantUtil.LT_SEA_YUENAN_GZONE_REAL_NAME_URL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BaseConstantUtil.LT_SEA_YUENAN_GZONE_REAL_NAME_URL;
        }
    }

    /**
     * Empty text when no form URL is configured.
     */
    public String getYuenanGzoneRegisterFormUrl() {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_GZONE);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String formUrl = String.valueOf(plugConfig.get("formUrl"));
                return PreCheck.isAnyBlankOrNull(formUrl) ? "" : formUrl;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A non-numeric loadTime makes Integer.parseInt throw, which the catch turns into
     * GZONE_DEFAULT_TIME.
     */
    public int getYuenanGzoneRegisterLoadTime() {
        int loadTime = BaseConstantUtil.GZONE_DEFAULT_TIME;

        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_NAME_GZONE);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String loadTimeStr = String.valueOf(plugConfig.get("loadTime"));
                loadTime = PreCheck.isAnyBlankOrNull(loadTimeStr) ? BaseConstantUtil.GZONE_DEFAULT_TIME : Integer.parseInt(loadTimeStr);
            }

            return loadTime;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseConstantUtil.GZONE_DEFAULT_TIME;
        }
    }

    /**
     * Looks up name directly as a key in the priority-control plug config; only the value 1
     * returns true.
     */
    public boolean isSdkFirst(String name) {
        try {
            Map plugConfig = getInstanse().getPlugConfig(SdkConstant.SEA_CONFIG_PRIORITY_CONTROL);
            if (plugConfig != null && !plugConfig.isEmpty()) {
                String isFirstStr = String.valueOf(plugConfig.get(name));
                return PreCheck.isAnyBlankOrNull(isFirstStr) ? false : "1".equals(isFirstStr);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A value set through setNoFeelingLogin takes precedence for the rest of the process.
     * Otherwise a gplogin gp value of 2 or open turns it on. A gp that is not a string makes the
     * cast throw, which yields false.
     */
    public boolean isNoFeelingLogin() {
        if (this.mIsSetNoFeelLogin) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "自主设置的gp无感登录开启:" + this.mIsNoFeelLogin);
            return this.mIsNoFeelLogin;
        } else {
            try {
                Map plugConfig = getInstanse().getPlugConfig("gplogin");
                if (plugConfig != null && plugConfig.size() > 0) {
                    String gp = (String) plugConfig.get("gp");
                    if ("2".equals(gp) || "open".equals(gp)) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "gp无感登录开启");
                        return true;
                    }

                    return false;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Any value other than 1, including null, switches it off. Once called, isNoFeelingLogin no
     * longer consults plug config.
     */
    public void setNoFeelingLogin(String on) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置无感登录：" + on);
        this.mIsSetNoFeelLogin = true;
        if ("1".equals(on)) {
            this.mIsNoFeelLogin = true;
        } else {
            this.mIsNoFeelLogin = false;
        }

    }

    /**
     * Only openPersonalization equal to 1 in the googlePlayPay plug config turns this on.
     */
    public boolean isGooglePayPersonalizationOpen() {
        try {
            Map plugConfig = getInstanse().getPlugConfig("googlePlayPay");
            if (plugConfig != null && plugConfig.size() > 0) {
                if ("1".equals(String.valueOf(plugConfig.get("openPersonalization")))) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Default 90 when unset; a non-numeric value also yields 90 through the catch.
     */
    public int getGooglePayWaitTime() {
        int time = 90;

        try {
            Map plugConfig = getInstanse().getPlugConfig("googlePlayPay");
            if (plugConfig != null && plugConfig.size() > 0) {
                String timeStr = String.valueOf(plugConfig.get("payWaitTime"));
                if (!PreCheck.isAnyBlankOrNull(timeStr)) {
                    return Integer.parseInt(timeStr);
                }

                return time;
            } else {
                return time;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 90;
        }
    }

    /**
     * Default 20000 from orderIntervalTime, with the same parse-failure fallback.
     */
    public int getOrderIntervalTime() {
        int time = 20000;

        try {
            Map plugConfig = getInstanse().getPlugConfig("googlePlayPay");
            if (plugConfig != null && plugConfig.size() > 0) {
                String timeStr = String.valueOf(plugConfig.get("orderIntervalTime"));
                if (!PreCheck.isAnyBlankOrNull(timeStr)) {
                    return Integer.parseInt(timeStr);
                }

                return time;
            } else {
                return time;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 20000;
        }
    }

    /**
     * Reads orderComplementTimes from googlePlayPay; the default is 3.
     */
    public int getGooglePayDefaultFailTimes() {
        int times = 3;

        try {
            Map plugConfig = getInstanse().getPlugConfig("googlePlayPay");
            if (plugConfig != null && plugConfig.size() > 0) {
                String timeStr = String.valueOf(plugConfig.get("orderComplementTimes"));
                if (!PreCheck.isAnyBlankOrNull(timeStr)) {
                    return Integer.parseInt(timeStr);
                }

                return times;
            } else {
                return times;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
    }

    /**
     * Same key as getGooglePayDefaultFailTimes but read from the onestorePay config; the default
     * is 3.
     */
    public int getLostPayDefaultFailTimes() {
        int times = 3;

        try {
            Map plugConfig = getInstanse().getPlugConfig("onestorePay");
            if (plugConfig != null && plugConfig.size() > 0) {
                String timeStr = String.valueOf(plugConfig.get("orderComplementTimes"));
                if (!PreCheck.isAnyBlankOrNull(timeStr)) {
                    return Integer.parseInt(timeStr);
                }

                return times;
            } else {
                return times;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE once, on first access to this class, so
     * getInstanse needs no locking.
     */
    private static class SdkConfigManagerHolder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();

        private SdkConfigManagerHolder() {
        }
    }
}
