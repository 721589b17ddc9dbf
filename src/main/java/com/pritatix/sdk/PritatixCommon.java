/*
 * Runs the shared part of SDK start-up. It is both the Observable and the CallBackService handed
 * to the reflected services. initSDK stores the activity and language code, then loadConfig asks
 * SdkConfigManager for the client configuration, and onConfigSDK handles the result on the UI
 * thread. On success it fetches the advertising id, starts logging and plugs, and switches
 * language. After the switch, a message to mShowHandler shows the first-run overseas policy
 * dialog. Observers are notified on the UI thread once the dialog is accepted, or at once if it
 * was already shown or if showing it throws. On an invalid configuration it reports false and
 * shows a dialog that ends the process.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.AdvertisingIdUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.SeaPolicyProtocolsDialog;

import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {

    /**
     * Init result callback. This class calls it only with false, on an invalid configuration, and
     * checks it for null first.
     */
    private Callable<Boolean> mCallback;
    private String mChannelNo;
    private String mGame;
    private Activity mActivity;

    /**
     * Language code given by the game and passed to LocalLanguageUtil.switchLanguage. The
     * PritatixSDK overloads without a language pass an empty string.
     */
    private String mLangCode;

    // 海外政策温馨提示弹窗
    private Handler mShowHandler = new Handler(new Handler.Callback() {
        // The handler is built without a Looper, so it posts to the looper of the thread that
        // constructs this object. Any message, whatever its what value, shows the policy dialog.
        // Returning false also lets the default Handler.handleMessage run.
        @Override
        public boolean handleMessage(Message msg) {
            showSeaPrivacyDialog();
            return false;
        }
    });

    public PritatixCommon(Callable<Boolean> initCallback) {
        this.mCallback = initCallback;
    }

    /**
     * Must run before any other method here, because onConfigSDK, savePreConfig and the dialog
     * code all use mActivity.
     */
    public void initSDK(Activity activity, String languageCode) {
        mActivity = activity;
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
        mGame = SdkConfigManager.getInstanse().getGame();
        mLangCode = languageCode;

        //初始化刘海屏判断
        PhoneUtil.getNotchInfo(activity);

        loadConfig();
    }

    /***
     * 获取客户端配置
     */
    private void loadConfig() {
        // onConfigSDK moves itself onto the UI thread, so it does not matter which thread
        // initConfig calls back on. savePreConfig runs right after this call is made, without
        // waiting for the result.
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
            @Override
            public void call(final Integer data) {
                //1:初始化成功2:初始化失败
                onConfigSDK(data);
            }
        });

        //保存语言信息
        savePreConfig();

    }

    /**
     * Result codes other than STATUS_SUCCESS and STATUS_INVALID do nothing. They fire no callback
     * and notify no observers, so start-up stops silently.
     */
    public void onConfigSDK(final int resultCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == SdkConfigManager.STATUS_SUCCESS) {
                    // The GAID lookup is asynchronous. Its result is stored in SdkConfigManager
                    // and in ShushuLogHelper whenever it arrives, possibly after Shushu is
                    // initialised on the next line.
                    setGaid(mActivity);
                    PhoneUtil.getArea();
                    //初始化舒数log事件上报
                    ShushuLogHelper.getInstance().initShushu(mActivity);
                    //初始化plug  登录/注册/支付/支付结果查询/退出
                    PlugManager.getInstance().initOnActivity(mActivity);

                    //判断是否需要进行语言切换
                    checkLanguageAndSwitch();
                } else if (resultCode == SdkConfigManager.STATUS_INVALID) {
                    // The game hears false before the dialog is shown. The process is then killed
                    // when the user confirms, and the dialog cannot be cancelled.
                    if (mCallback != null) {
                        mCallback.call(false);
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 结束");
                    //渠道包异常提示，确认后结束进程
                    new AlertDialog.Builder(mActivity)
                            .setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text"))
                            .setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg"))
                            .setCancelable(false)
                            .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                }
            }
        });
    }

    //保存语言信息，每次初始化时存储
    public void savePreConfig() {
        // Stores the device language, not mLangCode, under key "language" in the "preConfig" file,
        // overwriting it on every start-up.
        String language = PhoneUtil.getLanguage(mActivity);
        PreferencesUtil.savePreferences(mActivity, "preConfig", "language", language);
    }

    /**
     * The IPritaTixCallback argument is ignored here and in the other forwarding methods. Only the
     * raw result string reaches PlugManager.
     */
    @Override
    public void registerCallBack(String resultData, IPritaTixCallback callback) {
        //注册
        PlugManager.getInstance().register(resultData);

    }

    @Override
    public void loginCallBack(String resultData, IPritaTixCallback callback) {
        //登录
        PlugManager.getInstance().login(resultData);
    }

    @Override
    public void payCallBack(String resultData, IPritaTixCallback callback) {
        //支付
        PlugManager.getInstance().pay(resultData);
    }

    @Override
    public void logoutCallBack(String resultData, IPritaTixCallback callback) {
        //退出登录
        PlugManager.getInstance().logout(resultData);
    }

    /**
     * Quit and cancel results are dropped: nothing is forwarded to PlugManager.
     */
    @Override
    public void quitCallBack(String resultData, IPritaTixCallback callback) {
    }

    @Override
    public void cancelCallBack(String resultData, IPritaTixCallback callback) {
    }

    /**
     * 官包及指定渠道获取OAID
     */
    private static void setOaid(final Context context) {
        String channelTag = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        if (BaseUtil.isOfficial(channelTag)
                || "130061".equals(channelTag)
                || "130065".equals(channelTag)) {
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object data) {
                    // Expects a Map holding "oaid" and "oaidCode". The int cast unboxes, so a
                    // missing oaidCode throws NullPointerException, and a missing oaid becomes the
                    // text "null" via String.valueOf.
                    if (data instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) data;
                        String oaid = String.valueOf(map.get("oaid"));
                        int oaidCode = (int) map.get("oaidCode");
                        SdkConfigManager.getInstanse().setOaid(oaid);
                        SdkConfigManager.getInstanse().setOaidCode(oaidCode);
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
                    }
                }
            });
        }
    }

    /***
     * 获取设备的GAID
     * @param context
     */
    private static void setGaid(final Context context) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "get gaid");
        // Passes the application context rather than the activity to the asynchronous lookup.
        AdvertisingIdUtil.getInstance().getGaid(context.getApplicationContext(), new Callable<String>() {
            @Override
            public void call(String objResult) {
                SdkConfigManager.getInstanse().setGaid(objResult);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "----gaid = " + objResult);
                ShushuLogHelper.getInstance().setGaid(objResult);
            }
        });
    }

    private void checkLanguageAndSwitch() {
        // The Vietnam flag is only ever set to true here, never cleared.
        String sdkTag = PropertiesUtil.getPropertiesValue(PropertiesUtil.SEA_CHANNEL_TAG);
        BaseUtil.logErrorMsg(ConstantUtil.TAG + ".yuan", "===============sdkTag=============：" + sdkTag);
        //是否是越南渠道包
        if (BaseConstantUtil.LT_SEA_CHANNEL_YUENAN_TAG.equals(sdkTag)) {
            SdkConfigManager.getInstanse().setYuenanGzone(true);
        }
        //判断是否需要切换语言
        LocalLanguageUtil.getInstance().switchLanguage(mActivity, mLangCode, new Callable<String>() {
            @Override
            public void call(String result) {
                // Whatever the switch result, blank or not, the policy step is posted through
                // mShowHandler afterwards. The result only affects logging.
                if (!PreCheck.isAnyBlankOrNull(result)) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "===CheckLanguageAndSwitch===result:" + result);
                }
                //进行政策弹窗判断
                mShowHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 海外首次政策弹窗：未展示过则弹出，否则直接通知观察者
     */
    private void showSeaPrivacyDialog() {
        // Any exception still notifies observers, so listeners waiting on start-up are not left
        // hanging.
        try {
            // The stored flag is written only when the user accepts. If the app closes while the
            // dialog is open, it shows again on the next start.
            if (!SdkConfigManager.getInstanse().isSeaFirstPolicyExist(mActivity)) {
                SeaPolicyProtocolsDialog policyDialog = new SeaPolicyProtocolsDialog(mActivity);
                policyDialog.showNormal(new Callable() {
                    @Override
                    public void call(Object data) {
                        // On acceptance the flag is set for this run and persisted. The dialog is
                        // popped from DialogStack before observers are notified.
                        SdkConfigManager.getInstanse().setThisTimeShowSeaPolicy(true);
                        SharedPreferencesUtil.put(mActivity, SdkConstant.OVERSEA_FIRST_POLICY_TAGS_FILE, SdkConstant.OVERSEA_FIRST_POLICY_IS_DIALOG_EXIST, true);
                        DialogStack.getInstance().pop(mActivity);
                        //通知观察者
                        notifyObserversForChange();
                    }
                });
                DialogStack.getInstance().push(policyDialog, mActivity);
                //设置当前用户第一次同意政策的政策版本号
                String currentLanguage = LocalLanguageUtil.getInstance().getCurrentLanguage();
                String currentVersion = LocalLanguageUtil.getInstance().getCurrentVersion(currentLanguage);
                LocalLanguageUtil.getInstance().setFirstPrivacyLanguageVersion(currentVersion);
                LocalLanguageUtil.getInstance().setFirstPrivacyLanguageCode(currentLanguage);
                String privacyText = ResUtil.getLocalString("lt_privacy_common_read_protocol");
                LocalLanguageUtil.getInstance().setFirstPrivacyInfo(privacyText);

                //埋点上报
                ShushuLogHelper.getInstance().showFirstPolicyDialogReport(mActivity, null);
            } else {
                notifyObserversForChange();
            }
        } catch (Exception e) {
            e.printStackTrace();

            //通知观察者
            notifyObserversForChange();
        }
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, and it clears
     * the flag again. Both calls therefore go together on every notification, on the UI thread.
     */
    private void notifyObserversForChange() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers();
            }
        });
    }
}
