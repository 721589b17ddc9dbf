/*
 * Runs the SDK's own login layer: it picks auto login, guest login, a channel SDK account switch
 * or the login dialog, and sends every outcome through one Handler. A login success then walks a
 * fixed chain: channel data is merged, consent is reported or a privacy dialog is shown, an
 * optional Yuenan real-name check with a register form runs, then an optional birth-year dialog, a
 * replay of failed reports and an optional guest-bind prompt, and last the game callbacks and a
 * welcome bar. The activity, callbacks, channel map and handler are shared by all steps. init must
 * run first, and setChannelMap before logout or any login result, because those paths read the map
 * without a null check. Consent and birth-year reports that fail are kept as JSON lists in
 * SharedPreferences and sent again after the next finished login.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.IPritatixLite;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.activity.SdkFragmentActivity;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelConstant;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.channel.pritatix.view.ForgetPasswordFragment;
import com.pritatix.sdk.channel.pritatix.view.LoginDialogLite;
import com.pritatix.sdk.channel.pritatix.view.OverseaAccountDialogManager;
import com.pritatix.sdk.channel.pritatix.view.RegisterFragment;
import com.pritatix.sdk.channel.pritatix.view.SeaLoginPrivacyProtocolDialog;
import com.pritatix.sdk.channel.pritatix.view.UserBirthYearChooseDialog;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.AddBirthReportUtils;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every login, logout, quit, bind and action outcome reaches the game through the handler below,
 * so the public methods mostly start work and return at once.
 */
public class PritatixServiceLite implements IPritatixLite {

    /**
     * Host activity from init; every dialog, toast, preference read or write, and
     * startActivityForResult uses it.
     */
    private Activity mActivity;
    /**
     * Built in init with the shared handler so its outcomes reach the same dispatcher; shown by
     * pritatixLogin and dismissed on an own-account success and before the upgrade and activate
     * prompts.
     */
    private LoginDialogLite mLoginDialog;
    /**
     * Game callback that receives login, logout and quit JSON; each direct call on it here is
     * null-checked.
     */
    private IPritaTixCallback mIPritaTixCallback;
    /**
     * Service callback that gets register, login and logout results ahead of the game callback;
     * when it is null that step is skipped.
     */
    private CallBackService mCallBackService;
    /**
     * Channel SDK last looked up by name on a login failure or a rejected switch reminder; both
     * uses log that channel out.
     */
    private ChannelSdkBase mChannelSdkBase;
    /**
     * Receives 1 for a normal channel login, including one accepted through the switch reminder,
     * and 2 after a successful bind.
     */
    private Callable<Integer> mConnectCallback;
    /**
     * mGame, mChannelNo and mMedia come from properties in init and go on every user bean and
     * report; mChannelName is overwritten from msg.obj on failure and action messages.
     */
    private String mGame, mGameName, mChannelName, mChannelNo, mMedia;

    /**
     * Channel SDKs keyed by channel name; looked up with names from msg.obj,
     * ChannelUtil.getChannelName, and the fixed keys "Googleplay" and "Huaweios".
     */
    private Map<String, ChannelSdkBase> mChannelMap;


    /**
     * Stores the activity and both callbacks, reads game, game name, channel type and media from
     * properties, then builds the login dialog and registers the handler. Call it before any other
     * method, because they dereference mActivity, mChannelNo and mLoginDialog.
     */
    @Override
    public void init(Activity activity, final IPritaTixCallback iPritaTixCallback, CallBackService callBackService) {
        mActivity = activity;
        mIPritaTixCallback = iPritaTixCallback;
        mCallBackService = callBackService;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");

        mLoginDialog = new LoginDialogLite(activity, mPritatixServiceLiteHandler);

        // Registers the handler as the static hook on ChannelSdkBase so channel SDK code can post
        // its login, bind and action messages into the same dispatcher as the login dialog.
        ChannelSdkBase.setPritatixHandler(mPritatixServiceLiteHandler);
    }

    /**
     * The map is dereferenced directly by logout, the failure and notify cases and
     * doAfterLoginSuccess, so it must be set before any of those run.
     */
    @Override
    public void setChannelMap(Map<String, ChannelSdkBase> channelMap) {
        this.mChannelMap = channelMap;
    }


    /**
     * Optional; when it is unset the channel login path skips both the 1 and 2 notifications and
     * the switch-reminder check.
     */
    @Override
    public void setConnectCallback(Callable<Integer> callback) {
        mConnectCallback = callback;
    }

    /**
     * Delegates to the user-manager singleton, which holds the logged-in user shared by every flow
     * here.
     */
    @Override
    public UserBean getLoginUser() {
        return PritatixUserManagerLite.getInstance().getLoginUser();
    }

    /**
     * Exposes the dispatcher so other components can post the same message codes it handles.
     */
    @Override
    public Handler getHandler() {
        return mPritatixServiceLiteHandler;
    }

