/*
 * Handles the SDK's account HTTP calls: manual and auto login, fast and guest registration,
 * third-party binding, bind and existence checks, email registration and mails, guest upgrade,
 * game activation, a privacy-consent report and a payment-status query. Each entry point fills a
 * UserBean or a parameter string on the caller's thread. It then starts a new Thread that posts to
 * a path appended to the login, log or pay base URL from SdkConfigManager. Results come back as
 * Handler messages built by the shared notify helpers (MSG_LOGIN_SUCCESS, MSG_LOGIN_FAIL,
 * MSG_ACTION, MSG_NOTIFY, MSG_AREA_STINT, MSG_ACCOUNT_STOP_USE), or through a Callable run on the
 * worker thread. The two getLoginUserInfo overloads convert between a UserBean and the Bundle
 * carried by success messages.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.HttpReturnBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.ChannelConstant;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.CookieUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关类
 */
public class PritatixSdkUserLite {

    //重新激活邮件
    public static final int EMAIL_ACTIVATE = 0;
    //发送重置邮件
    public static final int EMAIL_FINDPWD = 1;
    //登录接口
    public static final String PRITATIX_LOGIN = "/login/sdkLogin.do";
    //状态检测
    public static final String PRITATIX_CHECKLOGIN = "/login/sdkCheckLogin.do";
    //账号快速注册
    public static final String PRITATIX_FAST_REGISTER = "/login/fastRegister.do";
    //游客注册接口
    public static final String PRITATIX_GUEST_LOGIN = "/login/guestLogin.do";
    //游客升级接口
    public static final String PRITATIX_GUEST_ACCOUNT_UPGRADE = "/login/upgradeAccount.do";
    //游客激活游戏接口
    public static final String PRITATIX_ACTIVATE_GAME = "/login/activateGame.do";
    //绑定第三方接口
    public static final String PRITATIX_BIND_THIRD = "/login/bindAccount.do";
    // 邮箱注册
    public static final String PRITATIX_EMAIL_REGISTER = "/login/emailRegister.do";
    // 查询渠道是否绑定账号
    public static final String PRITATIX_CHECK_CHANNEL_BIND = "/login/checkChannelBindStatus.do";
    // 账号是否存在
    public static final String PRITATIX_CHECK_EXIST = "/login/checkAccountExist.do";
    // 发送激活邮件
    public static final String PRITATIX_SEND_ACTIVATE_EMAIL = "/login/resendActivateEmail.do";
    // 发送找回密码
    public static final String PRITATIX_SEND_FINDPWD_EMAIL = "/login/sendFindPwdEmail.do";
    // 补填生日
    public static final String PRITATIX_ADD_BIRTH = "/login/addBirth.do";
    // 查询充值结果
    public static final String PRITATIX_GET_ORDER_STATUS = "/pay/getPayOrderStatus.do";

