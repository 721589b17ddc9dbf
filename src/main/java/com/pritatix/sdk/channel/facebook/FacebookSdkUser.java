/*
 * Provides Facebook login for the channel base class. init registers a LoginManager callback that
 * turns a successful login into a UserBean. Based on mAction, it then either posts a check-bind
 * message or sends the token for server verification. doSdkLogin only starts the Facebook login;
 * the result arrives once onActivityResult passes it to the CallbackManager made in init, so init
 * must run first. Switch and bind log out any current profile, set mAction, then log in again.
 * isFast is static and shared by every instance.
 */
package com.pritatix.sdk.channel.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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

import java.util.Arrays;
import java.util.Map;

public class FacebookSdkUser extends ChannelSdkBase {

	/**
	 * Created in init; until then onActivityResult drops results because it checks this for null.
	 */
	private CallbackManager mCallbackManager;
	// 区分是否是快速登录
	private static boolean isFast = true;
	/**
	 * Key looked up among the configured URL APIs to find the verify endpoint.
	 */
	private static final String LOGIN_VERIFY_API = "facebookLoginVerify";

	public FacebookSdkUser(Activity activity, String channelName) {
		super(activity, channelName);
	}

	@Override
	public void init(Callable<Boolean> callback) {
		mResponseType = RESPONSE_TYPE_NEW;
		mChannelType = ChannelUtil.CHANNEL_FACEBOOK;

		mCallbackManager = CallbackManager.Factory.create();

		// A configured URL wins; the fixed path below is used only when the config has none or it
		// is empty.
		if (null != SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API)) {
			mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(
					LOGIN_VERIFY_API);
		}

		if (TextUtils.isEmpty(mLoginVerifyUrl)) {
			mLoginVerifyUrl = "/login/phoneLoginVerify/facebookVerifySession.do";
		}

		LoginManager.getInstance().registerCallback(mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// 获取accessToken
						final AccessToken accessToken = loginResult
								.getAccessToken();
						// accessToken.getUserId()用户id
						final String token = accessToken.getToken();
						final String cid = accessToken.getUserId();

						// Stays empty when Facebook has no current Profile.
						String thirdImageUrl = "";

						// Profile是Facebook账户的基本信息，在登录成功之后再获取，注意,如果要获取email等比较隐秘的信息，
						// 需要在LoginManager.getInstance().logInWithReadPermissions()方法的permissions中进行权限配置
						if (Profile.getCurrentProfile() != null) {
							// 获取图像
							thirdImageUrl = Profile.getCurrentProfile()
									.getProfilePictureUri(200, 200).toString();
						}

						// Each success replaces any earlier user, so a failed later verification
						// still leaves this new user in place.
						mLoginUser = new UserBean();
						mLoginUser.setCid(cid);
						mLoginUser.setToken(token);
						mLoginUser.setChannelType(mChannelType);
						mLoginUser.setThirdImageUrl(thirdImageUrl);

						// Bind mode skips token verification and only posts a message carrying the
						// checkBind action, the cid and the channel type.
						if (mAction == BIND_ACTION) { // 绑定
							Message message = obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("action",
									ChannelConstant.ACTION_CHECKBIND);
							bundle.putString("cid", cid);
							bundle.putInt("channelType",
									mChannelType);
							message.what = BaseConstantUtil.MSG_ACTION;
							message.setData(bundle);
							message.sendToTarget();
						} else { // 登陆
							// 校验token
							Map<String, Object> map = getVerifyParams();
							// Adds token and area to the base verify parameters before they are
							// formatted into the request string.
							map.put("token", token);
							map.put("area", PhoneUtil.mArea);

							// sid拼接
							String params = loginFormat(map);

							loginVerify(params, new IChannelLoginData() {
								@Override
								public Bundle onLoginVerify(
										Map<String, String> map) {
									// 填充返回数据
									Bundle data = new Bundle();
									data.putString("username",
											map.get("username"));

									if (!TextUtils.isEmpty(map
											.get("cookie"))) {
										map.put("token",
												map.get("cookie"));
									}
									data.putString("sid",
											map.get("sid"));
									data.putString("bind",
											map.get("bind"));
									data.putInt("channelType",
											mChannelType);
									return data;
								}
							});

						}
					}

