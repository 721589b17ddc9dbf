/*
 * Connects Twitter sign-in to the shared channel base class. init reads the verify endpoint from
 * config, falling back to a built-in path, then initializes Twitter and creates the auth client.
 * doSdkLogin starts Twitter authorization, and the result arrives only after onActivityResult
 * forwards the matching activity result. On success it builds a UserBean and then takes one of two
 * paths: a check-bind message to the base handler when mAction is BIND_ACTION, or a server verify
 * call with the token and secret otherwise. doSdkSwitchAccount and doSdkBindAccount set mAction
 * before delegating to doSdkLogin.
 */
package com.pritatix.sdk.channel.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelConstant;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.ResUtil;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Map;

/**
 * @类描述: Twitter
 */

public class TwitterSdkUser extends ChannelSdkBase {
    /**
     * Created in init. If doSdkLogin runs before init, authorize throws on the null client and the
     * catch block reports it as an auth failure.
     */
    private TwitterAuthClient mAuthClient;
    /**
     * Key looked up in SdkConfigManager's URL API table; a non-null value found there replaces
     * mLoginVerifyUrl.
     */
    private static final String LOGIN_VERIFY_API = "twitterLoginVerify";         // 第三方登陆
    /**
     * Static, so setLoginType changes the value every instance reports through isFastLogin; it
     * starts as true.
     */
    private static boolean isFast = true;

    public TwitterSdkUser(Activity activity, String channelName) {
        super(activity, channelName);

    }

    @Override
    public void init(final Callable<Boolean> callback) {
        mResponseType = RESPONSE_TYPE_NEW;
        mChannelType = ChannelUtil.CHANNEL_TWITTER;
        // A configured URL takes priority; if the config has no entry or an empty one, the
        // hardcoded path below is used.
        if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null) {
            mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API);
        }

        if (TextUtils.isEmpty(mLoginVerifyUrl)) {
            mLoginVerifyUrl = "/login/phoneLoginVerify/twitterVerifySession.do";
        }

        // Twitter is initialized before the TwitterAuthClient is constructed, because the client
        // depends on the initialized Twitter core.
        Twitter.initialize(mActivity);
        mAuthClient = new TwitterAuthClient();


    }

    @Override
    public void doSdkLogin(IPritaTixCallback callback) {
        // A null callback keeps whatever callback was stored earlier, so results go to that
        // earlier caller.
        if (callback != null) {
            mIPritaTixCallback = callback;
        }

            try {
                // authorize launches the Twitter auth flow; success or failure is delivered only
                // after onActivityResult hands the result back to mAuthClient.
                mAuthClient.authorize(mActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // Token and secret are both sent on the verify path, but the UserBean
                        // keeps only the token.
                        final String authToken = result.data.getAuthToken().token;
                        final String authTokenSecret = result.data.getAuthToken().secret;
                        String uid = String.valueOf(result.data.getUserId());
                        mLoginUser = new UserBean();
                        mLoginUser.setCid(uid);
                        mLoginUser.setToken(authToken);
                        mLoginUser.setChannelType(mChannelType);
                        mLoginUser.setNickName(result.data.getUserName());

                        // action 1: bind the account instead of logging in
                        if (mAction == BIND_ACTION) {
                            Message message = obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("action", ChannelConstant.ACTION_CHECKBIND);
                            bundle.putString("cid", uid);
                            bundle.putInt("channelType", mChannelType);
                            message.what = BaseConstantUtil.MSG_ACTION;
                            message.setData(bundle);
                            message.sendToTarget();
                        } else {
                            // The base verify params get the Twitter token, secret and
                            // PhoneUtil.mArea added, are formatted by loginFormat and posted by
                            // loginVerify. The callback maps the server response into a Bundle.
                            Map<String, Object> params = getVerifyParams();
                            params.put("token", authToken);
                            params.put("secret", authTokenSecret);
                            params.put("area", PhoneUtil.mArea);
                            loginVerify(loginFormat(params), new IChannelLoginData() {
                                @Override
                                public Bundle onLoginVerify(Map<String, String> data) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("username", data.get("username"));
                                    // A non-empty cookie is copied into the response map under
                                    // "token". The bundle built here does not carry it; only
                                    // holders of the same map see the change.
                                    if (!TextUtils.isEmpty(data.get("cookie"))) {
                                        data.put("token", data.get("cookie"));
                                    }
                                    bundle.putString("sid", data.get("sid"));
                                    bundle.putString("bind", data.get("bind"));
                                    bundle.putInt("channelType", mChannelType);
                                    return bundle;
                                }
                            });
                        }

                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // Twitter failures and exceptions thrown while starting authorize report
                        // the same localized message with STATUS_LOGIN_AUTH_FAIL.
                        String msg = ResUtil.getLocalString("lt_android_login_auth_fail_msg");
                        loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_FAIL, msg, msg);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                String msg = ResUtil.getLocalString("lt_android_login_auth_fail_msg");
                loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_FAIL, msg, msg);
            }
    }

    @Override
    public void doChannelPay(Bundle orderInfo) {

    }

    @Override
    public void doSdkPay(String orderParams, IPritaTixCallback payCallback) {
        if (payCallback != null) {
            mIPritaTixCallback = payCallback;
        }

        // Order params pass through getPayForeignParams and then payFormat before reaching
        // generateOrder. The callback returns an empty Bundle, so no response fields are handed
        // back.
        generateOrder(payFormat(getPayForeignParams(orderParams)), new ChannelSdkBase.IChannelPayData() {

            @Override
            public Bundle onGenerateOrder(Map<String, String> data) {
                Bundle bundle = new Bundle();
                return bundle;
            }
        });

    }

    @Override
    public void doSdkLogout(IPritaTixCallback logoutCallback) {
        if (logoutCallback != null) {
            mIPritaTixCallback = logoutCallback;
        }
        // Only the cached user is cleared. The Twitter session is not touched and no callback is
        // invoked here.
        mLoginUser = null;
    }

    @Override
    public void doSdkQuit(IPritaTixCallback quitCallback) {
        if (quitCallback != null) {
            mIPritaTixCallback = quitCallback;
        }

        // Quit is finished by the base handler when it processes MSG_QUIT.
        mChannelSdkBaseHandler.sendEmptyMessage(BaseConstantUtil.MSG_QUIT);

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    public void onResume(IPritaTixCallback loginCallback) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void doSdkSwitchAccount(final IPritaTixCallback loginCallback) {
        // Resetting to LOGIN_ACTION stops an earlier bind request from turning this login into a
        // bind check.
        mAction = LOGIN_ACTION;
        doSdkLogin(loginCallback);
    }

    @Override
    public void doSdkBindAccount(final IPritaTixCallback loginCallback) {
        // In this class only doSdkSwitchAccount sets mAction back to LOGIN_ACTION, so later
        // doSdkLogin calls also take the bind path until then.
        mAction = BIND_ACTION;
        doSdkLogin(loginCallback);
    }


    @Override
    public boolean isFastLogin() {
        return isFast;
    }

    public static void setLoginType(boolean isFastLogin) {
        isFast = isFastLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the auth client's request code are forwarded, and other results
        // are ignored here. The authorize callbacks depend on this forwarding.
        if (mAuthClient != null && requestCode == mAuthClient.getRequestCode()) {
            mAuthClient.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void initSuccessCallback() {
        super.initSuccessCallback();
    }

}