    /**
     * 执行登录
     *
     * @param user    用户信息
     * @param handler 通知handler
     */
    public static void doSdkLogin(final Activity activity, final UserBean user, final Handler handler,
                                  final boolean isAuto) {
        // The login channel type goes into the config singleton before the request starts, so it
        // is recorded even if the request later fails.
        if (user != null) {
            // 保存登录渠道类型
            SdkConfigManager.getInstanse().setLoginChannelType(user.getChannelType());
        }
        // 显示等待窗口
        ProgressUtil.show(activity, ResUtil.getLocalString("lt_android_wait_login_msg"),new DialogInterface.OnCancelListener() {
            // The cancel listener does nothing, so dismissing the dialog does not stop the
            // background request, and its result is still posted to handler.
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Auto-login checks a stored session and records the auto flag as "1". It sends the device
        // area and an encrypted cookie built from the saved sid instead of a password key. Manual
        // login records "0".
        if (isAuto) {
            String loginState = "1";
            SdkConfigManager.getInstanse().setLoginIsAuto(loginState);
            user.setArea(PhoneUtil.mArea);
            final String cookie = CookieUtil.encryptMobileCookie(user.getSid(), BaseConstantUtil.G_1);
            // A stored password selects the mobile check endpoint, with the value in the cookie
            // field; without a password the check-login endpoint is used and the same value goes
            // into the key field.
            if (!TextUtils.isEmpty(user.getUserpwd())) {
                user.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + "/login/mobileCheckLogin.do");
                user.setCookie(cookie);
            } else {
                user.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_CHECKLOGIN);
                user.setKey(cookie);
            }
        } else {
            String loginState = "0";
            SdkConfigManager.getInstanse().setLoginIsAuto(loginState);
            user.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_LOGIN);
            // Manual login adds the device serial and os "1", and encrypts
            // "username|password|game" as the key. For example, user a, password p and game g give
            // the plaintext "a|p|g" before encryption.
            String serial = PhoneUtil.getUniqueSerial(activity);
            user.setSerial(serial);
            user.setOs("1");
            String key = CookieUtil.encryptMsg(user.getUsername() + "|" + user.getUserpwd() + "|"
                    + user.getGame(), BaseConstantUtil.G_1);
            user.setKey(key);
        }
        // The request runs on a new thread, and every outcome is reported only through handler
        // messages. Apart from loginFailNotify, the senders do not check handler, so it must be
        // non-null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用http请求登录
                BaseBean rbean = HttpUtils.httpPostJson(BaseBean.class, user.getUrl(), user.toString());
                // A null bean means the request or its parsing failed. The failure carries a fixed
                // tag in addMessage so this source can be told apart from the others.
                if (rbean == null) {
                    loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION), ResUtil
                            .getLocalString("lt_android_data_format_msg"), null, "doSdkLogin rbean==null", handler);
                    return;
                }

                BaseUtil.logDebugMsg(ConstantUtil.TAG, "返回值 rbean=" + rbean.toString());
                // 判断是否返回成功
                if ("success".equals(rbean.getStatus())
                        || "1".equals(rbean.getStatus())) {
                    // 成功登录
                    Map<String, Object> map = JsonUtil.fromJson(rbean.getMessage());
                    // Success is status "success" or "1". The message field is itself JSON, and if
                    // it does not parse to a map the raw bean text is reported as a failure.
                    if (map == null) {
                        loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL), ResUtil
                                .getLocalString("lt_android_login_fail_msg"), null, rbean.toString(), handler);
                        return;
                    }
                    // Timestamp, token and warnEndDate are refreshed from the response on every
                    // successful login, manual or automatic.
                    user.setTimestamp(StringUtil.getString(map.get("timestamp")));
                    // 兼容旧版返回的cookie字段
                    user.setToken(StringUtil.getString(map.get("token")));
                    // When "token" is empty, the value under the older "cookie" key is used as the
                    // token.
                    if (TextUtils.isEmpty(user.getToken())) {
                        user.setToken(StringUtil.getString(map.get("cookie")));
                    }
                    user.setWarnEndDate(StringUtil.getString(map.get("warnEndDate")));
                    // On manual login the server supplies sid and cmtBirth. Auto-login keeps the
                    // sid already in the bean, the one its cookie was built from.
                    if (!isAuto) {
                        user.setSid(StringUtil.getString(map.get("sid")));
                        user.setCmtBirth(StringUtil.getString(map.get("cmtBirth")));
                        user.setAbTest(StringUtil.getString(map.get("abTest")));
                    }
                    user.setBind(StringUtil.getString(map.get("bind")));
                    // A blank response type defaults the user status to "1".
                    user.setStatus(TextUtils.isEmpty(rbean.getType()) ? "1": rbean.getType());
                    user.setAbTest(StringUtil.getString(map.get("abTest")));
                    // The bundle is built from the updated bean, then gains priority and, for a
                    // fresh account, isRegister=true. That flag is set only when the map value
                    // equals the string "1".
                    Bundle bundle = getLoginUserInfo(user);
                    bundle.putString("priority", StringUtil.getString(map.get("priority")));
                    if ("1".equals(map.get("isRegister"))) {
                        bundle.putBoolean("isRegister", true);
                    }

                    // The success message is sent before the account is saved below.
                    loginSuccessNotify(bundle, null, handler);

                    // Only manual logins whose username is not a guest save the account with its
                    // password; auto-login does not save anything here.
                    if (!isAuto) {
                        if (!PritatixUserManagerLite.getInstance()
                                .isGuestUser(user.getUsername())) {
                            // 保存账号密码
                            PritatixUserManagerLite.getInstance()
                                    .savePritatixUser(activity, user);
                        }
                    }
                    return;
                } else if ("10018".equals(rbean.getStatus())) {
                    // 需要升级
                    UserBean loginUser = PritatixUserManagerLite.getInstance()
                            .getLoginUser();
                    // Status 10018 asks the caller to upgrade or activate. If the stored login
                    // user is a fast account (isFast "1", as fastRegister and guestLogin set it),
                    // MSG_ACTION carries ACTION_UPGRADE, the entered credentials and that stored
                    // user's sid. Otherwise it carries ACTION_ACTIVATEGAME without a sid.
                    if (loginUser != null && "1".equals(loginUser.getIsFast())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("action", ChannelConstant.ACTION_UPGRADE);
                        bundle.putString("username", user.getUsername());
                        bundle.putString("userpwd", user.getUserpwd());
                        bundle.putString("sid", loginUser.getSid());
                        Message message = handler.obtainMessage();
                        message.what = BaseConstantUtil.MSG_ACTION;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("action", ChannelConstant.ACTION_ACTIVATEGAME);
                        bundle.putString("username", user.getUsername());
                        bundle.putString("userpwd", user.getUserpwd());
                        Message message = handler.obtainMessage();
                        message.what = BaseConstantUtil.MSG_ACTION;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                    return;
                } else if (isAuto && "10001".equals(rbean.getStatus())) {
                    // 游客登录
                    Bundle bundle = new Bundle();
                    // Status 10001 is acted on only during auto-login, where it asks the caller to
                    // start a guest login. In a manual login it falls through to the generic
                    // failure below.
                    bundle.putString("action", ChannelConstant.ACTION_GUESTLOGIN);
                    Message message = handler.obtainMessage();
                    message.what = BaseConstantUtil.MSG_ACTION;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                } else if ("10003".equals(rbean.getStatus())) {
                    // Status 10003 posts MSG_ACCOUNT_STOP_USE without returning, so the generic
                    // failure message below is sent as well.
                    handler.sendEmptyMessage(BaseConstantUtil.MSG_ACCOUNT_STOP_USE);
                }
                // code stays empty unless the area restriction branch sets it; it is forwarded
                // under the fail bundle's "code" key.
                String code = "";
                if ("70024".equals(rbean.getStatus())) {
                    // Status 70024 first sends MSG_AREA_STINT, with the login sid put into the
                    // response map. It then still reports a failure that carries code "70024".
                    Map<String, Object> map = JsonUtil.fromJson(rbean.getMessage());
                    map.put("sid", user.getSid());
                    loginAreaStint(handler, map);
                    code = "70024";
                }
                // Whether a localized text exists for the status decides the message form. Without
                // one, the server's type and message pass through. With one, status is empty and
                // memo becomes "prefix,text(serverMessage)"; for example, prefix P, text T and
                // message M give "P,T(M)".
                String statusStr = ResUtil.getLocalErrorcodeString(rbean.getStatus());
                if (PreCheck.isAnyBlankOrNull(statusStr)) {
                    loginFailNotify(rbean.getType(), rbean.getMessage(), null, handler, code, rbean.toString());
                } else {
                    String text = ResUtil.getLocalString("lt_android_login_login_text");
                    if (!PreCheck.isAnyBlankOrNull(text)) {
                        statusStr = text + "," + statusStr;
                    }
                    loginFailNotify("", statusStr + "(" + rbean.getMessage() + ")", null, handler, code, rbean.toString());
                }
            }
        }).start();
    }

    /**
     * Copies a user's session fields into a new Bundle, the payload of the success messages built
     * in this file. The password is not among the keys, and channelType is stored as an int.
     */
    public static Bundle getLoginUserInfo(UserBean user) {
        Bundle bundle = new Bundle();
        bundle.putString("username", user.getUsername());
        bundle.putString("token", user.getToken());
        bundle.putString("timestamp", user.getTimestamp());
        bundle.putString("status", user.getStatus());
        bundle.putString("sid", user.getSid());
        bundle.putString("bind", user.getBind());
        bundle.putString("warnEndDate", user.getWarnEndDate());
        bundle.putString("privacyEndDate", user.getPrivacyEndDate());
        bundle.putString("nickName", user.getNickName());
        bundle.putInt("channelType", user.getChannelType());
        bundle.putString("thirdImageUrl", user.getThirdImageUrl());
        bundle.putString("cmtBirth", user.getCmtBirth());
        bundle.putString("abTest", user.getAbTest());
        return bundle;
    }

    /**
     * Reads the same keys back into a new UserBean. A missing channelType reads as 0,
     * Bundle.getInt's default, and extra keys that callers add (priority, isRegister) are not
     * restored.
     */
    public static UserBean getLoginUserInfo(Bundle data) {
        UserBean user = new UserBean();
        user.setUsername(data.getString("username"));
        user.setTimestamp(data.getString("timestamp"));
        user.setToken(data.getString("token"));
        user.setStatus(data.getString("status"));
        user.setSid(data.getString("sid"));
        user.setBind(data.getString("bind"));
        user.setWarnEndDate(data.getString("warnEndDate"));
        user.setPrivacyEndDate(data.getString("privacyEndDate"));
        user.setNickName(data.getString("nickName"));
        user.setChannelType(data.getInt("channelType"));
        user.setThirdImageUrl(data.getString("thirdImageUrl"));
        user.setCmtBirth(data.getString("cmtBirth"));
        user.setAbTest(data.getString("abTest"));
        return user;
    }

    //登录成功
    public static void loginSuccessNotify(Bundle data, String channelName, Handler handler) {
        // 发送handler
        Message message = handler.obtainMessage();
        // channelName travels in obj and is null for plain account logins; the user fields are in
        // data.
        message.setData(data);
        message.obj = channelName;
        message.what = BaseConstantUtil.MSG_LOGIN_SUCCESS;// 登录成功
        handler.sendMessage(message);
    }

    //登录失败
    public static void loginFailNotify(String status, String memo, String channelName, String addMessage, Handler handler) {
        // Short form that passes an empty code. Between the two overloads, handler moves from last
        // to fourth position and addMessage moves to last.
        loginFailNotify(status, memo, channelName, handler, "", addMessage);
    }

    //登录失败
    public static void loginFailNotify(String status, String memo, String channelName, Handler handler, String code, String addMessage) {
        // 发送handler
        try {
            // Unlike the other notifiers, this one accepts a null handler and only logs it, and it
            // catches and prints any exception thrown while sending.
            if (handler != null) {
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("status", status);
                bundle.putString("memo", memo);
                // code is empty or "70024", and addMessage holds the raw response text or a fixed
                // source tag.
                bundle.putString("code", code);
                // 返回原始值
                bundle.putString("addMessage", addMessage);
                message.what = BaseConstantUtil.MSG_LOGIN_FAIL;// 登录失败
                message.obj = channelName;
                message.setData(bundle);
                handler.sendMessage(message);
            } else {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "登录失败通知handler为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the MSG_AREA_STINT payload with userId taken from the map's sid. isGuest is set only
     * when priority is "0": "1" for channel type "0" (also used when the key is absent) and "0"
     * for anything else.
     */
    public static void loginAreaStint(Handler handler, Map<String, Object> map) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("userId", StringUtil.getString(map.get("sid")));
        if ("0".equals(StringUtil.getString(map.get("priority")))) {
            if ("0".equals(String.valueOf(map.getOrDefault("channelType", "0")))) {
                dataBundle.putString("isGuest", "1");
            } else {
                dataBundle.putString("isGuest", "0");
            }
        }
        // 区域限制
        Message message = handler.obtainMessage();
        message.what = BaseConstantUtil.MSG_AREA_STINT;
        message.setData(dataBundle);
        // sendToTarget delivers to the handler that obtained the message, just as
        // handler.sendMessage does elsewhere.
        message.sendToTarget();
    }

    /**
     * 快速注册
     */
    public static void fastRegister(final Activity activity, UserBean user,
                                    final Handler handler, final boolean isBind) {
        // 显示等待窗口
        ProgressUtil.show(activity, ResUtil.getLocalString("lt_android_wait_login_msg"),new DialogInterface.OnCancelListener() {
            // Empty cancel listener: cancelling the dialog does not stop the registration request.
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The bean is posted as is, apart from the URL. channelName is resolved only when
        // registering for a channel bind, and it travels as the message obj.
        user.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_FAST_REGISTER);
        final String channelName = isBind ? ChannelUtil.getChannelName(user.getChannelType()) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用http请求快速注册
                HttpReturnBean rbean = HttpUtils.httpPostJson(HttpReturnBean.class, user.getUrl(), user.toString());
                if (rbean == null) {
                    loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION), ResUtil
                                    .getLocalString("lt_android_data_format_msg"), channelName,
                            "fastRegister rbean==null", handler);
                    return;
                }
                HttpReturnBean.getReturnMessage(rbean.getStatus());
                // 判断是否返回成功
                if (BaseConstantUtil.HTTP_RESULT_SUC.equals(rbean
                        .getStatus()) || "1".equals(rbean.getStatus())) {
                    // 成功登录
                    String message = rbean.getMessage();
                    // On success the message field is JSON for a second HttpReturnBean that holds
                    // the new account. Its username, sid, bind, cookie and generated password fill
                    // a fresh UserBean marked fast with status "1".
                    Gson gson = new Gson();
                    HttpReturnBean guestInfo = gson.fromJson(message,
                            HttpReturnBean.class);
                    UserBean guestUser = new UserBean();
                    guestUser.setUsername(guestInfo.getUsername());
                    guestUser.setSid(guestInfo.getSid());
                    guestUser.setBind(guestInfo.getBind());
                    guestUser.setCookie(guestInfo.getCookie());
                    guestUser.setIsFast("1");
                    guestUser.setStatus("1");
                    // 保存密码
                    guestUser.setUserpwd(guestInfo.getUserpwd());
                    // 渠道登录时不保存账号
                    if (!isBind) {
                        // Only a plain registration saves the account locally; during a channel
                        // bind nothing is saved, and the token is assigned only after this call.
                        PritatixUserManagerLite.getInstance().saveGuestUser(activity, guestUser);
                    }
                    // 保存Token
                    guestUser.setToken(guestInfo.getToken());
                    // The success bundle replaces timestamp with the response value, always marks
                    // isRegister and sets priority "0".
                    Bundle bundle = getLoginUserInfo(guestUser);
                    bundle.putString("timestamp", guestInfo.getTimestamp());
                    bundle.putBoolean("isRegister", true);
                    bundle.putString("priority", "0");
                    loginSuccessNotify(bundle, channelName, handler);

                } else {
                    // Failures follow doSdkLogin's message rules, except that the localized form
                    // sends status "2" instead of an empty one.
                    String statusStr = ResUtil.getLocalErrorcodeString(rbean.getStatus());
                    if (PreCheck.isAnyBlankOrNull(statusStr)) {
                        loginFailNotify(rbean.getType(), rbean.getMessage(), channelName, rbean.toString(), handler);
                    } else {
                        String text = ResUtil.getLocalString("lt_android_login_login_text");
                        if (!PreCheck.isAnyBlankOrNull(text))
                            statusStr = text + "," + statusStr;
                        loginFailNotify("2", statusStr + "(" + rbean.getMessage() + ")", channelName, rbean.toString(), handler);
                    }
                }
            }
        }).start();
    }

    /**
     * 游客登录
     */
    public static void guestLogin(final Activity activity, UserBean user,
                                  final Handler handler, final boolean isBind) {
        // 显示等待窗口
        ProgressUtil.show(activity, ResUtil.getLocalString("lt_android_wait_login_msg"),new DialogInterface.OnCancelListener() {
            // Empty cancel listener: cancelling the dialog does not stop the guest request.
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        user.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_GUEST_LOGIN);
        user.setArea(PhoneUtil.mArea);
        final String channelName = isBind ? ChannelUtil.getChannelName(user.getChannelType()) : null;
        boolean isReg = true;
        // A non-empty username logs an existing guest back in with an encrypted
        // "username|password|game" key. An empty one asks the server to create a new guest.
        if (!TextUtils.isEmpty(user.getUsername())) {
            isReg = false;
            String key = CookieUtil.encryptMsg(user.getUsername() + "|" + user.getUserpwd() + "|"
                    + user.getGame(), BaseConstantUtil.G_1);
            user.setKey(key);
        }
        // isFirst is an effectively final copy of isReg so that the worker thread can read whether
        // this call creates a guest.
        final boolean isFirst = isReg;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用http请求游客登录
                BaseBean rbean = HttpUtils.httpPostJson(BaseBean.class, user.getUrl(), user.toString());
                // If the localized data-format text is blank, a resource string read through the
                // activity is used instead.
                if (rbean == null) {
                    String errorStr = ResUtil.getLocalString("lt_android_data_format_msg");
                    loginFailNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION), PreCheck.isAnyBlank(errorStr) ? ResUtil
                            .getString(activity, "lt_data_format_msg") : errorStr, channelName, "guestLogin rbean==null", handler);
                } else {
                    // 判断是否返回成功
                    if (BaseConstantUtil.HTTP_RESULT_SUC.equals(rbean
                            .getStatus())) {
                        // 成功登录
                        Map<String, Object> map = JsonUtil.fromJson(rbean.getMessage());
                        // Success here accepts only HTTP_RESULT_SUC, not "1". The response updates
                        // sid, bind, timestamp, token and abTest on the caller's bean, which is
                        // marked fast with status "1".
                        user.setSid(StringUtil.getString(map.get("sid")));
                        user.setBind(StringUtil.getString(map.get("bind")));
                        user.setTimestamp(StringUtil.getString(map.get("timestamp")));
                        user.setToken(StringUtil.getString(map.get("token")));
                        user.setIsFast("1");
                        user.setStatus("1");
                        user.setAbTest(StringUtil.getString(map.get("abTest")));
                        boolean isNewUser = false;
                        // An empty username means a new guest: the generated username and password
                        // are copied in and saved, unless this is a channel bind.
                        if (TextUtils.isEmpty(user.getUsername())) {
                            isNewUser = true;
                            user.setUsername(StringUtil.getString(map.get("username")));
                            user.setUserpwd(StringUtil.getString(map.get("userpwd")));
                            // 渠道登录时不保存账号
                            if (!isBind) {
                                PritatixUserManagerLite.getInstance().saveGuestUser(activity, user);
                            }
                        }
                        Bundle bundle = getLoginUserInfo(user);
                        // isRegister is true for a newly created guest, or when the server flags
                        // isRegister as "1".
                        if (isNewUser || "1".equals(StringUtil.getString(map.get("isRegister")))) {
                            bundle.putBoolean("isRegister", true);
                        }
                        bundle.putString("priority", "0");
                        // A newly created guest whose area is "0" gets MSG_AREA_STINT with the
                        // response map instead of a success message; every other case posts
                        // success.
                        if (isFirst && PhoneUtil.mArea.equalsIgnoreCase("0")) {
                            loginAreaStint(handler, map);
                        } else {
                            loginSuccessNotify(bundle, channelName, handler);
                        }
                    } else {
                        String code = "";
                        // A 70024 response can still carry credentials for a newly created guest.
                        // These are saved (outside channel binds) before the area restriction
                        // message and the failure with code "70024" are sent.
                        if ("70024".equals(rbean.getStatus())) {
                            Map<String, Object> map = JsonUtil.fromJson(rbean.getMessage());
                            if (TextUtils.isEmpty(user.getUsername())) {
                                user.setUsername(StringUtil.getString(map.get("username")));
                                user.setUserpwd(StringUtil.getString(map.get("userpwd")));
                                // 渠道登录时不保存账号
                                if (!isBind) {
                                    PritatixUserManagerLite.getInstance().saveGuestUser(activity, user);
                                }
                            }
                            loginAreaStint(handler, map);
                            code = "70024";
                        }
                        // Uses the same message forms as doSdkLogin, with status "2" in the
                        // localized form; the prefix here is tested with isAnyBlank.
                        String statusStr = ResUtil.getLocalErrorcodeString(rbean.getStatus());
                        if (PreCheck.isAnyBlankOrNull(statusStr)) {
                            loginFailNotify(rbean.getType(), rbean.getMessage(), channelName, handler, code, rbean.toString());
                        } else {
                            String text = ResUtil.getLocalString("lt_android_login_login_text");
                            if (!PreCheck.isAnyBlank(text)) {
                                statusStr = text + "," + statusStr;
                            }
                            loginFailNotify("2", statusStr + "(" + rbean.getMessage() + ")", channelName, handler, code, rbean.toString());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 绑定第三方账户
     */
    public static void doSdkBindAccount(final Activity activity,
                                        UserBean user, final Handler handler) {
        // 显示等待窗口
        ProgressUtil.show(activity, ResUtil.getLocalString("lt_other_common_tips"), ResUtil.getLocalString("lt_android_wait_login_msg"), new DialogInterface.OnCancelListener() {
            // Empty cancel listener: cancelling the dialog does not stop the bind request.
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The cookie is built from username and channel id. Every outcome of the request is
        // reported through commonNotify with type "bind".
        user.setArea(PhoneUtil.mArea);
        user.setUrl(SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_BIND_THIRD);
        final String cookie = CookieUtil.encryptMobileCookie(user.getUsername(), user.getCid(), BaseConstantUtil.G_1);
        user.setCookie(cookie);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 调用http请求绑定第三方账户
                BaseBean rbean = HttpUtils.httpPostJson(BaseBean.class, user.getUrl(), user.toString());
                // A null response reports the parse-failure status with a fixed English message.
                if (rbean == null) {
                    commonNotify(String.valueOf(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION), "bind", "data parse fail", handler);
                    return;
                }
                // 判断是否返回成功
                if ("success".equals(rbean.getStatus())
                        || "1".equals(rbean.getStatus())) {
                    // 修改绑定状态
                    PritatixUserManagerLite.getInstance().updateBindStatus(
                            user.getChannelType());
                    // On success, the locally stored user's bind status for this channel type is
                    // updated before the localized success text is sent with the server's status.
                    String message = ResUtil.getLocalString("lt_android_bind_success_msg");

                    commonNotify(rbean.getStatus(), "bind", message, handler);
                } else {
                    // Status 70024 posts the area restriction message first and then a bind
                    // failure notice. Here loginAreaStint gets the response map without an added
                    // sid.
                    if ("70024".equals(rbean.getStatus())) {
                        Map<String, Object> map = JsonUtil.fromJson(rbean.getMessage());
                        loginAreaStint(handler, map);
                    }
                    // The localized form is "bindPrefix,text(serverMessage)", and in every case
                    // the server's own status is passed on.
                    String statusStr = ResUtil.getLocalErrorcodeString(rbean.getStatus());
                    if (PreCheck.isAnyBlankOrNull(statusStr)) {
                        commonNotify(rbean.getStatus(), "bind", rbean.getMessage(), handler);
                    } else {
                        String text = ResUtil.getLocalString("lt_login_common_bind");
                        if (!PreCheck.isAnyBlankOrNull(text))
                            statusStr = text + "," + statusStr;
                        statusStr = statusStr + "(" + rbean.getMessage() + ")";
                        commonNotify(rbean.getStatus(), "bind", statusStr, handler);
                    }
                }
            }
        }).start();
    }

    /**
     * Generic result message for operations other than login, sent as MSG_NOTIFY with status, type
     * and message in the bundle; handler must be non-null.
     */
    public static void commonNotify(String status, String type, String message, Handler handler) {
        // 发送handler
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("type", type);
        bundle.putString("message", message);
        msg.what = BaseConstantUtil.MSG_NOTIFY;// 通用回调
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    //登录失败
    public static void channelCheckFailNotify(String channelName, String message, Handler handler) {
        // 发送handler
        Message msg = handler.obtainMessage();
        // Fails a channel bind check through MSG_LOGIN_FAIL with only memo in the bundle and the
        // channel name in obj, so status, code and addMessage are absent.
        Bundle bundle = new Bundle();
        bundle.putString("memo", message);
        msg.obj = channelName;
        msg.what = BaseConstantUtil.MSG_LOGIN_FAIL;// 登录失败
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 检测渠道账号是否绑定了账号
     *
     * @param user     HTTP 请求所需的参数
     * @param handler  输出结果
     */
    public static void checkChannelBindStatus(final Activity activity,
                                              final UserBean user, final Handler handler) {
        // The channel id is encrypted into the cookie. The URL is built locally rather than stored
        // on the bean, so user.getUrl() is left unchanged.
        user.setCookie(CookieUtil.encryptMsg(user.getCid(), BaseConstantUtil.G_1));
        final String httpUrl = SdkConfigManager.getInstanse().getLoginUrl()
                + PRITATIX_CHECK_CHANNEL_BIND;
        final String channelName = ChannelUtil.getChannelName(user.getChannelType());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception on the worker thread is caught and printed; in that case no
                // message reaches the handler.
                try {
                    BaseBean checkBean = HttpUtils.httpPostJson(BaseBean.class,
                            httpUrl, user.toString());
                    if (checkBean == null) {
                        channelCheckFailNotify(
                                channelName,
                                ResUtil.getLocalString("lt_android_network_abnormal_msg"),
                                handler);
                        return;
                    }
                    // A blank status is reported separately, with ":status is empty" appended to
                    // the network text.
                    if (PreCheck.isAnyBlank(checkBean.getStatus())) {
                        channelCheckFailNotify(
                                channelName,
                                ResUtil.getLocalString("lt_android_network_abnormal_msg")
                                        + ":status is empty", handler);
                        return;
                    }
                    // For status "1", the message is parsed by Gson into a Map. A bindStatus equal
                    // to the string "1" sends ACTION_SWITCH; any other value sends ACTION_BIND
                    // with the channel id and type. Gson reads JSON numbers as Double, so a
                    // numeric 1 takes the bind path.
                    if ("1".equals(checkBean.getStatus())) {
                        Gson gson = new Gson();
                        Map map = gson.fromJson(checkBean.getMessage(), Map.class);
                        if (map != null) {
                            Bundle bundle = new Bundle();
                            if ("1".equals(map.get("bindStatus"))) {
                                bundle.putString("action", ChannelConstant.ACTION_SWITCH);
                            } else {
                                bundle.putString("action", ChannelConstant.ACTION_BIND);
                                bundle.putString("cid", user.getCid());
                                bundle.putInt("channelType",
                                        user.getChannelType());
                            }
                            Message message = handler.obtainMessage();
                            message.what = BaseConstantUtil.MSG_ACTION;
                            message.obj = channelName;
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            // A message that parses to null ends as the generic network-abnormal
                            // failure.
                            channelCheckFailNotify(
                                    channelName,
                                    ResUtil.getLocalString("lt_android_network_abnormal_msg"),
                                    handler);
                        }
                    } else {
                        // Any status other than "1" also ends as the network-abnormal failure,
                        // without the server's message.
                        channelCheckFailNotify(
                                channelName,
                                ResUtil.getLocalString("lt_android_network_abnormal_msg"),
                                handler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 检测是否存在用户名
     *
     * @param username 用户名
     * @param callable call(null) 检测失败，call(map) 返回查询结果
     */
    public static void checkAccountExist(String username,
                                         final Callable<Map> callable) {
        // The username is encrypted into a cookie, and both are sent as
        // "username=<name>&cookie=<encrypted>".
        final String cookie = CookieUtil.encryptMsg(username, BaseConstantUtil.G_1);
        final String httpUrl = SdkConfigManager.getInstanse().getLoginUrl()
                + PRITATIX_CHECK_EXIST;
        final String values = String.format("username=%s&cookie=%s", username, cookie);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, httpUrl, values);
                // The callable runs on the worker thread. It receives the parsed message map only
                // for status "1", and null when there is no response or any other status.
                if (baseBean == null) {
                    if (callable != null)
                        callable.call(null);
                    return;
                }
                if ("1".equals(baseBean.getStatus())) {
                    Gson gson = new Gson();
                    Map map = gson.fromJson(baseBean.getMessage(), Map.class);
                    if (callable != null)
                        callable.call(map);
                } else {
                    if (callable != null)
                        callable.call(null);
                }
            }
        }).start();
    }

    /**
     * 邮箱注册
     */
    public static void emailRegister(final UserBean userBean, final Callable<Map> callable) {
        CookieUtil.encryptMsg(userBean.getUsername(), BaseConstantUtil.G_1);
        final String httpUrl = SdkConfigManager.getInstanse().getLoginUrl() + PRITATIX_EMAIL_REGISTER;
        // The whole bean becomes HTTP parameters through ObjectUtil. The callable gets null when
        // no response arrives, and otherwise a map holding only the server's status, failure
        // statuses included.
        String values = ObjectUtil.obj2HttpParams(userBean);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean result = HttpUtils.httpPostJson(BaseBean.class, httpUrl, values);
                if (result == null) {
                    if (callable != null)
                        callable.call(null);
                    return;
                }
                // The caller judges the outcome from the status value alone; the server message is
                // not passed on.
                Map map = new HashMap();
                map.put("status", result.getStatus());
                if (callable != null)
                    callable.call(map);
            }
        }).start();
    }

    /**
     * 游客升级为正式用户
     */
    public static void upgradeAccount(final Activity activity, final UserBean user,
                                      final Handler handler) {
        // The upgrade authenticates with an encrypted "username|sid|game" cookie, so the bean must
        // already carry the guest's sid and the chosen username.
        user.setCookie(CookieUtil.encryptMsg(user.getUsername() + "|" + user.getSid() + "|"
                + user.getGame(), BaseConstantUtil.G_1));
        final String httpUrl = SdkConfigManager.getInstanse().getLoginUrl()
                + PRITATIX_GUEST_ACCOUNT_UPGRADE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, httpUrl, user.toString());
                // With no response, the upgrade-specific failure text is reported with status "2".
                if (baseBean == null) {
                    loginFailNotify("2", ResUtil.getLocalString("lt_android_guest_upgrade_fail_msg"), null, "upgradeAccount baseBean == null", handler);
                } else {
                    if ("1".equals(baseBean.getStatus())) {
                        Gson gson = new Gson();
                        Map map = gson.fromJson(baseBean.getMessage(), Map.class);
                        if (map != null) {
                            // The success bundle starts from the bean, then takes timestamp from
                            // the response, token from its "cookie" field and an extra "userpwd"
                            // entry from its "token" field. String.valueOf turns a missing
                            // priority into "null".
                            Bundle bundle = getLoginUserInfo(user);
                            bundle.putString("timestamp", (String) map.get("timestamp"));
                            bundle.putString("token", (String) map.get("cookie"));// 向下兼容
                            bundle.putString("userpwd", (String) map.get("token"));
                            bundle.putString("priority", String.valueOf(map.get("priority")));
                            loginSuccessNotify(bundle, null, handler);
                            // The account is saved only after the success message has been posted.
                            PritatixUserManagerLite.getInstance().savePritatixUser(activity, user);
                        } else {
                            loginFailNotify("2", ResUtil.getLocalString("lt_android_network_abnormal_msg"), null, baseBean.toString(), handler);
                        }
                    } else {
                        // Any status other than "1" passes the server message through as the memo.
                        loginFailNotify("2", baseBean.getMessage(), null, baseBean.toString(), handler);
                    }
                }
            }
        }).start();
    }

    /**
     * 游客激活游戏
     */
    public static void activateGame(final Activity activity, final UserBean user,
                                    final Handler handler) {
        // Activation encrypts only "username|game" into the cookie; the sid comes back in the
        // response.
        user.setCookie(CookieUtil.encryptMsg(user.getUsername() + "|"
                + user.getGame(), BaseConstantUtil.G_1));
        final String httpUrl = SdkConfigManager.getInstanse().getLoginUrl()
                + PRITATIX_ACTIVATE_GAME;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, httpUrl, user.toString());
                if (baseBean == null) {
                    loginFailNotify("2", ResUtil.getLocalString("lt_android_activate_game_fail_msg"), null, "activateGame baseBean==null", handler);
                } else {
                    if ("1".equals(baseBean.getStatus())) {
                        Gson gson = new Gson();
                        Map map = gson.fromJson(baseBean.getMessage(), Map.class);
                        if (map != null) {
                            // The response's sid, timestamp, token and priority replace the bean
                            // values in the bundle, which is always flagged isRegister. The bean's
                            // sid is then updated from the bundle before the account is saved.
                            Bundle bundle = getLoginUserInfo(user);
                            bundle.putString("sid", (String) map.get("sid"));
                            bundle.putString("timestamp", (String) map.get("timestamp"));
                            bundle.putString("token", (String) map.get("token"));
                            bundle.putString("priority", String.valueOf(map.get("priority")));
                            bundle.putBoolean("isRegister", true);
                            loginSuccessNotify(bundle, null, handler);
                            user.setSid(bundle.getString("sid"));
                            PritatixUserManagerLite.getInstance().savePritatixUser(activity, user);
                        } else {
                            loginFailNotify("2", ResUtil.getLocalString("lt_android_network_abnormal_msg"), null, baseBean.toString(), handler);
                        }
                    } else {
                        loginFailNotify("2", baseBean.getMessage(), null, baseBean.toString(), handler);
                    }

                }
            }
        }).start();
    }

    /**
     * 发送邮件
     *
     * @param type     参数说明：<br>
     *                 EMAIL_ACTIVATE : 重新发送激活邮件 <br>
     *                 EMAIL_FINDPWD : 发送重置密码邮件 <br>
     * @param callable call(null)发送失败, 否则 call({"status":返回状态})
     */
    public static void sendEmail(Activity activity, String username, int type, final Callable<Map> callable) {
        // Only the username, its encrypted cookie and the device language go into the request;
        // type picks the endpoint.
        UserBean user = new UserBean();
        user.setUsername(username);
        String cookie = CookieUtil.encryptMsg(username, BaseConstantUtil.G_1);
        user.setCookie(cookie);
        user.setLang(PhoneUtil.getLanguage(activity));
        String tempUrl;
        switch (type) {
            case EMAIL_ACTIVATE:
                tempUrl = PRITATIX_SEND_ACTIVATE_EMAIL;
                break;
            case EMAIL_FINDPWD:
                tempUrl = PRITATIX_SEND_FINDPWD_EMAIL;
                break;
            // An unknown type returns at once without a request, and the callable is never called.
            default:
                return;
        }
        final String httpUrl = SdkConfigManager.getInstanse().getLoginUrl() + tempUrl;
        final String values = ObjectUtil.obj2HttpParams(user);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, httpUrl, values);
                // As in emailRegister, the callable gets null when there is no response, and
                // otherwise only the status, on the worker thread.
                if (baseBean == null) {
                    if (callable != null)
                        callable.call(null);
                    return;
                }
                Map map = new HashMap();
                map.put("status", baseBean.getStatus());
                if (callable != null)
                    callable.call(map);
            }
        }).start();
    }

    /**
     * Adds updateTime, version and an MD5 sign of the time string plus a fixed suffix to the
     * caller's own map. It then posts the map as JSON in a single params field to the log server.
     */
    public static void reportPrivacyPolicyPermission(Map<String, String> map) {
        // The sign is computed from this exact time string, so updateTime and the sign must come
        // from the same value.
        String date = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        map.put("updateTime", date);
        map.put("version", "1.0");
        String sign = MD5Util.getMD5(date + "lt_report_log");
        map.put("sign", sign);
        final String values = String.format("params=%s", ObjectUtil.toJson(map));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The log URL is read on the worker thread. The outcome is only logged, and
                // success means status "success".
                String url = SdkConfigManager.getInstanse().getLogUrl();
                String httpUrl = url + "/api/log_report!gdprAgreeLog.action";
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, httpUrl, values);
                if (baseBean == null || !"success".equals(baseBean.getStatus())) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");
                }
            }
        }).start();
    }

    /**
     * 查询充值结果
     */
    public static void getPayOrderStatus(Map<String, String> params, final Callable<String> callable) {
        // The sign is the MD5 of gameOrder, game and a constant joined in that order, and it is
        // added to the caller's params map. A missing key is joined as the text "null".
        String md5Str = params.get("gameOrder") + params.get("game") + BaseConstantUtil.G_1;
        params.put("sign", MD5Util.getMD5(md5Str));
        final String values = ObjectUtil.map2HttpParams(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = SdkConfigManager.getInstanse().getPayUrl();
                String httpUrl = url + PRITATIX_GET_ORDER_STATUS;
                BaseBean baseBean = HttpUtils.httpPostJson(BaseBean.class, httpUrl, values);
                // The callable always gets one JSON string: status "2" by default, "-1" when the
                // server answers "error", or status "1" with the decrypted sign.
                String json = "{\"status\":\"2\"}";
                if (baseBean == null || !"1".equals(baseBean.getStatus())) {
                    if (baseBean != null && "error".equals(baseBean.getStatus())) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + baseBean.getMessage());
                        json = "{\"status\":\"-1\"}";
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：" + (baseBean != null ? baseBean.getMessage() : null));
                    }
                } else {
                    // For status "1", the message is decrypted with the same constant used in the
                    // request sign; an empty result keeps the default "2".
                    String sign = DesUtil.decrypt(baseBean.getMessage(), BaseConstantUtil.G_1);
                    if (!TextUtils.isEmpty(sign)) {
                        json = String.format("{\"status\":\"1\",\"sign\":\"%s\"}", sign);
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "充值结果查询失败：签名解密失败");
                    }
                }
                // The callable runs on the worker thread.
                if (callable != null)
                    callable.call(json);
            }
        }).start();
    }

}