					@Override
					public void onCancel() {
						String msg = ResUtil
								.getLocalString("lt_login_common_user_login_cancel");
						// The same localized text is passed as both message arguments; onError
						// below does the same with the auth-fail status.
						loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_CANCEL, msg, msg);
					}

					@Override
					public void onError(FacebookException exception) {
						String msg = ResUtil
								.getLocalString("lt_android_login_auth_fail_msg");
						loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_FAIL, msg,
								msg);
					}
				});

		// 每次退出登录，之后的登录都会是新账号登录,
		if (Profile.getCurrentProfile() != null) {
			LoginManager.getInstance().logOut();
		}
	}

	@Override
	public void doSdkLogin(IPritaTixCallback callBack) {
		// A null callback keeps the one stored earlier, so repeat calls without a callback still
		// report to the last caller.
		if (callBack != null) {
			mIPritaTixCallback = callBack;
		}

		// Asks only for public_profile, so fields such as email are not granted.
		LoginManager.getInstance().logInWithReadPermissions(mActivity,
				Arrays.asList("public_profile"));
	}

	@Override
	public void doSdkPay(String payData, IPritaTixCallback callBack) {
		if (callBack != null) {
			mIPritaTixCallback = callBack;
		}

		// 组装支付参数
		String params = payFormat(getPayForeignParams(payData));

		// Facebook adds nothing to the order, so the callback returns an empty Bundle.
		generateOrder(params, new IChannelPayData() {

			@Override
			public Bundle onGenerateOrder(Map<String, String> map) {
				return new Bundle();
			}
		});
	}

	@Override
	public void doSdkLogout(IPritaTixCallback callBack) {
		if (callBack != null) {
			mIPritaTixCallback = callBack;
		}
		LoginManager.getInstance().logOut();
		// After logout getLoginUser returns null until the next successful login.
		this.mLoginUser = null;
	}

	@Override
	public void doSdkQuit(IPritaTixCallback callBack) {
		if (callBack != null) {
			mIPritaTixCallback = callBack;
		}
		// Quitting goes through the base handler; if there is no handler, nothing happens and the
		// callback is not called here.
		if (mChannelSdkBaseHandler != null) {
			mChannelSdkBaseHandler.sendEmptyMessage(BaseConstantUtil.MSG_QUIT);
		}
	}

	@Override
	public void doSdkSwitchAccount(final IPritaTixCallback callBack) {
		// mAction must be set before doSdkLogin, because the login success callback reads it to
		// choose between bind and login.
		if (Profile.getCurrentProfile() != null) {
			doSdkLogout(callBack);
		}
		mAction = LOGIN_ACTION;
		doSdkLogin(callBack);
	}

	@Override
	public void doSdkBindAccount(final IPritaTixCallback callBack) {
		if (Profile.getCurrentProfile() != null) {
			doSdkLogout(callBack);
		}
		mAction = BIND_ACTION;
		doSdkLogin(callBack);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
	}

	public void onResume(IPritaTixCallback callBack) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void doChannelPay(Bundle bundle) {
	}

	@Override
	public UserBean getLoginUser() {
		// Refreshes nickname and avatar from the current Profile; any exception is printed and the
		// stored user is still returned.
		try {
			Profile profile = Profile.getCurrentProfile();

			if (profile != null && mLoginUser != null) {
				mLoginUser.setNickName(profile.getName());
				mLoginUser.setThirdImageUrl(profile.getProfilePictureUri(200,
						200).toString());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return mLoginUser;
	}

	/**
	 * 该方法用于判断是快速登录还是三方登录
	 *
	 * @return boolean
	 */
	@Override
	public boolean isFastLogin() {
		// Reads the static flag, so a setLoginType call on any instance changes the result for all
		// of them.
		return isFast;
	}

	public static void setLoginType(boolean isFastLogin) {
		isFast = isFastLogin;
	}

	@Override
	public void initSuccessCallback() {
		super.initSuccessCallback();
	}

	public void finish() {

	}
}