    //登录
    @Override
    public void login() {
        // Area "3" is resolved before login by a probe GET: a blank response sets area "0",
        // anything else sets "1". Cancelling the progress dialog only sets "0"; the request still
        // completes, overwrites mArea and calls toLogin.
        if (PhoneUtil.mArea.equalsIgnoreCase("3")) {
            ProgressUtil.show(mActivity,
                    ResUtil.getLocalString("lt_android_wait_verify_msg"),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            PhoneUtil.mArea = "0";
                        }
                    });
            HttpUtils.asyncGet("https://zh.wikipedia.org", "", new Callable<String>() {
                @Override
                public void call(String response) {
                    ProgressUtil.dismiss();
                    if (PreCheck.isAnyBlank(response)) {
                        PhoneUtil.mArea = "0";
                    } else {
                        PhoneUtil.mArea = "1";
                    }
                    // Login waits on the probe callback, so nothing is shown until the network
                    // answers or fails.
                    toLogin();
                }
            });

        } else {//其他地区直接执行登录
            toLogin();
        }
    }

    /**
     * Uses a stored auto-login user when there is one; otherwise runs a manual login. On the
     * manual path, channel numbers that userGpLogin accepts, or "310010", either log in as a guest
     * (no-feeling mode) or hand off to a channel SDK switchAccount; all other channel numbers open
     * the own login dialog.
     */
    private void toLogin() {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "===================area: " + PhoneUtil.mArea);

        // A null result means no stored user, which sends control to the manual branch.
        UserBean autoLoginUser = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
        //自动登录
        if (autoLoginUser != null) {
            // A stored guest is flagged isFast "1"; finishLoginSuccess later uses that flag, with
            // isGuest "1", to show the guest label instead of a blank nickname.
            if (PritatixUserManagerLite.getInstance().isGuestUser(autoLoginUser.getUsername())) {
                autoLoginUser.setIsFast("1");
            }
            // Game and channel number are overwritten with this build's values before the request,
            // whatever the stored record held.
            autoLoginUser.setGame(mGame);
            autoLoginUser.setChannelNo(mChannelNo);
            // Login is marked automatic ("1") and the stored channel type recorded before the
            // request; the manual branch marks it "0".
            SdkConfigManager.getInstanse().setLoginIsAuto("1");
            SdkConfigManager.getInstanse().setLoginChannelType(autoLoginUser.getChannelType());

            // The request result comes back as a handler message, not as a return value.
            PritatixSdkUserLite.doSdkLogin(mActivity, autoLoginUser, mPritatixServiceLiteHandler, true);
        }
        //手动登录
        else {
            SdkConfigManager.getInstanse().setLoginIsAuto("0");
            //1.判断渠道号
            if (BaseUtil.userGpLogin(mChannelNo) || mChannelNo.equals("310010")) {
                //无感登录时直接走游客登录
                if (SdkConfigManager.getInstanse().isNoFeelingLogin()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "采用游客登录");
                    // Channel type 0 is the guest type; doAfterLoginSuccess treats channelType 0
                    // with priority "0" as a guest when it builds isGuest.
                    SdkConfigManager.getInstanse().setLoginChannelType(0);
                    fastLogin();
                } else {
                    //2.判断渠道
                    if ("310010".equals(mChannelNo)) {
                        // Channel number "310010" goes through the "huaweios" SDK instance and
                        // never records a channel type here.
                        PritatixSDK.getInstance("huaweios").switchAccount(mIPritaTixCallback);
                    } else {
                        // The Google Play channel type is recorded before the switch so later
                        // success handling reads the right type.
                        SdkConfigManager.getInstanse().setLoginChannelType(ChannelUtil.CHANNEL_GOOGLEPLAY);
                        PritatixSDK.getInstance("Googleplay").switchAccount(mIPritaTixCallback);
                    }
                }
            } else {
                //自有登录
                pritatixLogin();
            }
        }
    }

    //游客登录
    @Override
    public void fastLogin() {

        // Reuses the stored guest account when there is one, else creates fresh registration info.
        // The bean gets the current game, channel number and media, then guestLogin posts its
        // result to the handler.
        UserBean userBean = PritatixUserManagerLite.getInstance().loadGuestUser(mActivity);

        if (userBean == null) {
            userBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
        }

        userBean.setGame(mGame);
        userBean.setChannelNo(mChannelNo);
        userBean.setMedia(mMedia);

        PritatixSdkUserLite.guestLogin(mActivity, userBean, mPritatixServiceLiteHandler, false);
    }

    //自有登录
    @Override
    public void pritatixLogin() {
        // mLoginDialog is null only before init, in which case nothing is shown.
        if (mLoginDialog != null) {
            mLoginDialog.showHomePage();
        }
    }

    @Override
    public boolean isUserLogin() {
        return PritatixUserManagerLite.getInstance().isUserLogin();
    }

    //登出
    @Override
    public void logout() {
        // Logs out the "Googleplay" channel SDK if it is registered, clears the local user, then
        // posts MSG_LOGOUT.
        ChannelSdkBase channelSdkBase = mChannelMap.get("Googleplay");
        if (channelSdkBase != null) {
            channelSdkBase.doSdkLogout(null);
        }

        PritatixUserManagerLite.getInstance().userLogout(mActivity);
        // An empty message's getData() returns an empty Bundle, so the logout case falls back to
        // status "1" and the localized success memo.
        mPritatixServiceLiteHandler.sendEmptyMessage(BaseConstantUtil.MSG_LOGOUT);
    }

    //检测绑定状态
    @Override
    public void checkChannelBindStatus(UserBean userBean) {
        // The bind-status result returns through the handler, usually as an action message handled
        // by processAction.
        PritatixSdkUserLite.checkChannelBindStatus(mActivity, userBean, mPritatixServiceLiteHandler);
    }

    /**
     * 用户中心
     */
    @Override
    public void accountCenter() {
        // Gating order: channel "310010" always gets a toast; a logged-in user on a channel that
        // userGpLogin accepts gets the account center; any other logged-in user gets the same
        // toast; a logged-out user gets the localized not-logged-in toast.
        if (mChannelNo.equals("310010")) {
            Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            if (BaseUtil.userGpLogin(mChannelNo)) {
                OverseaAccountDialogManager.getInstanse().showAccountCenterDialog(mActivity);
            } else {
                Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    //打开SDK页面
    @Override
    public void openSdkActivity(String name) {
        // An unknown page name leaves fragmentName empty, yet the activity is still started with
        // it.
        String fragmentName = "";
        if (ChannelConstant.PAGE_REGISTER.equals(name)) {
            fragmentName = RegisterFragment.class.getName();
        } else if (ChannelConstant.PAGE_FINDPWD.equals(name)) {
            fragmentName = ForgetPasswordFragment.class.getName();
        }

        Bundle args = new Bundle();
        // The layout name and fragment class name go to SdkFragmentActivity as extras, and the
        // activity starts with request code 1.
        args.putString("layout", "activity_fragment");
        args.putString("fragmentName", fragmentName);
        Intent intent = new Intent();
        intent.setClass(mActivity, SdkFragmentActivity.class);
        intent.putExtras(args);
        mActivity.startActivityForResult(intent, 1);
    }

    //获取充值状态
    @Override
    public void getPayOrderStatus(String gameOrder, Callable<String> callback) {
        // Game order, game and channel number are sent to the server, and the callback is handed
        // on unchanged.
        Map<String, String> param = new HashMap<>();
        param.put("gameOrder", gameOrder);
        param.put("game", mGame);
        param.put("channelNo", mChannelNo);

        PritatixSdkUserLite.getPayOrderStatus(param, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the permission settings screen restarts login; other request codes
        // are ignored.
        if (requestCode == BaseConstantUtil.PERMISSION_GOTO_SETTING_LOGIN_CODE) {
            login();
        }
    }

    //绑定账户
    @Override
    public void showBindAccountPage() {
        // Uses the same gating as accountCenter, but a logged-in user on an accepted channel gets
        // the bind dialog instead.
        if (mChannelNo.equals("310010")) {
            Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            if (BaseUtil.userGpLogin(mChannelNo)) {
                OverseaAccountDialogManager.getInstanse().showAccountConnectDialogForBind(mActivity);
            } else {
                Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    //切换账户
    @Override
    public void showSwitchAccountPage() {
        // Switching has no channel gate; only a logged-in user is required.
        if (PritatixUserManagerLite.getInstance().isUserLogin()) {
            OverseaAccountDialogManager.getInstanse().showAccountConnectDialogForChange(mActivity);
        } else {
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Central dispatcher for results posted by PritatixSdkUserLite, the login dialog and the
     * channel SDKs. msg.what picks the flow: 0 login success, 2 failure, 7 logout, 8 quit, 9 bind
     * result, 10 channel action, 15 and 16 tip dialogs. In cases 0 and 2, a non-null msg.obj
     * carries the channel name; null means an own-account login. The no-argument Handler binds to
     * the Looper of the thread that constructs this object, so construct it on a thread that has
     * one.
     */
    private Handler mPritatixServiceLiteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                //登录成功

                case BaseConstantUtil.MSG_LOGIN_SUCCESS:
                    // The progress dialog is closed first because auto, guest and channel logins
                    // may have shown it.
                    ProgressUtil.dismiss();
                    bundle = msg.getData();
                    // A registration result skips the switch reminder check and later also
                    // triggers registerCallBack.
                    boolean isRegister = bundle.getBoolean("isRegister", false);
                    //根据通道跟新数据

                    if (msg.obj != null) {
                        // Puts the channel name into the bundle so doAfterLoginSuccess can find
                        // that channel SDK and copy its profile.
                        bundle.putString("channelName", msg.obj.toString());
                        if (mConnectCallback != null) {
                            UserBean commonUserBean = PritatixUserManagerLite.getInstance().getLoginUser();
                            // Asks before replacing the session when a user is logged in, the
                            // incoming username differs, it is not a registration, and the current
                            // user's bind text contains the incoming channelType as text; e.g.
                            // bind "0,2" with channelType 2 shows the reminder.
                            if (commonUserBean != null && !bundle.get("username").equals(commonUserBean.getUsername()) && !isRegister && !TextUtils.isEmpty(commonUserBean.getBind()) && commonUserBean.getBind().contains(String.valueOf(bundle.getInt("channelType")))) {
                                //提醒切换账户
                                String channelName = String.valueOf(msg.obj);
                                remindSwitchAccount(channelName, bundle, isRegister);
                                // Return instead of break: doAfterLoginSuccess is left to the
                                // reminder's accept button, so the game hears nothing unless the
                                // user accepts.
                                return;
                            } else {
                                //正常登录
                                mConnectCallback.call(1);
                            }
                        }
                        // Runs for every channel login that did not stop at the reminder, even
                        // when mConnectCallback is null.
                        doAfterLoginSuccess(bundle, isRegister);
                    }
                    //自有登录
                    else {
                        //消息提示框
                        if (mLoginDialog != null && mLoginDialog.isVisible()) {
                            // Own-account login shows the switch reminder only if the login dialog
                            // was on screen, and it compares usernames only.
                            mLoginDialog.dismiss();

                            UserBean commonUserBean = PritatixUserManagerLite.getInstance().getLoginUser();
                            if (commonUserBean != null && !bundle.get("username").equals(commonUserBean.getUsername())) {
                                //提醒切换账户
                                remindSwitchAccount(null, bundle, isRegister);
                            } else {
                                doAfterLoginSuccess(bundle, isRegister);
                            }

                        } else {
                            // With the dialog hidden, as after an auto login, success proceeds
                            // without any reminder.
                            doAfterLoginSuccess(bundle, isRegister);
                        }
                    }

                    break;

                //失败
                case BaseConstantUtil.MSG_LOGIN_FAIL:
                    ProgressUtil.dismiss();
                    bundle = msg.getData();
                    // Status defaults to "2" when the sender gave none; it is used only in the
                    // own-account failure report below.
                    String status = bundle.getString("status", "2");
                    String memo = bundle.getString("memo");
                    String statusCode = bundle.getString("code");
                    String addMessage = bundle.getString("addMessage");

                    // The raw memo is shown as a long toast first; exceptions from the toast are
                    // printed and ignored.
                    if (!TextUtils.isEmpty(memo)) {
                        try {
                            Toast.makeText(mActivity, memo, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //渠道登录返回失败之后   调用游戏登录接口
                    if (msg.obj != null) {
                        //通道登录
                        mChannelName = String.valueOf(msg.obj);
                        // The failing channel SDK is logged out so its session does not outlive
                        // the failed login.
                        mChannelSdkBase = mChannelMap.get(mChannelName);
                        if (mChannelSdkBase != null) {
                            mChannelSdkBase.doSdkLogout(null);
                        }
                        // With no logged-in user, a failed channel login falls back to guest login
                        // and the memo becomes the first-login failure text; "310010" reads that
                        // text through the activity's resources.
                        if (!PritatixUserManagerLite.getInstance().isUserLogin()) {
                            if (mChannelNo.equals("310010")) {
                                memo = ResUtil.getString(mActivity, "lt_first_login_fail_msg");
                            } else {
                                memo = ResUtil.getLocalString("lt_android_first_login_fail_msg");
                            }
                            fastLogin();
                        }
                        // A second, short toast follows; status code "70024" shows the localized
                        // intercept tip instead of the memo.
                        if (!PreCheck.isAnyBlankOrNull(memo)) {
                            if ("70024".equals(statusCode)) {
                                String mainlandInterceptTips = ResUtil.getLocalString("lt_login_common_intercept_mainland_tips");
                                Toast.makeText(mActivity, mainlandInterceptTips, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    //自有登录
                    else {
                        if (!PreCheck.isAnyBlankOrNull(memo)) {
                            if ("70024".equals(statusCode)) {
                                String mainlandInterceptTips = ResUtil.getLocalString("lt_login_common_intercept_mainland_tips");
                                Toast.makeText(mActivity, mainlandInterceptTips, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Only own-account failures reach the game callback and the login-finish
                        // report; the channel branch ends after the toasts and guest fallback.
                        LoginBackBean loginBackBean = new LoginBackBean();
                        loginBackBean.setStatus(status);
                        loginBackBean.setMemo(memo);
                        String resultData = loginBackBean.objToStr();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
                        if (mIPritaTixCallback != null) {
                            mIPritaTixCallback.loginCallBack(resultData);
                        }
                        ShushuLogHelper.getInstance().doSdkLoginFinishReport(mActivity, addMessage, null);
                    }
                    break;
                //登出成功
                case BaseConstantUtil.MSG_LOGOUT:
                    // Missing or empty status and memo fall back to "1" and the localized
                    // logout-success text.
                    LoginBackBean logoutBackBean = new LoginBackBean();

                    bundle = msg.getData();
                    if (bundle == null || TextUtils.isEmpty(bundle.getString("status"))) {
                        logoutBackBean.setStatus("1");
                    } else {
                        logoutBackBean.setStatus(bundle.getString("status"));
                    }

                    if (bundle == null || TextUtils.isEmpty(bundle.getString("memo"))) {
                        logoutBackBean.setMemo(ResUtil.getLocalString("lt_android_logout_success_msg"));
                    } else {
                        logoutBackBean.setMemo(bundle.getString("memo"));
                    }

                    String resultdata = logoutBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultdata);
                    // The service callback gets the JSON before the game callback, and both get
                    // the same string.
                    if (mCallBackService != null) {
                        mCallBackService.logoutCallBack(resultdata, mIPritaTixCallback);
                    }
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(resultdata);
                    }
                    break;
                //退出游戏
                case BaseConstantUtil.MSG_QUIT:
                    bundle = msg.getData();
                    LoginBackBean loginBackBean = new LoginBackBean();

                    if (bundle == null || TextUtils.isEmpty(bundle.getString("status"))) {
                        // Quit falls back to status "3" and the localized quit-success memo when
                        // the sender gave none.
                        loginBackBean.setStatus("3");
                    } else {
                        loginBackBean.setStatus(bundle.getString("status"));
                    }

                    if (bundle == null || TextUtils.isEmpty(bundle.getString("memo"))) {
                        loginBackBean.setMemo(ResUtil.getLocalString("lt_android_quit_success_msg"));
                    } else {
                        loginBackBean.setMemo(bundle.getString("memo"));
                    }

                    resultdata = loginBackBean.objToStr();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, resultdata);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(resultdata);
                    }
                    break;
                //绑定回调
                case BaseConstantUtil.MSG_NOTIFY:
                    // The message text is always toasted; only status "1" with type "bind" goes on
                    // to the first-bind handling below.
                    ProgressUtil.dismiss();
                    try {
                        bundle = msg.getData();
                        Toast.makeText(mActivity, bundle.getString("message"), Toast.LENGTH_LONG).show();

                        if ("1".equals(bundle.getString("status")) && "bind".equals(bundle.getString("type"))) {
                            if (mConnectCallback != null) {
                                mConnectCallback.call(2);
                            }

                            UserBean loginUserBean = PritatixUserManagerLite.getInstance().getLoginUser();
                            // A bind string with no comma holds one entry, which this code treats
                            // as the first bind; e.g. "2" continues while "0,2" stops here.
                            if (!loginUserBean.getBind().contains(",")) {
                                // The channel SDK is found from the login user's channel type, not
                                // from msg.obj.
                                ChannelSdkBase channelSdkBases = mChannelMap.get(ChannelUtil.getChannelName(loginUserBean.getChannelType()));
                                if (channelSdkBases != null) {
                                    // The stored auto-login record is updated with the channel
                                    // profile, the bind text and the channel type, then saved so
                                    // the next auto login carries them.
                                    UserBean destUserBean = PritatixUserManagerLite.getInstance().getAutoLoginUser(mActivity);
                                    UserBean srcUserBean = channelSdkBases.getLoginUser();

                                    String thirdImageUrl = "";
                                    if (srcUserBean != null) {
                                        destUserBean.setNickName(channelSdkBases.getLoginUser().getNickName());
                                        // A blank channel image URL is stored as an empty string;
                                        // it is written to both the stored and the in-memory user.
                                        if (!PreCheck.isAnyBlank(channelSdkBases.getLoginUser().getThirdImageUrl())) {
                                            thirdImageUrl = channelSdkBases.getLoginUser().getThirdImageUrl();
                                        }
                                        destUserBean.setThirdImageUrl(thirdImageUrl);
                                        loginUserBean.setThirdImageUrl(thirdImageUrl);
                                    }

                                    destUserBean.setBind(loginUserBean.getBind());
                                    destUserBean.setChannelType(loginUserBean.getChannelType());

                                    PritatixUserManagerLite.getInstance().saveNewUser(mActivity, destUserBean);

                                    // The channel's global callback gets a JSON map with cType
                                    // "OverseasUserBindCallback" and the filtered user info; when
                                    // no global callback is set, the event is only logged.
                                    if (channelSdkBases.mGlobalCallback != null) {
                                        LoginBackBean bindBackBean = new LoginBackBean();
                                        bindBackBean.setUserId(loginUserBean.getSid());
                                        bindBackBean.setChannelNo(mChannelNo);
                                        bindBackBean.setGame(mGame);
                                        bindBackBean.setUserName(loginUserBean.getUsername());
                                        bindBackBean.setStatus(loginUserBean.getStatus());
                                        bindBackBean.setMemo(ResUtil.getLocalString("lt_android_bind_success_msg"));
                                        bindBackBean.setStatusCode("0");
                                        bindBackBean.setBind(loginUserBean.getBind());
                                        bindBackBean.setToken(loginUserBean.getToken());
                                        bindBackBean.setTimestamp(loginUserBean.getTimestamp());
                                        bindBackBean.setThirdImageUrl(thirdImageUrl);
                                        bindBackBean.setAbTest(loginUserBean.getAbTest());

                                        Map<String, Object> param = new HashMap<>();
                                        param.put("cType", "OverseasUserBindCallback");
                                        param.put("userInfo", CommonFilter.getInstanse().loginCallBackFilter(bindBackBean.objToStr()));
                                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "=====通知游戏,开始发放首次绑定奖励======");
                                        channelSdkBases.mGlobalCallback.call(new Gson().toJson(param));
                                    } else {
                                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "======游戏没有设置全局通知监听！！！通知游戏,开始发放首次绑定奖励=====");
                                    }
                                    //首次绑定   欢迎提示
                                    int styleId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
                                    // The welcome bar uses the nickname copied from the channel;
                                    // with no channel user it keeps the stored nickname.
                                    new WelcomeBar(mActivity, styleId).show(destUserBean.getNickName());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in the bind branch is printed and swallowed, so later
                        // steps of that branch are skipped silently.
                        e.printStackTrace();
                    }
                    break;
                //渠道返回的动作处理
                case BaseConstantUtil.MSG_ACTION:
                    ProgressUtil.dismiss();
                    // The channel name is kept in mChannelName and passed with the bundle's
                    // "action" to processAction.
                    mChannelName = String.valueOf(msg.obj);
                    bundle = msg.getData();
                    processAction(mChannelName, bundle);
                    break;
                //非海外用户
                case BaseConstantUtil.MSG_AREA_STINT:
                    bundle = msg.getData();
                    // Without a bundle the case ends before the plug login and the tip dialog.
                    if (bundle == null) {
                        return;
                    }

                    LoginBackBean plugLoginBean = new LoginBackBean();
                    // The plug manager is given a login bean with only userId and isGuest before
                    // the notice is shown.
                    plugLoginBean.setUserId(bundle.getString("userId"));
                    plugLoginBean.setIsGuest(bundle.getString("isGuest"));
                    PlugManager.getInstance().login(plugLoginBean.objToStr());

                    OverseaShowTipDialogManager.getInstanse().showNonOverseasUsersDialog(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            PritatixSDK.getInstance().helper("1", "", "", null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                    break;
                //游戏代充违规封号
                case BaseConstantUtil.MSG_ACCOUNT_STOP_USE:
                    // The ban notice offers the same helper call on its left button as the area
                    // notice.
                    OverseaShowTipDialogManager.getInstanse().showBanLoginForViolationRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            PritatixSDK.getInstance().helper("1", "", "", null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 登录成功后的处理
     */
    private void doAfterLoginSuccess(final Bundle loginBundle, final boolean isRegister) {
        // The user is rebuilt from the bundle; for a channel login the channel's nickname, channel
        // type and image are copied in. The SDKs for the named channel, for the user's channel
        // type and, on "310010", for "Huaweios" get onLoginSuccess. The result JSON is then built,
        // the user saved and reports sent before the dialog chain starts.
        UserBean commonUserBean = PritatixSdkUserLite.getLoginUserInfo(loginBundle);
        String channelName = loginBundle.getString("channelName");
        if (!TextUtils.isEmpty(channelName)) {
            ChannelSdkBase channelSdkBases = mChannelMap.get(channelName);
            if (channelSdkBases != null && channelSdkBases.getLoginUser() != null) {
                commonUserBean.setNickName(channelSdkBases.getLoginUser().getNickName());
                commonUserBean.setChannelType(channelSdkBases.getLoginUser().getChannelType());
                String thirdImageUrl = channelSdkBases.getLoginUser().getThirdImageUrl();
                commonUserBean.setThirdImageUrl(PreCheck.isAnyBlank(thirdImageUrl) ? "" : thirdImageUrl);
                channelSdkBases.onLoginSuccess(loginBundle);
            }
        }

        String channelNames = ChannelUtil.getChannelName(commonUserBean.getChannelType());
        ChannelSdkBase channelSdkBase = mChannelMap.get(channelNames);
        if (channelSdkBase != null) {
            channelSdkBase.onLoginSuccess(loginBundle);
        }
        if (mChannelNo.equals("310010") && mChannelMap.get("Huaweios") != null) {
            mChannelMap.get("Huaweios").onLoginSuccess(loginBundle);
        }

        LoginBackBean loginBackBean = new LoginBackBean();
        loginBackBean.setUserId(commonUserBean.getSid());
        loginBackBean.setChannelNo(mChannelNo);
        loginBackBean.setGame(mGame);
        loginBackBean.setUserName(commonUserBean.getUsername());
        loginBackBean.setStatus(commonUserBean.getStatus());
        loginBackBean.setMemo(ResUtil.getLocalString("lt_android_login_success_msg"));
        loginBackBean.setStatusCode("0");
        loginBackBean.setBind(commonUserBean.getBind());
        loginBackBean.setToken(commonUserBean.getToken());
        loginBackBean.setTimestamp(commonUserBean.getTimestamp());
        loginBackBean.setThirdImageUrl(commonUserBean.getThirdImageUrl());
        loginBackBean.setAbTest(commonUserBean.getAbTest());
        // isGuest rules: blank priority gives "0"; priority "0" sets isFast "1" and gives "1" for
        // channelType 0, else "0"; any other priority, e.g. "1", leaves isGuest unset.
        if (PreCheck.isAnyBlankOrNull(loginBundle.getString("priority"))) {
            loginBackBean.setIsGuest("0");
        } else {
            if ("0".equals(loginBundle.getString("priority"))) {
                commonUserBean.setIsFast("1");
                if (loginBundle.getInt("channelType") == 0) {
                    loginBackBean.setIsGuest("1");
                } else {
                    loginBackBean.setIsGuest("0");
                }
            }
        }

        // The user is saved before any dialog, so the record persists even if the user later
        // rejects the privacy policy.
        PritatixUserManagerLite.getInstance().saveNewUser(mActivity, commonUserBean);
        // resultData is fixed here; later changes to loginBackBean, such as the failure status in
        // the register flow, do not reach it.
        String resultData = loginBackBean.objToStr();
        ShushuLogHelper.getInstance().setUser(commonUserBean);//初始化user信息
        // The stored login channel type now follows the merged user, which may differ from the
        // value set before the request.
        SdkConfigManager.getInstanse().setLoginChannelType(commonUserBean.getChannelType());
        ShushuLogHelper.getInstance().doSdkLoginFinishReport(mActivity, "成功", null);
        ShushuLogHelper.getInstance().doSwitchAccountChangeReport(mActivity, null);

        //增加隐私协议弹框展示
        dealPrivacyDialogShow(commonUserBean, resultData, isRegister, loginBackBean);
    }

    /**
     * 隐私协议弹框处理
     */
    private void dealPrivacyDialogShow(final UserBean commonUserBean, final String resultData, final boolean isRegister, final LoginBackBean loginBackBean) {
        // Consent already reported for this sid skips the dialog. Otherwise consent given on this
        // launch's first privacy page is reported and the flag cleared, so only the first login of
        // a launch reuses it. Failing both, the privacy dialog asks again.
        if (!SdkConfigManager.getInstanse().isSeaPolicyAgreementReport(mActivity, commonUserBean.getSid())) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "sid=" + commonUserBean.getSid() + "隐私协议同意未上报");
            if (SdkConfigManager.getInstanse().isThisTimeShowSeaPolicy()) {//本次启动是首次打开游戏隐私协议弹窗
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "进行首次弹窗同意的上报");
                //进行同意的上报
                reportSeaPolicy(commonUserBean.getSid(), true);
                //关闭统一弹窗
                SdkConfigManager.getInstanse().setThisTimeShowSeaPolicy(false);
                dealYuenanRegisterLogic(commonUserBean, resultData, isRegister, loginBackBean);
            } else {
                SeaLoginPrivacyProtocolDialog privacyDialog = new SeaLoginPrivacyProtocolDialog(mActivity);
                privacyDialog.showNormal(commonUserBean.getSid(), new Callable() {
                    @Override
                    public void call(Object o) {
                        reportSeaPolicy(commonUserBean.getSid(), false);
                        // The dialog is popped before the chain goes on, so the next dialog is
                        // pushed onto the stack without it.
                        DialogStack.getInstance().pop(mActivity);
                        //分发给游客注册等流程处理
                        dealYuenanRegisterLogic(commonUserBean, resultData, isRegister, loginBackBean);
                    }
                });
                privacyDialog.setListener(new CommonLongPanelDialog.Listener() {
                    @Override
                    public void onBack() {
                        // Back and close both count as refusal; reportDisagreeSeaPolicy finishes
                        // the activity and exits the process.
                        reportDisagreeSeaPolicy(commonUserBean.getSid(), mActivity, "不同意相关政策");
                    }

                    @Override
                    public void onClose() {
                        reportDisagreeSeaPolicy(commonUserBean.getSid(), mActivity, "不同意相关政策");
                    }
                });
                DialogStack.getInstance().push(privacyDialog, mActivity);
            }
        } else {
            dealYuenanRegisterLogic(commonUserBean, resultData, isRegister, loginBackBean);
        }
    }

    /**
     * 越南区逻辑处理
     */
    private void dealYuenanRegisterLogic(final UserBean commonUserBean, final String resultData, final boolean isRegister, final LoginBackBean loginBackBean) {
        // The real-name check runs only when both the Yuenan Gzone switch and its check switch are
        // on; otherwise the chain goes straight to the birth-year step.
        if (SdkConfigManager.getInstanse().isYuenanGzone() && SdkConfigManager.getInstanse().isOpenYuenanCheck()) {
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("User-Agent", "Mozilla/5.0\u00a0(platform;\u00a0rv:geckoversion)\u00a0Gecko/geckotrail\u00a0Firefox/firefoxversion");
                headers.put("app", SdkConfigManager.getInstanse().getYuenanGzoneAppKey());

                String userId = commonUserBean.getSid();
                // The sign is the MD5 of the user id followed by the Gzone secret; e.g. sid "123"
                // with secret S is hashed as "123S".
                String sign = MD5Util.getMD5(userId + SdkConfigManager.getInstanse().getYuenanGzoneSecret());
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("sign", sign);
                String paramJson = JsonUtil.getInstanceNoCode().toJson(params);

                HttpUtils.asyncPost(SdkConfigManager.getInstanse().getYuenanGzoneRealNameUrl(), paramJson, headers, new Callable<String>() {
                    @Override
                    public void call(String inquireResult) {
                        // A blank reply or one containing the network-busy text is treated as not
                        // verified and opens the register form.
                        if (PreCheck.isAnyBlank(inquireResult) || inquireResult.contains("您当前网络不佳，请稍后再试")) {
                            showYuenanRegisterDialog(commonUserBean, resultData, isRegister, loginBackBean);
                        } else {
                            try {
                                Map<String, Object> mapData = MapUtil.getInstance().getMapParams(inquireResult);
                                // A missing error_code becomes the text "null", which is not "0",
                                // so it opens the register form.
                                String errorCode = String.valueOf(mapData.get("error_code"));
                                if ("0".equals(errorCode)) {
                                    //已实名 走原流程
                                    showAgeDialogAfterPrivacy(commonUserBean, resultData, isRegister, loginBackBean.getIsGuest());
                                } else {
                                    //未实名 开启注册表
                                    showYuenanRegisterDialog(commonUserBean, resultData, isRegister, loginBackBean);
                                }
                            } catch (Exception e) {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "实名查询结果异常，开启注册表");
                                //结果解析异常 弹注册表
                                showYuenanRegisterDialog(commonUserBean, resultData, isRegister, loginBackBean);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building or sending the request also falls back to the register
                // form rather than skipping verification.
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "实名查询异常，开启注册表");
                //出现异常，出现注册表
                showYuenanRegisterDialog(commonUserBean, resultData, isRegister, loginBackBean);
            }

        } else {
            showAgeDialogAfterPrivacy(commonUserBean, resultData, isRegister, loginBackBean.getIsGuest());
        }
    }

    /**
     * 展示实名注册表
     */
    private void showYuenanRegisterDialog(final UserBean commonUserBean, final String resultData, final boolean isRegister, final LoginBackBean loginBackBean) {
        // If the register dialog is available, submitting the form pops it and sends the form to
        // verifyGzoneAge. Success continues to the birth-year step; failure or an exception
        // toasts, sets status "2" and sends the failure JSON to the game. finishLoginSuccess never
        // runs on a failure.
        try {
            BaseCommonLongPanelDialog registerDialog = getGzoneRegisterDialog();
            if (registerDialog != null) {
                registerDialog.setLogoVisible(View.GONE);
                registerDialog.setContentListener(new Callable<Object>() {
                    @Override
                    public void call(Object formContent) {
                        // The pop is posted to the UI thread before verification starts.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogStack.getInstance().pop(mActivity);
                            }
                        });
                        // The form content's string form is parsed as a map in verifyGzoneAge, so
                        // it must be parseable JSON.
                        verifyGzoneAge(formContent.toString(), commonUserBean, resultData, isRegister, loginBackBean, new Callable<Boolean>() {
                            @Override
                            public void call(Boolean isSuccess) {
                                try {
                                    if (isSuccess) {
                                        showAgeDialogAfterPrivacy(commonUserBean, resultData, isRegister, loginBackBean.getIsGuest());
                                    } else {
                                        String memo = ResUtil.getLocalString("lt_android_login_fail_msg");
                                        Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                                        // The failure JSON is rebuilt from loginBackBean, so it
                                        // carries the login user fields with status "2" and the
                                        // failure memo.
                                        loginBackBean.setStatus("2");
                                        loginBackBean.setMemo(memo);
                                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "验证不通过 登录失败：" + loginBackBean.objToStr());
                                        if (mIPritaTixCallback != null) {
                                            mIPritaTixCallback.loginCallBack(loginBackBean.objToStr());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String memo = ResUtil.getLocalString("lt_android_login_fail_msg");
                                    Toast.makeText(mActivity, memo, Toast.LENGTH_SHORT).show();
                                    loginBackBean.setStatus("2");
                                    loginBackBean.setMemo(memo);
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "验证不通过 发生异常：" + loginBackBean.objToStr());
                                    if (mIPritaTixCallback != null) {
                                        mIPritaTixCallback.loginCallBack(loginBackBean.objToStr());
                                    }
                                }
                            }
                        });
                    }
                });
                DialogStack.getInstance().push(registerDialog, mActivity);
            } else {
                //注册表不可用则直接进入后续流程
                showAgeDialogAfterPrivacy(commonUserBean, resultData, isRegister, loginBackBean.getIsGuest());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "注册表显示过程异常，显示年龄弹窗");
            showAgeDialogAfterPrivacy(commonUserBean, resultData, isRegister, loginBackBean.getIsGuest());
        }
    }

    /**
     * 隐私协议后展示年龄选择弹框
     */
    private void showAgeDialogAfterPrivacy(final UserBean commonUserBean, final String resultData, final boolean isRegister, final String isGuest) {
        // The birth-year dialog shows only if it was never shown for this sid and
        // isNeedOpenBirthYearView agrees. Picking a year reports it; finishing, back and close all
        // lead to finalAfterLoginSuccess.
        if (!isBirthYearChooseExist(mActivity, commonUserBean.getSid()) && isNeedOpenBirthYearView(commonUserBean.getCmtBirth())) {
            UserBirthYearChooseDialog birthYearDialog = new UserBirthYearChooseDialog(mActivity, new Callable<Object>() {
                @Override
                public void call(Object o) {
                    // Only an Integer result counts as a chosen year; any other value closes
                    // without a report.
                    if (o instanceof Integer) {
                        int year = (int) o;
                        //年份选择上报
                        addBirthReport(year, commonUserBean);
                    }
                    DialogStack.getInstance().pop(mActivity);
                    //进行关闭后和完成后的逻辑整合
                    finalAfterLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
                }
            });
            birthYearDialog.setListener(new CommonLongPanelDialog.Listener() {
                @Override
                public void onBack() {
                    finalAfterLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
                }

                @Override
                public void onClose() {
                    finalAfterLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
                }
            });
            DialogStack.getInstance().push(birthYearDialog, mActivity);
            // The shown flag is written when the dialog is pushed, so the dialog appears at most
            // once per sid on this device even if it is dismissed unanswered.
            SharedPreferencesUtil.put(mActivity, "oversea_birth_year_choose_file", commonUserBean.getSid(), true);
        } else {
            finalAfterLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
        }
    }

    /**
     * 最终登录成功处理
     */
    private void finalAfterLoginSuccess(final UserBean commonUserBean, final String resultData, final boolean isRegister, final String isGuest) {
        //补报之前上报失败的数据
        reportFailSeaPolicy("agree");
        reportFailSeaPolicy("withdraw");
        // Replays of failed consent, withdraw and birth-year reports run on every finished login
        // before the game is told.
        addBirthFailDataReport();


        // Only isGuest "1" (priority "0" with channelType 0) can show the guest-bind prompt;
        // no-feeling mode and non-guests finish at once.
        if ("1".equals(isGuest)) {
            //无感登录
            if (SdkConfigManager.getInstanse().isNoFeelingLogin()) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "采用无感登录，免提示");
                finishLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
                return;
            }

            OverseaShowTipDialogManager.getInstanse().showGuestGotoBind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    finishLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
                    return false;
                }

                @Override
                public boolean right() {
                    // Accepting pops the prompt, opens the bind dialog only on the three store
                    // channel constants, toasts otherwise, and still completes the login.
                    DialogStack.getInstance().pop(mActivity);
                    if (PritatixUserManagerLite.getInstance().isUserLogin()) {
                        if (ChannelConstant.CHANNEL_GOOGLE_PLAY.equals(mChannelNo) || ChannelConstant.CHANNEL_ONE_STORE.equals(mChannelNo) || ChannelConstant.CHANNEL_SAMSUNG.equals(mChannelNo)) {
                            OverseaAccountDialogManager.getInstanse().showAccountConnectDialogForBind(mActivity);
                        } else {
                            Toast.makeText(mActivity, "this channel no accountCenter", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
                    }
                    finishLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
                    return true;
                }
            }, new CommonLongPanelDialog.Listener() {
                @Override
                public void onBack() {
                    finishLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
                }

                @Override
                public void onClose() {
                }
            });
        } else {
            finishLoginSuccess(commonUserBean, resultData, isRegister, isGuest);
        }
    }

    /**
     * 完全登录成功后的处理
     */
    private void finishLoginSuccess(UserBean commonUserBean, String resultData, boolean isRegister, String isGuest) {
        // The service gets the raw result, preceded by a registration report when isRegister is
        // set, while the game callback gets the filtered result. A welcome bar follows: the
        // nickname, or the guest label when isFast and isGuest are both "1", or else the username.
        // Exceptions are printed and swallowed.
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, resultData);
            if (mCallBackService != null) {
                if (isRegister) {
                    //游戏回调通知后台注册上报
                    mCallBackService.registerCallBack(resultData, mIPritaTixCallback);
                }
                mCallBackService.loginCallBack(resultData, mIPritaTixCallback);

            }

            if (mIPritaTixCallback != null) {
                mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));
            }
            //展示欢迎信息的toast
            int styleId = ResUtil.getResId(mActivity, "style", "PritatixCustomDialog");
            String nickName = commonUserBean.getNickName();
            if (TextUtils.isEmpty(nickName)) {
                if ("1".equals(commonUserBean.getIsFast()) && "1".equals(isGuest)) {
                    nickName = ResUtil.getLocalString("lt_login_common_account_center_guest");
                } else {
                    nickName = commonUserBean.getUsername();
                }
            }
            new WelcomeBar(mActivity, styleId).show(nickName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提醒切换账户
     */
    private void remindSwitchAccount(final String channelName, final Bundle bundle, final boolean isRegister) {
        // Accepting notifies the connect callback with 1 (channel logins only), pops the reminder
        // and completes the login. Declining logs out the channel SDK for a channel login; for an
        // own-account login it does nothing more.
        OverseaShowTipDialogManager.getInstanse().showSwitchRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                if (mConnectCallback != null && !TextUtils.isEmpty(channelName)) {
                    //正常登录
                    mConnectCallback.call(1);
                }

                // closed first: the login chain may push its privacy or birth-year dialog
                DialogStack.getInstance().pop(mActivity);
                doAfterLoginSuccess(bundle, isRegister);
                return true;
            }

            @Override
            public boolean right() {
                if (!TextUtils.isEmpty(channelName)) {
                    mChannelSdkBase = mChannelMap.get(channelName);
                    if (mChannelSdkBase != null) {
                        mChannelSdkBase.doSdkLogout(null);
                    }
                }
                return false;
            }
        });
    }

    /**
     * 根据返回的动作执行
     */
    private void processAction(final String channelName, final Bundle bundle) {
        // The bundle's "action" selects the branch; a null or unknown action matches none of them
        // and does nothing.
        String action = bundle.getString("action");

        //1.渠道登入
        if (ChannelConstant.ACTION_CREATE.equals(action)) {
            // A channel login with no linked account creates a new account tied to the channel cid
            // and type; guestLogin then posts its result to the handler.
            UserBean userBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
            if (userBean != null) {
                userBean.setCid(bundle.getString("cid"));
                userBean.setChannelType(bundle.getInt("channelType"));
                userBean.setGame(mGame);
                userBean.setChannelNo(mChannelNo);
                userBean.setMedia(mMedia);
                PritatixSdkUserLite.guestLogin(mActivity, userBean, mPritatixServiceLiteHandler, true);
            }
        }
        //2.账户已被绑定
        else if (ChannelConstant.ACTION_SWITCH.equals(action)) {
            OverseaShowTipDialogManager.getInstanse().showAccountBinded(mActivity, null);
        }
        //3.绑定
        else if (ChannelConstant.ACTION_BIND.equals(action)) {
            OverseaShowTipDialogManager.getInstanse().showBindRemind(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    // Binding needs both a registered channel SDK and a logged-in user; the bind
                    // request carries the configured game, the current username and the channel
                    // cid and type.
                    ChannelSdkBase channelSdkBase = mChannelMap.get(channelName);
                    if (channelSdkBase != null) {
                        UserBean userBean = PritatixUserManagerLite.getInstance().getLoginUser();
                        if (userBean == null) {
                            return false;
                        }
                        //对我们自己的账户进行相关渠道绑定
                        UserBean bindUser = new UserBean();
                        bindUser.setGame(SdkConfigManager.getInstanse().getGame());
                        bindUser.setUsername(userBean.getUsername());
                        bindUser.setCid(bundle.getString("cid"));
                        bindUser.setChannelType(bundle.getInt("channelType"));
                        PritatixSdkUserLite.doSdkBindAccount(mActivity, bindUser, mPritatixServiceLiteHandler);
                    }
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        }
        //4.检测绑定状态
        else if (ChannelConstant.ACTION_CHECKBIND.equals(action)) {
            // Checking only needs the game and the channel identity; the result returns as another
            // handler message.
            UserBean userBean = new UserBean();
            userBean.setGame(mGame);
            userBean.setCid(bundle.getString("cid"));
            userBean.setChannelType(bundle.getInt("channelType"));
            checkChannelBindStatus(userBean);
        }
        //游客升级
        else if (ChannelConstant.ACTION_UPGRADE.equals(action)) {
            // The login dialog is dismissed before the upgrade prompt, and the upgrade uses the
            // username, password and sid from the bundle.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            OverseaShowTipDialogManager.getInstanse().showGuestUpgrade(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    UserBean userBean = new UserBean();
                    userBean.setGame(mGame);
                    userBean.setUsername(bundle.getString("username"));
                    userBean.setUserpwd(bundle.getString("userpwd"));
                    userBean.setSid(bundle.getString("sid"));
                    userBean.setChannelNo(mChannelNo);

                    PritatixSdkUserLite.upgradeAccount(mActivity, userBean, mPritatixServiceLiteHandler);
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        }
        //激活游戏
        else if (ChannelConstant.ACTION_ACTIVATEGAME.equals(action)) {
            // The activate prompt builds fresh registration info with the bundle's credentials and
            // posts the activation result to the handler.
            if (mLoginDialog != null) {
                mLoginDialog.dismiss();
            }
            OverseaShowTipDialogManager.getInstanse().showActivateGame(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    UserBean userBean = PritatixUserManagerLite.getInstance().createRegisterInfo(mActivity);
                    userBean.setGame(mGame);
                    userBean.setUsername(bundle.getString("username"));
                    userBean.setUserpwd(bundle.getString("userpwd"));
                    userBean.setChannelNo(mChannelNo);
                    userBean.setMedia(mMedia);
                    PritatixSdkUserLite.activateGame(mActivity, userBean, mPritatixServiceLiteHandler);
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        }
        //失败登录
        else if (ChannelConstant.ACTION_GUESTLOGIN.equals(action)) {
            // Accepting after a failed auto login clears the stored user and starts a guest login.
            OverseaShowTipDialogManager.getInstanse().showAutoLoginFail(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                @Override
                public boolean left() {
                    PritatixUserManagerLite.getInstance().userLogout(mActivity);
                    fastLogin();
                    return false;
                }

                @Override
                public boolean right() {
                    return false;
                }
            });
        }
    }

    /**==========================隐私协议与年龄上报相关=============**/
    /**
     * 是否已经同意过隐私政策，默认否
     */
    public boolean isPrivacyPolicyExist(String userId, Activity activity) {
        // Reads the per-user flag "policy_exist_type_<userId>", defaulting to false when it was
        // never written.
        boolean isExist = (boolean) SharedPreferencesUtil.get(activity, "policy_exist_type_" + userId, false);
        return isExist;
    }

    /**
     * 保存已同意隐私协议标签
     */
    public static void addAgreePrivacyPolicy(String userId, Activity activity) {
        // Sets the same per-user key that isPrivacyPolicyExist reads.
        SharedPreferencesUtil.put(activity, "policy_exist_type_" + userId, true);
    }

    /**
     * 移除已同意隐私协议标签
     */
    public static void disagreePrivacyPolicy(String userId, Activity activity) {
        // Clears the consent flag and the "policyReport_<userId>" flag that reportSeaPolicy sets,
        // so consent is asked for and reported again.
        SharedPreferencesUtil.put(activity, "policy_exist_type_" + userId, false);
        SharedPreferencesUtil.put(activity, "oversea_first_policy_tags_file", "policyReport_" + userId, false);
    }

    /**
     * Builds the same payload as a consent report from the current language, then sends it and
     * exits the app from the report callback. Only the "取消授权并退出" label queues a failed report
     * under "withdraw"; other labels, such as the refusal from the privacy dialog, exit whatever
     * the result. A build failure exits at once.
     */
    public static void reportDisagreeSeaPolicy(final String sid, final Activity activity, String eleName) {
        try {
            Map<String, Object> details = new HashMap<>();
            details.put("updateTime", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
            details.put("version", PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME));
            details.put("account", sid);

            Map<String, Object> originParams = new HashMap<>();
            originParams.put("params", details);
            originParams.put("protocolText", ResUtil.getLocalString("lt_privacy_common_read_protocol"));
            originParams.put("languageCode", LocalLanguageUtil.getInstance().getCurrentLanguage());
            originParams.put("languageVer", LocalLanguageUtil.getInstance().getCurrentVersion(""));
            String reportData = ObjectUtil.toJson(originParams);

            if ("取消授权并退出".equals(eleName)) {
                ShushuLogHelper.getInstance().clickReport(activity, eleName, reportData, new Callable<Boolean>() {
                    @Override
                    public void call(Boolean isDisagree) {
                        if (isDisagree) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报Withdraw成功");
                        } else {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "上报Withdraw失败");
                            saveFailReportPolicyData(activity, "withdraw", reportData);
                        }
                        // The activity is finished and the process ended only after the report
                        // callback returns, so the exit waits for the report.
                        activity.finish();
                        System.exit(0);
                    }
                });
            } else {
                ShushuLogHelper.getInstance().clickReport(activity, eleName, reportData, new Callable<Boolean>() {
                    @Override
                    public void call(Boolean isDisagree) {
                        activity.finish();
                        System.exit(0);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * 添加用户年龄
     */
    private void addBirthReport(int year, UserBean commonUserBean) {
        // Posts the chosen year to the login URL with the add-birth path. A reply that is
        // non-blank and contains "success" counts as sent; anything else stores the params JSON
        // for addBirthFailDataReport. Null params are only logged.
        try {
            String url = SdkConfigManager.getInstanse().getLoginUrl() + PritatixSdkUserLite.PRITATIX_ADD_BIRTH;

            Map<String, Object> params = AddBirthReportUtils.getAddBirthReportParams(mActivity, year + "", commonUserBean);
            if (params != null) {
                String paramJson = new Gson().toJson(params);
                AddBirthReportUtils.getInstance().report(url, params, new Callable<String>() {
                    @Override
                    public void call(String response) {
                        if (!PreCheck.isAnyBlank(response) && response.contains("success")) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "年龄上报推送成功");
                        } else {
                            //上报失败，保存到本地
                            AddBirthReportUtils.getInstance().saveFailData(mActivity, paramJson);
                        }
                    }
                });
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "上报addBirth失败，params=null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送失败的年龄上报数据
     */
    private void addBirthFailDataReport() {
        // Resends each stored birth-year payload, skipping entries that fail to parse or parse
        // empty. Successes are removed only from this in-memory list, and the stored data is
        // cleared once the list empties. If any entry fails, the whole stored list stays,
        // including entries that succeeded in this run.
        try {
            final List<String> datas = AddBirthReportUtils.getInstance().getFailData(mActivity);
            if (datas != null && datas.size() > 0) {
                String url = SdkConfigManager.getInstanse().getLoginUrl() + PritatixSdkUserLite.PRITATIX_ADD_BIRTH;
                for (int i = 0; i < datas.size(); i++) {
                    final String failData = datas.get(i);
                    Map<String, Object> checkMap = MapUtil.getInstance().getMapParams(failData);
                    if (checkMap == null || checkMap.isEmpty()) {
                        continue;
                    }
                    AddBirthReportUtils.getInstance().report(url, MapUtil.getInstance().getMapParams(failData), new Callable<String>() {
                        @Override
                        public void call(String response) {
                            if (!PreCheck.isAnyBlank(response) && response.contains("success")) {
                                //删除该条失败信息
                                datas.remove(failData);
                                if (datas.size() < 1) {//如果没有了，则需要清空此条数据
                                    AddBirthReportUtils.getInstance().cleanFailData(mActivity);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 是否出现过年龄选择弹窗
     */
    private boolean isBirthYearChooseExist(Activity context, String sid) {
        // Reads the per-sid shown flag from the birth-year preference file; any read error counts
        // as not shown.
        boolean isExist = false;
        try {
            isExist = (boolean) SharedPreferencesUtil.get(context, "oversea_birth_year_choose_file", sid, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }


    /**
     * 当前语言是否需要打开选择年龄弹窗
     */
    private boolean isNeedOpenBirthYearView(String cmtBirth) {
        //已提交过年龄则不展示
        if (!PreCheck.isAnyBlank(cmtBirth) && "1".equals(cmtBirth)) {
            // Returns false when the server says a birth year was already submitted (cmtBirth
            // "1"), when the "birthyear" plug config is missing or empty, or when its "language"
            // value does not list the current language. "all" or an exact match returns true.
            // Entries are not trimmed; e.g. "en,th" matches "th", but "en, th" does not.
            return false;
        }
        try {
            Map<String, Object> birthYearConfig = SdkConfigManager.getInstanse().getPlugConfig("birthyear");
            if (birthYearConfig != null && !birthYearConfig.isEmpty()) {
                String openLan = String.valueOf(birthYearConfig.get("language"));
                if (PreCheck.isAnyBlank(openLan)) {
                    return false;
                } else {
                    String[] openLans = openLan.split(",");
                    String currentLan = LocalLanguageUtil.getInstance().getCurrentLanguage();
                    if (openLans != null && openLans.length > 0 && !PreCheck.isAnyBlank(currentLan)) {
                        for (String temp : openLans) {
                            if ("all".equals(temp)) {
                                return true;
                            }
                            if (currentLan.equals(temp)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "birthyear 配置为空，暂不开启");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 上报用户同意隐私协议，并记录已上报标识
     */
    private void reportSeaPolicy(final String sid, final boolean isFirstPage) {
        // Payload text, language and version come from the first privacy page when isFirstPage is
        // set, else from the current language resources. Whatever the report result,
        // "policyReport_<sid>" is then set true, so a failed report is queued under "agree" and
        // never triggers the dialog again.
        try {
            Map<String, Object> details = new HashMap<>();
            details.put("updateTime", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
            details.put("version", PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME));
            details.put("account", sid);

            Map<String, Object> originParams = new HashMap<>();
            originParams.put("params", details);
            if (isFirstPage) {
                originParams.put("protocolText", LocalLanguageUtil.getInstance().getFirstPrivacyInfo());
                originParams.put("languageCode", LocalLanguageUtil.getInstance().getFirstPrivacyLanguageCode());
                originParams.put("languageVer", LocalLanguageUtil.getInstance().getFirstPrivacyLanguageVersion());
            } else {
                originParams.put("protocolText", ResUtil.getLocalString("lt_privacy_common_read_protocol"));
                originParams.put("languageCode", LocalLanguageUtil.getInstance().getCurrentLanguage());
                originParams.put("languageVer", LocalLanguageUtil.getInstance().getCurrentVersion(""));
            }
            final String reportData = ObjectUtil.toJson(originParams);
            ShushuLogHelper.getInstance().clickReport(mActivity, "同意相关政策", reportData, new Callable<Boolean>() {
                @Override
                public void call(Boolean isAgree) {
                    if (isAgree) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "report success:" + sid);
                    } else {
                        saveFailReportPolicyData(mActivity, "agree", reportData);
                    }
                    //首次已经上报
                    SharedPreferencesUtil.put(mActivity, "oversea_first_policy_tags_file", "policyReport_" + sid, true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 补报之前上报失败的隐私协议事件
     */
    private void reportFailSeaPolicy(final String reportType) {
        // Resends the queued reports of one type with the label that matches it, skipping empty
        // entries; a type other than "agree" or "withdraw" sends nothing. The stored list is
        // cleared only after every entry succeeds in the same run.
        try {
            final List<String> datas = getFailReportPolicyData(reportType);
            if (datas == null || datas.isEmpty()) {
                return;
            }
            for (int i = 0; i < datas.size(); i++) {
                final String reportData = datas.get(i);
                if (reportData == null || reportData.isEmpty()) {
                    continue;
                }
                if ("agree".equals(reportType)) {
                    ShushuLogHelper.getInstance().clickReport(mActivity, "同意相关政策", reportData, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean isAgree) {
                            if (isAgree) {
                                datas.remove(reportData);
                                if (datas.size() < 1) {//如果没有了，则需要清空此条数据
                                    cleanFailReportData(reportType);
                                }
                            }
                        }
                    });
                } else if ("withdraw".equals(reportType)) {
                    ShushuLogHelper.getInstance().clickReport(mActivity, "取消授权并退出", reportData, new Callable<Boolean>() {
                        @Override
                        public void call(Boolean isAgree) {
                            if (isAgree) {
                                datas.remove(reportData);
                                if (datas.size() < 1) {//如果没有了，则需要清空此条数据
                                    cleanFailReportData(reportType);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报失败时缓存起来
     */
    public static void saveFailReportPolicyData(Activity context, String saveType, String reportData) {
        // Appends to the JSON list stored for the type; e.g. stored ["a"] plus "b" becomes
        // ["a","b"]. A blank payload or null context is ignored, and an unknown type writes
        // nothing.
        if (PreCheck.isAnyBlank(reportData) || context == null) {
            return;
        }
        try {
            List<String> datas = null;
            String reportJson = "";
            if ("agree".equals(saveType)) {
                reportJson = (String) SharedPreferencesUtil.get(context, "oversea_first_policy_tags_file", "fail_report_data", "");
            } else if ("withdraw".equals(saveType)) {
                reportJson = (String) SharedPreferencesUtil.get(context, "oversea_first_policy_tags_file", "fail_report_withdraw_data", "");
            }
            if (!PreCheck.isAnyBlank(reportData) && !PreCheck.isAnyBlank(reportJson)) {
                datas = JsonUtil.getInstance().fromJson(reportJson, new TypeToken<List<String>>() {
                }.getType());
            }
            if (datas == null) {
                datas = new ArrayList<>();
            }
            datas.add(reportData);
            String outDatas = new Gson().toJson(datas);
            if ("agree".equals(saveType)) {
                SharedPreferencesUtil.put(context, "oversea_first_policy_tags_file", "fail_report_data", outDatas);
            } else if ("withdraw".equals(saveType)) {
                SharedPreferencesUtil.put(context, "oversea_first_policy_tags_file", "fail_report_withdraw_data", outDatas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored, when the type is unknown, or when parsing fails.
     */
    private List<String> getFailReportPolicyData(String failType) {
        List<String> datas = null;
        try {
            String reportJson = "";
            if ("agree".equals(failType)) {
                reportJson = (String) SharedPreferencesUtil.get(mActivity, "oversea_first_policy_tags_file", "fail_report_data", "");
            } else if ("withdraw".equals(failType)) {
                reportJson = (String) SharedPreferencesUtil.get(mActivity, "oversea_first_policy_tags_file", "fail_report_withdraw_data", "");
            }
            if (!PreCheck.isAnyBlank(reportJson)) {
                datas = JsonUtil.getInstance().fromJson(reportJson, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Writes an empty string, which getFailReportPolicyData reads back as null.
     */
    private void cleanFailReportData(String failType) {
        if ("agree".equals(failType)) {
            SharedPreferencesUtil.put(mActivity, "oversea_first_policy_tags_file", "fail_report_data", "");
        } else if ("withdraw".equals(failType)) {
            SharedPreferencesUtil.put(mActivity, "oversea_first_policy_tags_file", "fail_report_withdraw_data", "");
        }
    }

    /**============================越南实名对接接口相关=====================================**/

    /**
     * 提交注册表数据进行实名验证
     */
    private void verifyGzoneAge(final String registerData, final UserBean userDetails, final String resultData, final boolean isRegister, final LoginBackBean loginBackBean, final Callable<Boolean> callable) {
        // Parses the form JSON, adds user_id and posts it to the Gzone report URL. A reply with
        // error_code "0" returns true. Blank or network-busy replies, other codes and any
        // exception return false. A rejected code also clears the saved register state when this
        // launch showed the register page, and shows a toast.
        try {
            Map<String, Object> params = MapUtil.getInstance().getMapParams(registerData);
            if (params != null) {
                params.put("user_id", userDetails.getSid());
            }

            Map<String, String> header = new HashMap<>();
            header.put("Content-Type", "application/json");
            header.put("User-Agent", "Mozilla");
            header.put("app", SdkConfigManager.getInstanse().getYuenanGzoneAppKey());

            String realNameUrl = SdkConfigManager.getInstanse().getYuenanGzoneReportUrl();
            HttpUtils.asyncPost(realNameUrl, JsonUtil.getInstance().toJson(params), header, new Callable<String>() {
                @Override
                public void call(String response) {
                    try {
                        if (PreCheck.isAnyBlank(response) || response.contains("您当前网络不佳，请稍后再试")) {
                            if (callable != null) {
                                callable.call(false);
                            }
                        } else {
                            Map<String, Object> mapData = MapUtil.getInstance().getMapParams(response);
                            String errCode = String.valueOf(mapData.get("error_code"));
                            if ("0".equals(errCode)) {//验证账号成功
                                if (callable != null) {
                                    callable.call(true);
                                }
                            } else {//验证不成功 进行登录弹窗
                                //清空状态   注册需要进行的注册表清空
                                if (SdkConfigManager.getInstanse().isThisTimeShowSeaYuenanRegister()) {
                                    // The first-page flag and the saved form data are both reset,
                                    // so the register page starts clean next time.
                                    SharedPreferencesUtil.put(mActivity, "lt_sea_yuenan_tags_file", "lt_sea_yuenan_is_first_page_show", false);
                                    SharedPreferencesUtil.put(mActivity, "lt_sea_yuenan_tags_file", "lt_sea_yuenan_register_data", "");
                                }
                                Toast.makeText(mActivity, "验证不通过", Toast.LENGTH_SHORT).show();
                                if (callable != null) {
                                    callable.call(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callable != null) {
                            callable.call(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callable != null) {
                callable.call(false);
            }
        }
    }

    /**
     * The class named in ResId is loaded by reflection and must have a public constructor taking
     * an Activity and extend BaseCommonLongPanelDialog. Any failure, including a failed cast, is
     * logged and returns null, and the caller then skips the register step.
     */
    private BaseCommonLongPanelDialog getGzoneRegisterDialog() {
        try {
            Class registerDialogClazz = Class.forName(ResId.clazz.gzone_register_dialog);
            Constructor constructor = registerDialogClazz.getConstructor(Activity.class);
            BaseCommonLongPanelDialog commonLongPanelDialog = (BaseCommonLongPanelDialog) constructor.newInstance(mActivity);
            return commonLongPanelDialog;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "getGzoneRegisterDialog", e);
        }
        return null;
    }
}
