/*
 * Shared base for channel login and payment adapters. Subclasses implement the abstract login,
 * logout, quit and pay entry points. This class posts login verification and order creation to the
 * server on background threads and turns the outcomes into Messages for mChannelSdkBaseHandler, or
 * for the static mPritatixHandler in fast-login mode. The handler runs on its looper thread,
 * builds JSON beans and delivers them to IPritaTixCallback and CallBackService. A paid order is
 * stored encrypted in a per-channel file until its server notify gets a final answer, so it can be
 * re-pushed later. The static isPaying and mLastPayTime flags block repeated payment requests
 * across instances.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChargeLogReportUtils;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SignUtil;
import com.pritatix.sdk.util.StringUtil;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ChannelSdkBase {

	/**
	 * Values of mAction. doSdkBindAccount and doSdkSwitchAccount set one of them before calling
	 * doSdkLogin, so the subclass login can tell a bind from a plain login.
	 */
	public static final int LOGIN_ACTION = 0;
	public static final int BIND_ACTION = 1;

	/**
	 * Selects how server replies are read. With RESPONSE_TYPE_OLD, a login counts as successful
	 * only when type is "1", and order failures use the numeric type as their code. With the new
	 * type, errors are translated through local error-code strings.
	 */
	public static final int RESPONSE_TYPE_OLD = 0;
	public static final int RESPONSE_TYPE_NEW = 1;
	
	/**
	 * The payChannel argument of generateOrder. OLD runs PayThread, possibly after a re-push. The
	 * other two run SeaPayThread, and GOOGLE_PLAY also switches mPayTimeout to mGooglePayTimeout.
	 */
	public static final int PAY_CHANNEL_OLD = 0;
	public static final int PAY_CHANNEL_GOOGLE_PLAY = 1;
	public static final int PAY_CHANNEL_ONE_STORE = 2;
	
	protected Activity mActivity;
	protected String mChannelName;
	protected String mChannelNo;
	protected String mGame;
	protected String mGameName;
	protected int mChannelType;
	protected String mPayProxy;

	/**
	 * Current order state. getPayForeignParams and the order threads write it, payNotify2Server
	 * saves it into the re-push file and restores it from there, and the pay-success handler case
	 * reads it to build the result JSON.
	 */
	protected String mPritatixNo;
	protected String mAmount;
	protected String mProductId;
	protected String mGameOrder;
	public Callable<Object> mGlobalCallback;
	protected String mCurrency;

	/**
	 * Built once in the constructor from the channel number and the game.
	 */
	protected String mOrderSaveFileName;
	protected String mLoginVerifyUrl;
	protected String mPayOrderUrl;
	protected String mPayNotifyUrl;

	/**
	 * Window in milliseconds within which a second pay request is rejected while isPaying is set.
	 * mGooglePayTimeout is replaced from config in the constructor.
	 */
	protected int mPayTimeout = 20 * 1000;
	protected int mGooglePayTimeout = 20 * 1000;
	/**
	 * Static and volatile, so the repeat-click guard is shared by every instance and every thread.
	 */
	private static volatile long mLastPayTime = 0;

	/**
	 * Set by isRepeatClick when a payment starts. It is cleared by the handler on order failure,
	 * pay success or pay failure, or through setIsPaying.
	 */
	protected static volatile boolean isPaying = false;
	protected UserBean mLoginUser;
	/**
	 * Static target used instead of the instance handler when isFastLogin() is true. It is set for
	 * all instances through setPritatixHandler.
	 */
	private static Handler mPritatixHandler;

	protected int mAction = LOGIN_ACTION;
	
	/**
	 * Any value other than PAY_NOTIFY_TYPE_SERVER makes generateOrder first try to re-push a saved
	 * order. PAY_NOTIFY_TYPE_CLIENT_EXTEND additionally enables the balance query when nothing is
	 * saved.
	 */
	protected int mPayNotifyType = ChannelConstant.PAY_NOTIFY_TYPE_SERVER;
	/**
	 * Number of notify attempts that generateOrder passes to payNotify2Server.
	 */
	private int mRePushTimes = 3;
	protected int mResponseType = RESPONSE_TYPE_OLD;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs this object. Construction must therefore happen on a looper thread, and every
	 * case below runs there. The outer try keeps one malformed message from breaking the loop.
	 */
	protected Handler mChannelSdkBaseHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case BaseConstantUtil.MSG_LOGIN_SUCCESS:
					try {
						ProgressUtil.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The bundle comes from handlerLoginResult or from a subclass via
					// loginSuccessNotify. userId is used as both user id and sid. A non-empty
					// channelNo from the server replaces mChannelNo for this message and for all
					// later ones.
					Bundle loginDataBundle = msg.getData();
					if (mLoginUser == null) {
						mLoginUser = new UserBean();
					}
					String loginUserId = loginDataBundle.getString("userId");
					mLoginUser.setUserId(loginUserId);
					mLoginUser.setSid(loginUserId);
					mLoginUser.setToken(loginDataBundle.getString("token"));
					mLoginUser.setGame(mGame);
					String loginChannelNo = loginDataBundle.getString("channelNo");
					if (!TextUtils.isEmpty(loginChannelNo)) {
						mChannelNo = loginChannelNo;
					}
					mLoginUser.setChannelNo(mChannelNo);
					mLoginUser.setShowProtocol(loginDataBundle.getString("showProtocol"));
					// This subclass hook runs after mLoginUser is filled but before the callback
					// JSON is built. That lets it set values, such as the third-party image URL,
					// that are copied into the bean below.
					onLoginSuccess(loginDataBundle);
					LoginBackBean loginBackBean = new LoginBackBean();
					String adult = loginDataBundle.getString("adult");
					// One value feeds both adult and auth in the callback. When it is absent,
					// neither field is set.
					if (!TextUtils.isEmpty(adult)) {
						mLoginUser.setAdult(adult);
						loginBackBean.setAdult(adult);
						loginBackBean.setAuth(adult);
					}
					String age = loginDataBundle.getString("age");
					if (!TextUtils.isEmpty(age)) {
						loginBackBean.setAge(age);
					}
					loginBackBean.setToken(loginDataBundle.getString("token"));
					loginBackBean.setGame(mGame);
					loginBackBean.setChannelNo(mChannelNo);
					loginBackBean.setUserId(loginDataBundle.getString("userId"));
					loginBackBean.setStatus(loginDataBundle.getString("status"));
					loginBackBean.setType(loginDataBundle.getString("type", ""));
					loginBackBean.setMemo(ResUtil.getLocalString("lt_android_login_success_msg"));
					loginBackBean.setThirdImageUrl(mLoginUser.getThirdImageUrl());
					loginBackBean.setAbTest(loginDataBundle.getString("abTest", ""));
					String loginJson = loginBackBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, loginJson);
					// Status "9" takes a shortcut: the filtered JSON goes only to
					// mIPritaTixCallback. It skips CallBackService and the app-info report that
					// finalAfterLoginSuccess would do.
					if ("9".equals(loginDataBundle.getString("status"))) {
						if (mIPritaTixCallback != null) {
							mIPritaTixCallback.loginCallBack(
									CommonFilter.getInstanse().loginCallBackFilter(loginJson));
						}
						break;
					}
					showUserLicenseAndDoAfterLogin(mLoginUser, loginJson);
					break;
				case BaseConstantUtil.MSG_LOGIN_FAIL:
					try {
						ProgressUtil.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bundle loginFailBundle = msg.getData();
					onLoginFail(loginFailBundle);
					// The fallback status is "2". memo and addMessage fall back to a fixed failure
					// text when their keys are missing or hold null.
					String status = loginFailBundle.getString("status", "2");
					String memo = loginFailBundle.getString("memo", "登录失败");
					String addMessage = loginFailBundle.getString("addMessage", "登录失败");
					LoginBackBean loginFailBackBean = new LoginBackBean();
					loginFailBackBean.setStatus(status);
					loginFailBackBean.setMemo(memo);
					String loginFailJson = loginFailBackBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, loginFailJson);
					if (!TextUtils.isEmpty(memo)) {
						Toast.makeText(mActivity, memo, Toast.LENGTH_LONG).show();
					}
					if (mIPritaTixCallback != null) {
						mIPritaTixCallback.loginCallBack(loginFailJson);
					}
					// The login-finish report carries addMessage, which handlerLoginResult fills
					// with the raw server reply.
					ShushuLogHelper.getInstance().doSdkLoginFinishReport(mActivity, addMessage, null);
					break;
				case BaseConstantUtil.MSG_ORDER_GENERATE_SUCCESS:
					Bundle payDataBundle = msg.getData();
					boolean isOutAppPay;
					// isOutAppPay "1" in the bundle returned by IChannelPayData means the purchase
					// is reported through outAppPayNotify2Server, with pritatixNo as payload,
					// instead of starting the channel payment.
					if ("1".equals(payDataBundle.getString("isOutAppPay", "0"))) {
						isOutAppPay = true;
					} else {
						isOutAppPay = false;
					}
					if (isOutAppPay) {
						String pritatixNo = payDataBundle.getString("pritatixNo");
						String outAppProductId = payDataBundle.getString("productId");
						outAppPayNotify2Server(outAppProductId, pritatixNo);
					} else {
						doChannelPay(payDataBundle);
					}
					// The tip is dismissed after doChannelPay returns. isPaying stays set because
					// the payment itself is still running.
					ProgressUtil.dismissPayTip();
					break;
				case BaseConstantUtil.MSG_ORDER_GENERATE_FAIL:
					try {
						ProgressUtil.dismissPayTip();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bundle orderFailDataBundle = msg.getData();
					PayBackBean orderFailBackBean = new PayBackBean();
					orderFailBackBean.setStatus("2");
					// The result text is suffixed with arg1, the code given to payFailNotify(int,
					// ...). For example, message "failed[-204]" with code 3 becomes
					// "failed[-204]:3".
					orderFailBackBean.setResultMsg(orderFailDataBundle.getString("resultMsg") + ":" + msg.arg1);
					String orderFailJson = orderFailBackBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, orderFailJson);
					// Only these two channels send a failure report. reportMsg is the JSON map
					// attached by SeaPayThread, and String.valueOf turns a missing entry into the
					// text "null".
					if (ChannelConstant.CHANNEL_GOOGLE_PLAY.equals(mChannelNo)
							|| ChannelConstant.CHANNEL_ONE_STORE.equals(mChannelNo)) {
						payFailReport(String.valueOf(orderFailDataBundle.get("reportMsg")), orderFailBackBean);
					}
					if (mIPritaTixCallback != null) {
						mIPritaTixCallback.payCallBack(orderFailJson);
					}
					// Clearing the flag lets the next generateOrder pass isRepeatClick at once.
					isPaying = false;
					break;
				case BaseConstantUtil.MSG_PAY_SUCCESS:
					try {
						ProgressUtil.dismissPayTip();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bundle paidDataBundle = msg.getData();
					onPaySuccess(paidDataBundle);
					PayBackBean payBackBean = new PayBackBean();
					payBackBean.setStatus("1");
					// The result is built from the instance order fields, not from the bundle.
					// Those fields must already describe this order, either set by
					// getPayForeignParams and the order threads or restored from the saved file.
					payBackBean.setPritatixNo(mPritatixNo);
					payBackBean.setMoney(mAmount);
					payBackBean.setCurrency(mCurrency);
					payBackBean.setGameOrder(mGameOrder);
					String paidProductId = paidDataBundle.getString("productId");
					if (paidProductId != null && paidProductId.length() > 0)
						payBackBean.setProductId(paidProductId);
					payBackBean.setResultMsg(ResUtil.getLocalString("lt_android_pay_success_msg"));
					String payJson = payBackBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, payJson);
					if (mCallBackService != null) {
						String reportData = paidDataBundle.getString("reportData");
						String newPayJson = payJson;
						// Merging drops the closing brace of payJson and the opening brace of
						// reportData: {"status":"1"} plus {"sku":"a"} gives
						// {"status":"1","sku":"a"}. Only CallBackService receives the merged text;
						// the game callback below gets payJson unchanged.
						if (!TextUtils.isEmpty(reportData)) {
							// 拼接订单结果和上报数据json
							newPayJson = newPayJson.replace("}", ",") + reportData.substring(1);
						}
						mCallBackService.payCallBack(newPayJson, mIPritaTixCallback);
					}
					if (mIPritaTixCallback != null) {
						mIPritaTixCallback.payCallBack(payJson);
					}
					isPaying = false;
					break;
				case BaseConstantUtil.MSG_PAY_FAIL:
					try {
						ProgressUtil.dismissPayTip();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bundle payFailDataBundle = msg.getData();
					// The text falls back from the bundle to the localized string, then to the
					// packaged resource. The empty bundle sent when the retry dialog is cancelled
					// takes this fallback.
					String resultMsg = null;
					if (payFailDataBundle != null && !TextUtils.isEmpty(payFailDataBundle.getString("resultMsg"))) {
						resultMsg = payFailDataBundle.getString("resultMsg");
					} else {
						resultMsg = ResUtil.getLocalString("lt_android_pay_fail_msg");
						if (PreCheck.isAnyBlank(resultMsg)) {
							resultMsg = ResUtil.getString(mActivity, ResId.string.lt_pay_fail_msg);
						}
					}
					PayBackBean payFailBackBean = new PayBackBean();
					payFailBackBean.setStatus("2");
					payFailBackBean.setResultMsg(resultMsg);
					String payFailJson = payFailBackBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, payFailJson);
					if (ChannelConstant.CHANNEL_GOOGLE_PLAY.equals(mChannelNo)
							|| ChannelConstant.CHANNEL_ONE_STORE.equals(mChannelNo)) {
						payFailReport(String.valueOf(payFailDataBundle.get("reportMsg")), payFailBackBean);
					}
					if (mIPritaTixCallback != null) {
						mIPritaTixCallback.payCallBack(payFailJson);
					}
					isPaying = false;
					break;
				case BaseConstantUtil.MSG_LOGOUT:
					try {
						ProgressUtil.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					LoginBackBean logoutBackBean = new LoginBackBean();
					Bundle logoutDataBundle = msg.getData();
					if (logoutDataBundle != null && !TextUtils.isEmpty(logoutDataBundle.getString("status"))) {
						logoutBackBean.setStatus(logoutDataBundle.getString("status"));
					} else {
						logoutBackBean.setStatus("1");
					}
					if (logoutDataBundle != null && !TextUtils.isEmpty(logoutDataBundle.getString("memo"))) {
						logoutBackBean.setMemo(logoutDataBundle.getString("memo"));
					} else {
						logoutBackBean.setMemo(ResUtil.getLocalString("lt_android_logout_success_msg"));
					}
					// Only a successful logout forgets the user; status "1" is also the default.
					// Afterwards getLoginUser returns null, and getPayForeignParams can no longer
					// fall back to the user's id.
					if ("1".equals(logoutBackBean.getStatus())) {
						mLoginUser = null;
					}
					String logoutJson = logoutBackBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, logoutJson);
					if (mIPritaTixCallback != null) {
						mIPritaTixCallback.loginOutCallBack(logoutJson);
					}
					break;
				case BaseConstantUtil.MSG_QUIT:
					// Defaults work as in logout, but mLoginUser is kept and the memo gets a
					// resource fallback.
					LoginBackBean quitBackBean = new LoginBackBean();
					Bundle quitDataBundle = msg.getData();
					if (quitDataBundle != null && !TextUtils.isEmpty(quitDataBundle.getString("status"))) {
						quitBackBean.setStatus(quitDataBundle.getString("status"));
					} else {
						quitBackBean.setStatus("1");
					}
					if (quitDataBundle != null && !TextUtils.isEmpty(quitDataBundle.getString("memo"))) {
						quitBackBean.setMemo(quitDataBundle.getString("memo"));
					} else {
						String quitSuccessString = ResUtil.getLocalString("lt_android_quit_success_msg");
						if (PreCheck.isAnyBlank(quitSuccessString)) {
							quitSuccessString = ResUtil.getString(mActivity, ResId.string.lt_quit_success_msg);
						}
						quitBackBean.setMemo(quitSuccessString);
					}
					String jsonQuit = quitBackBean.objToStr();
					BaseUtil.logDebugMsg(ConstantUtil.TAG, jsonQuit);
					if (mIPritaTixCallback != null) {
						mIPritaTixCallback.quitCallBack(jsonQuit);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads channel, game and proxy settings from properties and endpoint paths from
	 * SdkConfigManager. The order path falls back to a fixed relative path when config has none.
	 * The save file name is fixed here: channel "100" and game "g1" give "100_g1_order.txt". A
	 * later change of mChannelNo at login therefore does not rename the file.
	 */
	public ChannelSdkBase(Activity context, String channelName) {
		mActivity = context;
		mChannelName = channelName;
		mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
		mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
		mGameName = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME_NAME);
		mPayProxy = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_PAY_PROXY);
		mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi("loginVerify");
		mPayOrderUrl = SdkConfigManager.getInstanse().getUrlApi("payOrder");
		if (TextUtils.isEmpty(mPayOrderUrl))
			mPayOrderUrl = "pay/createPritatixOrder.do";
		mPayNotifyUrl = SdkConfigManager.getInstanse().getUrlApi("payNotify");
		mGooglePayTimeout = SdkConfigManager.getInstanse().getOrderIntervalTime();
		mOrderSaveFileName = mChannelNo + "_" + mGame + "_order.txt";
	}

	private void showUserLicenseAndDoAfterLogin(final UserBean userBean, final String resultData) {
		finalAfterLoginSuccess(userBean, resultData);
	}

	/**
	 * CallBackService gets the raw login JSON and the game callback gets the CommonFilter-filtered
	 * version. App info is then reported for the logged-in user.
	 */
	private void finalAfterLoginSuccess(UserBean userBean, String resultData) {
		if (mCallBackService != null) {
			mCallBackService.loginCallBack(resultData, mIPritaTixCallback);
		}
		if (mIPritaTixCallback != null) {
			mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(resultData));
		}
		SdkConfigManager.getInstanse().reportAppInfo(mActivity, userBean);
	}

	/**
	 * Rebinds dialogs, toasts and runOnUiThread calls to a new Activity. The handler keeps its
	 * original looper.
	 */
	public void changeContext(Activity context) {
		mActivity = context;
	}

	/**
	 * Posts params asynchronously to the login domain plus mLoginVerifyUrl. handlerLoginResult
	 * turns the reply into a login success or failure message, first letting channelLoginData
	 * extract channel-specific data.
	 */
	public void loginVerify(String params, final IChannelLoginData channelLoginData) {
		String url = SdkConfigManager.getInstanse().getLoginUrl() + mLoginVerifyUrl;
		HttpUtils.asyncPost(url, params,
				new Callable<String>() {
					@Override
					public void call(String data) {
						handlerLoginResult(data, channelLoginData);
					}
				});
	}

	/**
	 * Legacy entry point, equivalent to calling with PAY_CHANNEL_OLD.
	 */
	public void generateOrder(final String payJsonStr, final IChannelPayData channelPayData) {
		generateOrder(PAY_CHANNEL_OLD, payJsonStr, channelPayData);
	}

	/**
	 * Creates a server order on a background thread; the result arrives as
	 * MSG_ORDER_GENERATE_SUCCESS or MSG_ORDER_GENERATE_FAIL. The timeout switch happens before the
	 * repeat check and stays in effect for later calls on this instance.
	 */
	public void generateOrder(
			final int payChannel,
			final String payJsonStr,
			final IChannelPayData channelPayData) {
		
		if (payChannel == PAY_CHANNEL_GOOGLE_PLAY) {
			mPayTimeout = mGooglePayTimeout;
		}
		
		// A rejected repeat returns without any callback. Otherwise isPaying is now true until a
		// handler case or setIsPaying clears it.
		if (isRepeatClick()) {
			return;
		}
		Map<String, Object> payInfo = new HashMap<>();
		payInfo.put("gameParams", payJsonStr);
		
		// With client-side notify types, any saved order that was never pushed is re-pushed first,
		// with isConsume true. The callback receives "payOrder" when there is nothing to push, and
		// only then is a new order created.
		if (payChannel == PAY_CHANNEL_OLD) {
			try {
				if (mPayNotifyType != ChannelConstant.PAY_NOTIFY_TYPE_SERVER) {
					payNotify2Server(true, null, null, mRePushTimes, new Callable() {
						@Override
						public void call(Object arg) {
							if ("payOrder".equals(String.valueOf(arg))) {
								new PayThread(payJsonStr, channelPayData).start();
							}
						}
					});
				} else {
					new PayThread(payJsonStr, channelPayData).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure to start the thread is reported as a pay failure tagged -201, carrying
				// the game parameters as report data.
				payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-201]", payInfo);
			}
		} else if (payChannel == PAY_CHANNEL_GOOGLE_PLAY
						|| payChannel == PAY_CHANNEL_ONE_STORE) {
			try {
				new SeaPayThread(payJsonStr, channelPayData).start();
			} catch (Exception e) {
				e.printStackTrace();
				payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-202]", payInfo);
			}
		}
	}

	/**
	 * Returns true when a payment is already marked in progress and started less than mPayTimeout
	 * ms ago. With the 20000 ms default, a start at 1000 blocks a call at 15000 (14000 < 20000). A
	 * call at 25000 is admitted and restarts the window.
	 */
	private boolean isRepeatClick() {
		try {
			long currentTime = new Date().getTime();
			if (isPaying && (currentTime - mLastPayTime) < mPayTimeout) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "短时间重复拉起支付");
				return true;
			} else {
				mLastPayTime = currentTime;
				isPaying = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public abstract void init(Callable<Boolean> loginCallable);

	public abstract void doSdkLogin(IPritaTixCallback callback);

	public abstract void doSdkLogout(final IPritaTixCallback callback);

	public abstract void doSdkQuit(final IPritaTixCallback callback);

	public abstract void doSdkPay(String payParams, IPritaTixCallback callback);

	/**
	 * Runs on the handler thread with the bundle from IChannelPayData.onGenerateOrder plus
	 * pritatixNo. isPaying stays set until a MSG_PAY_SUCCESS or MSG_PAY_FAIL is handled.
	 */
	public abstract void doChannelPay(Bundle payDataBundle);

	public void doSdkPay(Map payParams) {
	}

	public void doSdkWxLogin(IPritaTixCallback callback) {
	}

	public void doSdkQqLogin(IPritaTixCallback callback) {
	}

	/**
	 * Empty default. It is called from the order-success case when isOutAppPay is "1".
	 */
	public void outAppPayNotify2Server(String productId, String developerPayload) {
	}

	public void doSdkAccountCenter() {
	}

	public void initSuccessCallback() {
	}

	public void levelUpReport(String levelParams) {
	}

	public void loginReport(String userId) {
	}

	public void createRoleReport(String roleParams) {
	}

	public void dispatchTouchEvent(MotionEvent ev) {
	}

	public void getChannelExtInfo(String param, Callable<String> callback) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onRestart() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * This hook and the two below are called by the handler before it builds the callback JSON for
	 * that outcome.
	 */
	public void onLoginFail(Bundle loginFailBundle) {
	}

	public void onLoginSuccess(Bundle loginDataBundle) {
	}

	protected void onPaySuccess(Bundle payDataBundle) {
	}

	/**
	 * Default false. Returning true routes login messages to mPritatixHandler and adds serial and
	 * media to getVerifyParams.
	 */
	public boolean isFastLogin() {
		return false;
	}

	/**
	 * Called first when the user cancels the notify retry dialog.
	 */
	protected void onCancelPayNotify() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Asks whether to retry a failed pay notify; the dialog cannot be dismissed without a choice.
	 * OK retries three times with no params, so payNotify2Server reloads the order from the saved
	 * file. Cancel with isConsume deletes that file and reports "consume". Every cancel ends the
	 * payment with an empty MSG_PAY_FAIL. Must run on the UI thread.
	 */
	public void showPayNotifyFailDialog(final boolean isConsume, final Callable callable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(ResUtil.getLocalString("lt_other_common_tips"));
		String message = null;
		if (isConsume) {
			message = ResUtil.getLocalString("lt_android_ask_pay_try_again_msg2");
			if (PreCheck.isAnyBlank(message)) {
				message = ResUtil.getString(mActivity, ResId.string.lt_ask_pay_try_again_msg2);
			}
		} else {
			message = ResUtil.getLocalString("lt_android_ask_pay_try_again_msg");
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(ResUtil.getLocalString("lt_other_common_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						payNotify2Server(isConsume, null, null, 3, callable);
					}
				});

		builder.setNegativeButton(ResUtil.getLocalString("lt_other_common_cancel"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onCancelPayNotify();
						// 不再提示的处理，直接删除临时文件
						if (isConsume) {
							FileUtil.deletePritatixFile(mOrderSaveFileName);
							if (callable != null) {
								callable.call("consume");
							}
						}
						mChannelSdkBaseHandler.sendEmptyMessage(BaseConstantUtil.MSG_PAY_FAIL);
					}
				});
		builder.create().show();
	}

	/**
	 * Sends a paid order's notify to the server, with up to times attempts on a new thread.
	 * Non-empty params mean a fresh order, which is saved first so it survives a failed push.
	 * Empty params mean a re-push: the saved order is loaded and its fields restored. With no
	 * saved order, the callback gets "payOrder", or, for PAY_NOTIFY_TYPE_CLIENT_EXTEND,
	 * channelBalanceQuery supplies the data.
	 */
	protected void payNotify2Server(final boolean isConsume, String params,
			String reportData, final int times,
			final Callable payDataCall) {
		if (!TextUtils.isEmpty(params)) { // 拼接充值数据以便保存临时文件
			// Snapshot as JSON with quotes in params and reportData escaped; params {"a":1} is
			// stored as the string {\"a\":1}. The other fields are inserted as they are.
			// reportData must be non-null on this path.
			String saveMsg = String.format("{\"params\":\"%s\",\"reportData\":\"%s\",\"pritatixNo\":\"%s\","
											+ "\"amount\":\"%s\",\"currency\":\"%s\",\"productId\":\"%s\","
											+ "\"gameOrder\":\"%s\"}",
									params.replace("\"", "\\\""),
									reportData.replace("\"", "\\\""),
									mPritatixNo,
									mAmount,
									mCurrency,
									mProductId,
									mGameOrder);
			try {
				// The snapshot is encrypted with DesUtil before writing. A save failure is only
				// logged, and the push still goes ahead.
				String encodeMsg = DesUtil.encrypt(saveMsg);
				FileUtil.savePritatixData(encodeMsg, mOrderSaveFileName);
			} catch (Exception e) {
				e.printStackTrace();
				String log = String.format("%s %s_%s"
											+ " 保存支付成功订单失败：%s,"
											+ " %s",
						DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"),
						mChannelNo, mGame, e.getMessage(), params);
				BaseUtil.logErrorMsg(ConstantUtil.TAG, log);
			}
			
			String waitOrderString = ResUtil.getLocalString("lt_android_wait_order_msg");
			if (PreCheck.isAnyBlank(waitOrderString))
				waitOrderString = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
			ProgressUtil.showPayTip(mActivity, waitOrderString);
		} else {
			// 在临时文件中拿出重推的数据进行推送
			// 如果没有重推数据则查询渠道余额
			try {
				// An empty or absent file means there is nothing to re-push. A saved entry without
				// params is deleted. Restoring the fields lets the pay-success case report the
				// original order, not the latest one.
				String saveMsg = FileUtil.loadPritatixData(this.mOrderSaveFileName);
				if (!TextUtils.isEmpty(saveMsg)) {
					String decodeMsg = DesUtil.decrypt(saveMsg);
					
					Map<String, String> dataMap = (Map<String, String>)new Gson().fromJson(decodeMsg, Map.class);
					params = dataMap.get("params");
					reportData = dataMap.get("reportData");
					
					if (TextUtils.isEmpty(params)) {
						FileUtil.deletePritatixFile(this.mOrderSaveFileName);
					} else {
						this.mPritatixNo = dataMap.get("pritatixNo");
						this.mAmount = dataMap.get("amount");
						this.mCurrency = dataMap.get("currency");
						this.mProductId = dataMap.get("productId");
						this.mGameOrder = dataMap.get("gameOrder");
					}
				}

			} catch (Exception e) {
				// A saved file that fails to decrypt or parse is deleted, so it is not tried again
				// on the next call.
				e.printStackTrace();
				FileUtil.deletePritatixFile(this.mOrderSaveFileName);

				String log = String.format("%s %s_%s"
											+ " 获取重推订单异常：%s",
						DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"),
						mChannelNo, mGame, e.getMessage());
			}

			// No saved order: for notify types other than CLIENT_EXTEND, the caller is told
			// "payOrder" and no thread is started.
			if (TextUtils.isEmpty(params)) {
				// 没有重推数据时，仅推送类型为2才查询余额，否则直接下单
				if (mPayNotifyType != ChannelConstant.PAY_NOTIFY_TYPE_CLIENT_EXTEND) {
					if (payDataCall != null)
						payDataCall.call("payOrder");
					return;
				}
				String balanceQueryString = ResUtil.getLocalString("lt_android_wait_query_balance_msg");
				if (PreCheck.isAnyBlank(balanceQueryString))
					balanceQueryString = ResUtil.getString(mActivity, ResId.string.lt_wait_query_balance_msg);
				ProgressUtil.showPayTip(mActivity, balanceQueryString);
			} else {
				String waitNotifyStr = ResUtil.getLocalString("lt_android_wait_no_finish_order_msg");
				if (PreCheck.isAnyBlank(waitNotifyStr))
					waitNotifyStr = ResUtil.getString(mActivity, ResId.string.lt_wait_no_finish_order_msg);
				ProgressUtil.showPayTip(mActivity, waitNotifyStr);
			}
		}

		final String payParams = params;
		final String payReportData = reportData;
		(new Thread(new Runnable() {
			public void run() {
				String params = payParams;
				String reportData = payReportData;
				// The balance query runs off the UI thread. A null result means no pending
				// balance, so the caller proceeds with "payOrder".
				if (TextUtils.isEmpty(params)) {
					Map<String, String> balancePayMap = channelBalanceQuery();
					if (balancePayMap == null) {
						if (payDataCall != null)
							payDataCall.call("payOrder");
						return;
					}
					params = balancePayMap.get("params");
					reportData = balancePayMap.get("reportData");
				}
				
				boolean isSucc = false;
				// Each attempt re-reads the pay domain from SdkConfigManager. doPayNotify returns
				// true on any final answer, success or failure, which stops the loop.
				for (int i = times; i > 0; i--) {
					String domain = SdkConfigManager.getInstanse().getPayUrl();
					String url = domain + mPayNotifyUrl;
					isSucc = doPayNotify(params,
																url,
																reportData,
																payDataCall);
					if (isSucc)
						break;
				}
				
				// After times failed attempts, the dialog lets the user retry or cancel. It is
				// posted to the UI thread because this runs on a worker.
				if (!isSucc) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							// 去掉进度框
							ProgressUtil.dismissPayTip();

							// 弹窗提示
							showPayNotifyFailDialog(
									isConsume, payDataCall);
						}
					});
				}
			}
		})).start();
	}

	/**
	 * One notify attempt; false means retry. That covers no reply, a blank or "error" status, an
	 * exception, or status 20015, 30001 or 70007. Any other status ends the push. Success
	 * statuses, including 70018, post MSG_PAY_SUCCESS. The rest post MSG_PAY_FAIL with the server
	 * message and save a log. Both report "consume", and the saved order file is deleted.
	 */
	private boolean doPayNotify(
			String paramStr,
			String url,
			String reportData,
			Callable payDataCall) {
		try {
			Map<String, String> map = HttpUtils.httpPostJson(Map.class,
															url,
															paramStr);
			if (map == null) {
				return false;
			}
			
			String status = map.get(BaseConstantUtil.STATUS);
			// 服务器异常，再次推送
			if (TextUtils.isEmpty(status) || "error".equals(status)) {
				return false;
			}

			Message msg = mChannelSdkBaseHandler.obtainMessage();
			Bundle notifyDataBundle = new Bundle();
			// 上报成功则通知客户端充值成功
			if ("success".equals(status)
					|| BaseConstantUtil.STATUS_SUCCESS.equals(status)  
					|| "70018".equals(status)) {
				// 拼接充值数据
				if (!TextUtils.isEmpty(reportData)) {
					notifyDataBundle.putString("reportData", reportData);
				}
				notifyDataBundle.putString("currency", mCurrency);
				notifyDataBundle.putString("gameOrder", mGameOrder);
				notifyDataBundle.putString("money", mAmount);
				notifyDataBundle.putString("pritatixNo", mPritatixNo);
				notifyDataBundle.putString("productId", mProductId);
				msg.what = BaseConstantUtil.MSG_PAY_SUCCESS;
				msg.setData(notifyDataBundle);
				// "consume" is reported before the success message is queued.
				if (payDataCall != null) {
					payDataCall.call("consume");
				}
			} else if ("20015".equals(status)
						|| "30001".equals(status)
						|| "70007".equals(status)) {
				// 返回失败以便再次推送
				return false;
			} else { 
				msg.what = BaseConstantUtil.MSG_PAY_FAIL;
				String message = map.get("message");
				// Without a server message, the failure is posted with an empty bundle, and the
				// handler falls back to the localized failure text.
				if (message != null) {
					notifyDataBundle.putString("resultMsg", message);
					notifyDataBundle.putString("status", status);
					msg.setData(notifyDataBundle);
				}
				ExceptionReportUtil.saveLog(String.format("%s %s_%s"
											+ " 充值推送失败：%s, %s, %s",
						DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"),
						mChannelNo, mGame,
						status, message, paramStr));
				if (payDataCall != null)
					payDataCall.call("consume");
			}

			mChannelSdkBaseHandler.sendMessage(msg);

			// 无论是否成功都结束推送
			FileUtil.deletePritatixFile(mOrderSaveFileName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The default returns null, meaning no balance. An override returns a map with "params" and
	 * "reportData" for payNotify2Server to push; it is called on a background thread.
	 */
	protected Map<String, String> channelBalanceQuery() {
		return null;
	}

	/**
	 * Order creation for PAY_CHANNEL_GOOGLE_PLAY and PAY_CHANNEL_ONE_STORE. The steps match
	 * PayThread. Each failure also carries a numeric tag in its message and a report map (game
	 * params plus logMsg), which the handler turns into a charge report for these channels.
	 */
	class SeaPayThread extends Thread {
		private String mParams;
		private IChannelPayData mChannelPayData;
		
		public SeaPayThread(String params, IChannelPayData channelPayData) {
			this.mParams = params;
			this.mChannelPayData = channelPayData;
		}
		
		@Override
		public void run() {
			Map<String, Object> reportMap = new HashMap<>();
			reportMap.put("gameParams", mParams);
			try {
				// 拉起正在下单框
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String waitOrderString = ResUtil.getLocalString("lt_android_wait_order_msg");
						if (PreCheck.isAnyBlank(waitOrderString))
							waitOrderString = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
						ProgressUtil.showPayTip(mActivity, waitOrderString);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				BaseBean payResultBean = HttpUtils.httpPostJson(BaseBean.class,
						SdkConfigManager.getInstanse().getPayUrl() + mPayOrderUrl, mParams);

				// No reply, or a reply that could not be parsed into BaseBean.
				if(payResultBean == null) {
					reportMap.put("logMsg", "创建订单[-203]");
					payFailNotify(BaseConstantUtil.STATUS_PAY_DATA_PARSE_ERROR, ResUtil.getLocalString("lt_android_data_format_msg") + "[-203]", reportMap);
					return;
				}

				if (!BaseConstantUtil.STATUS_SUCCESS.equals(payResultBean.getStatus())
						&& !"success".equals(payResultBean.getStatus())) {
					// 支付失败回调
					if (mResponseType == RESPONSE_TYPE_OLD) {
						// The error code comes from the numeric type field. It stays 0 when type
						// is not a number.
						int errorCode = 0;
						try {
							errorCode = Integer.parseInt(payResultBean.getType());
						} catch (Exception exception) {
							// error data format
							exception.printStackTrace();
						}
						reportMap.put("logMsg", "创建订单[-208]");
						payFailNotify(errorCode, payResultBean.getMessage() + "[-208]", reportMap);
					} else {
						// New response type: the channel first sees the raw status. The message is
						// then either the server text or a localized prefix plus translation. For
						// example, prefix "Order", translation "Limit" and server message "x" give
						// "Order,Limit(x)[-210]".
						Map<String, String> errorMap = new HashMap<String, String>();
						errorMap.put("status", payResultBean.getStatus());
						mChannelPayData.onGenerateOrder(errorMap);
						
						String errorString = ResUtil.getLocalErrorcodeString(payResultBean.getStatus());
						if (PreCheck.isAnyBlankOrNull(errorString)) {
							reportMap.put("logMsg", "创建订单[-209]");
							payFailNotify(0, payResultBean.getMessage() + "[-209]", reportMap);
						} else {
							String errorMessage = ResUtil.getLocalString("lt_android_pay_order_text");
							errorMessage += "," + errorString;
							errorMessage = errorMessage + "(" + payResultBean.getMessage() + ")[-210]";
							reportMap.put("logMsg", "创建订单[-210]");
							payFailNotify(0, errorMessage, reportMap);
						}
					}
					return;
				}

				// 支付数据回调
				String payData = payResultBean.getMessage();
				// The order data is a JSON string inside the message field. It must decode to a
				// map that contains pritatixNo.
				if (PreCheck.isAnyBlank(payData)) {
					reportMap.put("logMsg", "创建订单[-204]");
					payFailNotify(BaseConstantUtil.STATUS_PAY_ORDER_FAIL, ResUtil.getLocalString("lt_android_order_fail_msg") + "[-204]", reportMap);
					return;
				}
				
				Map<String, String> payDataMap = null;
				try {
					payDataMap = JsonUtil.getInstance().fromJson(payData, Map.class);
				} catch (Exception exception) {
					// error format
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "下单返回message数据 解析异常");
					exception.printStackTrace();
				}
				
				if (payDataMap == null) {
					reportMap.put("logMsg", "创建订单[-205]");
					payFailNotify(BaseConstantUtil.STATUS_PAY_ORDER_FAIL, ResUtil.getLocalString("lt_android_order_fail_msg") + "[-205]", reportMap);
					return;
				}
				
				// The channel can reject the order data by returning null. With no
				// IChannelPayData, an empty bundle is used.
				Bundle googlePayBundle = null;
				if (mChannelPayData != null) {
					googlePayBundle = mChannelPayData.onGenerateOrder(payDataMap);
					if (googlePayBundle == null) {
						reportMap.put("logMsg", "创建订单[-206]");
						payFailNotify(BaseConstantUtil.STATUS_PAY_DATA_PARSE_ERROR, ResUtil.getLocalString("lt_android_data_format_msg") + "[-206]", reportMap);
						return;
					}
				} else {
					googlePayBundle = new Bundle();
				}
				
				String pritatixNo = payDataMap.get("pritatixNo");
				if (PreCheck.isAnyBlankOrNull(pritatixNo)) {
					reportMap.put("logMsg", "创建订单[-207]");
					payFailNotify(BaseConstantUtil.STATUS_PAY_ORDER_FAIL, ResUtil.getLocalString("lt_android_order_fail_msg") + "[-207]", reportMap);
					return;
				}
				// pritatixNo is stored on the instance and added to the bundle that reaches
				// doChannelPay.
				mPritatixNo = pritatixNo;
				googlePayBundle.putString("pritatixNo", pritatixNo);
				
				Message orderMessage = mChannelSdkBaseHandler.obtainMessage();
				orderMessage.setData(googlePayBundle);
				orderMessage.what = BaseConstantUtil.MSG_ORDER_GENERATE_SUCCESS;
				mChannelSdkBaseHandler.sendMessage(orderMessage);
			} catch (Exception e) {
				e.printStackTrace();
				reportMap.put("logMsg", "创建订单[-211]");
				payFailNotify(BaseConstantUtil.STATUS_PAY_ORDER_FAIL, ResUtil.getLocalString("lt_android_order_fail_msg") + "[-211]", reportMap);
			}
		}
	}
	
	/**
	 * Order creation for PAY_CHANNEL_OLD. It posts the game params to the pay domain plus
	 * mPayOrderUrl and hands the decoded order map to IChannelPayData. Failures go out as
	 * MSG_ORDER_GENERATE_FAIL with a type code, an unexpected exception uses type -1, and success
	 * posts MSG_ORDER_GENERATE_SUCCESS.
	 */
	class PayThread extends Thread {
		private String mParams;
		private final IChannelPayData mChannelPayData;

		public PayThread(String params, IChannelPayData channelPayData) {
			this.mParams = params;
			this.mChannelPayData = channelPayData;
		}

		@Override
		public void run() {
			// The tip is shown through runOnUiThread because this runs on a worker thread. The
			// handler's order and pay cases dismiss it.
			try {
				// 拉起正在下单框
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String waitOrderString = ResUtil.getLocalString("lt_android_wait_order_msg");
						if (PreCheck.isAnyBlank(waitOrderString))
							waitOrderString = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
						ProgressUtil.showPayTip(mActivity, waitOrderString);
					}
				});
				
				BaseUtil.logDebugMsg(ConstantUtil.TAG, mParams);
				String domain = SdkConfigManager.getInstanse().getPayUrl();
				String url = domain + mPayOrderUrl;
				BaseBean payResultBean = HttpUtils.httpPostJson(BaseBean.class, url, mParams);

				if (payResultBean == null) {
					payFailNotify(BaseConstantUtil.STATUS_PAY_DATA_PARSE_ERROR, ResUtil.getLocalString("lt_android_data_format_msg"));
					return;
				}

				if (!BaseConstantUtil.STATUS_SUCCESS.equals(payResultBean.getStatus())
						&& !"success".equals(payResultBean.getStatus())) {
					// 支付失败回调
					if (mResponseType == RESPONSE_TYPE_OLD) {
						int errorCode = 0;
						try {
							errorCode = Integer.parseInt(payResultBean.getType());
						} catch (Exception e) {
							// error data format
						}
						payFailNotify(errorCode, payResultBean.getMessage());
					} else {
						Map<String, String> errorMap = new HashMap<String, String>();
						errorMap.put("status", payResultBean.getStatus());
						mChannelPayData.onGenerateOrder(errorMap);
						
						String errorString = ResUtil.getLocalErrorcodeString(payResultBean.getStatus());
						if (PreCheck.isAnyBlankOrNull(errorString)) {
							payFailNotify(0, payResultBean.getMessage());
						} else {
							String errorMessage = ResUtil.getLocalString("lt_android_pay_order_text");
							errorMessage += "," + errorString;
							errorMessage = errorMessage + "(" + payResultBean.getMessage() + ")";
							payFailNotify(0, errorMessage);
						}
					}
					return;
				}

				// 支付数据回调
				String payData = payResultBean.getMessage();
				if (TextUtils.isEmpty(payData)) {
					payFailNotify(BaseConstantUtil.STATUS_PAY_ORDER_FAIL, ResUtil.getLocalString("lt_android_order_fail_msg"));
					return;
				}
				Map<String, String> payDataMap = null;
				try {
					payDataMap = new Gson().fromJson(payData, Map.class);
				} catch (Exception e) {
					// error format
				}
				if (payDataMap == null) {
					payFailNotify(BaseConstantUtil.STATUS_PAY_ORDER_FAIL, ResUtil.getLocalString("lt_android_order_fail_msg"));
					return;
				}
				
				Bundle googlePayBundle = null;
				if (mChannelPayData != null) {
					googlePayBundle = mChannelPayData.onGenerateOrder(payDataMap);
					if (googlePayBundle == null) {
						payFailNotify(BaseConstantUtil.STATUS_PAY_DATA_PARSE_ERROR, ResUtil.getLocalString("lt_android_data_format_msg"));
						return;
					}
				} else {
					googlePayBundle = new Bundle();
				}
				
				String pritatixNo = payDataMap.get("pritatixNo");
				if (TextUtils.isEmpty(pritatixNo)) {
					payFailNotify(BaseConstantUtil.STATUS_PAY_ORDER_FAIL, ResUtil.getLocalString("lt_android_order_fail_msg"));
					return;
				}
				mPritatixNo = pritatixNo;
				googlePayBundle.putString("pritatixNo", pritatixNo);
				
				Message orderMessage = mChannelSdkBaseHandler.obtainMessage();
				orderMessage.setData(googlePayBundle);
				orderMessage.what = BaseConstantUtil.MSG_ORDER_GENERATE_SUCCESS;
				mChannelSdkBaseHandler.sendMessage(orderMessage);
			} catch (Exception e) {
				e.printStackTrace();
				payFailNotify(-1, ResUtil.getLocalString("lt_android_order_fail_msg") + "(exception)");
			}
		}
	}

	/**
	 * Base login verification params. Device serial and the media property are added only for fast
	 * login.
	 */
	public Map<String, Object> getVerifyParams() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("channelNo", mChannelNo);
		paramsMap.put("game", mGame);
		if (isFastLogin()) {
			paramsMap.put("serial", PhoneUtil.getUniqueSerial(mActivity));
			paramsMap.put("media", PropertiesUtil.getPropertiesValue("media"));
		}
		return paramsMap;
	}

	/**
	 * Converts the game's pay JSON into the order request map and, as a side effect, records
	 * amount, currency, game order and product id on the instance. Returns null when the JSON does
	 * not parse, when money is missing or not numeric, on any other exception, or when productId
	 * is absent. In that last case the fields have already been updated.
	 */
	public Map<String, Object> getPayForeignParams(String payJsonStr) {
		Map payParams = new HashMap<String, Object>();
		Map<String, Object> gameParams;
		try {
			gameParams = new Gson().fromJson(payJsonStr, payParams.getClass());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if(gameParams == null) {
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "封装游戏参数 | 原始数据解析失败");
			return null;
		}
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("channelNo", mChannelNo);
			paramsMap.put("game", mGame);
			paramsMap.put("imei", PhoneUtil.getImei(mActivity));
			paramsMap.put("apkSign", SdkConfigManager.getInstanse().getApkSign());
			paramsMap.put("apkSize", ApkUtil.getApkSize(mActivity));

			// Money is truncated to an integer. Gson reads numbers as doubles, so 12.9 becomes 12,
			// and 6 (read as 6.0) becomes 6.
			int money = Double.valueOf(String.valueOf(gameParams.get("money"))).intValue();
			mAmount = String.valueOf(money);
			paramsMap.put("amount", money);
			if(gameParams.get("currency") != null) {
				mCurrency = String.valueOf(gameParams.get("currency"));
			} else {
				// Currency defaults to HKD when the game does not send one.
				mCurrency = "HKD";
			}
			paramsMap.put("currency", mCurrency);
			String userId = null;
			if(gameParams.get("userId") != null) {
				userId = String.valueOf(gameParams.get("userId"));
			}
			// sid is the game's userId. When the game sends none and a user is logged in, the
			// logged-in user's id is used.
			if (PreCheck.isAnyBlankOrNull(userId) && mLoginUser != null) {
				userId = mLoginUser.getUserId();
				paramsMap.put("sid", userId);
			} else {
				paramsMap.put("sid", userId);
			}
			
			// 游戏方orderId
			String orderId = String.valueOf(gameParams.get("orderId"));
			String amount = String.valueOf(paramsMap.get("amount"));
			String sid = String.valueOf(paramsMap.get("sid"));
			// The signature covers channel, game, order id, integer amount and sid as strings. A
			// missing orderId is signed as the text "null" because of String.valueOf.
			String orderSign = SignUtil.getOrderSign(BaseConstantUtil.G_1, mChannelNo, mGame, orderId, amount, sid);
			paramsMap.put("sign", orderSign);
			paramsMap.put("roleId", gameParams.get("roleId"));
			paramsMap.put("roleName", gameParams.get("roleName"));
			paramsMap.put("gameOrderNo", gameParams.get("orderId"));
			mGameOrder = String.valueOf(paramsMap.get("gameOrderNo"));
			
			paramsMap.put("gameArea", gameParams.get("zoneId"));
			paramsMap.put("notifyUrl", gameParams.get("notifyUri"));
			// Quotes in extInfo are escaped (a"b becomes a\"b) so the value can sit inside a
			// quoted JSON string later.
			if (!PreCheck.isAnyBlankOrNull(String.valueOf(gameParams.get("extInfo")))) {
				gameParams.put("extInfo",
						String.valueOf(gameParams.get("extInfo")).replaceAll("\"", "\\\\\""));
			}
			paramsMap.put("extInfo", gameParams.get("extInfo"));
			paramsMap.put("productName", gameParams.get("productName"));
			mProductId = (String)gameParams.get("productId");
			paramsMap.put("productId", gameParams.get("productId"));
			String isOutapppay = String.valueOf(gameParams.get("isOutAppPay"));
			// isOutAppPay is sent as "0" when PreCheck finds it blank.
			paramsMap.put("isOutAppPay", (PreCheck.isAnyBlankOrNull(isOutapppay) ? "0" : isOutapppay));
			if (gameParams.get("productId") == null) {
				return null;
			}
			return paramsMap;
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "封装游戏支付参数异常");
		}
		return null;
	}

	public UserBean getLoginUser() {
		return this.mLoginUser;
	}

	public void setCallBackService(CallBackService callBackService) {
		this.mCallBackService = callBackService;
	}
	/**
	 * A null listener is ignored, so any previous one is kept.
	 */
	public void setGlobalNotificationListener(Callable<Object> callBack) {
		if(callBack != null) {
			mGlobalCallback = callBack;
		}
	}
	/**
	 * Optional. It receives the raw login JSON and the pay JSON with report data merged, alongside
	 * the game callback.
	 */
	protected CallBackService mCallBackService;

	/**
	 * Game-facing callback. Each handler case checks it for null, so results are dropped until
	 * setPritaTixCallback is called.
	 */
	protected IPritaTixCallback mIPritaTixCallback;

	/**
	 * Returns the channel's login bundle built from the decoded server data. Returning null makes
	 * the login fail with a data-format error.
	 */
	public interface IChannelLoginData {
		public Bundle onLoginVerify(Map<String, String> loginDataMap);
	}

	/**
	 * Returns the bundle later passed to doChannelPay; null fails the order. With the new response
	 * type, it is also called on failure with a map holding only "status", and that return value
	 * is ignored.
	 */
	public interface IChannelPayData {
		public Bundle onGenerateOrder(Map<String, String> payDataMap);
	}

	/**
	 * Turns the login verify reply into a login message. Blank replies, or ones containing the
	 * network-error text, fail at once. Success statuses must carry a JSON message with userId and
	 * a token, unless status or type is "9". Other statuses map either to special handler actions
	 * or to translated failures.
	 */
	private void handlerLoginResult(final String data,
			final IChannelLoginData channelLoginData) {
		// The auto-login flag is cleared on every reply, before any outcome is decided.
		SdkConfigManager.getInstanse().setLoginIsAuto("0");
		// 请求网络失败
		if (PreCheck.isAnyBlank(data)
				|| data.contains("您当前网络不佳，请稍后再试")) {
			loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION, ResUtil.getLocalString("lt_android_network_abnormal_msg"), data);
			return;
		}

		BaseBean responseBean = null;
		try {
			responseBean = JsonUtil.getInstance().fromJson(data, BaseBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (responseBean == null) { 
			// 返回数据格式异常
			loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION, ResUtil.getLocalString("lt_android_data_format_msg"), data);
			return;
		}

		Bundle loginDataBundle = null;
		
		// Success also covers STATUS_NEED_ACTIVATE. In each case the message field holds a JSON
		// map with the login data.
		if (BaseConstantUtil.STATUS_SUCCESS.equals(responseBean.getStatus())
				|| "success".equals(responseBean.getStatus())
				|| BaseConstantUtil.STATUS_NEED_ACTIVATE.equals(responseBean.getStatus())) {
				
			// 返回数据格式异常
			String loginMessage = responseBean.getMessage();
			if (PreCheck.isAnyBlank(loginMessage)) {
				loginFailNotify(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL, ResUtil.getLocalString("lt_android_login_error_msg"), data);
				return;
			}

			Map<String, String> loginDataMap = null;
			try {
				loginDataMap = new Gson().fromJson(loginMessage, Map.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (loginDataMap == null) {
				// 返回数据格式异常
				loginFailNotify(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL, ResUtil.getLocalString("lt_android_login_error_msg"), data);
				return;
			}

			// The channel fills the bundle from the decoded map itself; the common fields below
			// are then added on top.
			if (channelLoginData != null) {
				// 渠道另外使用回调对象，自己获取数据数据并存起来
				loginDataBundle = channelLoginData.onLoginVerify(loginDataMap);
				if (loginDataBundle == null) {
					loginFailNotify(BaseConstantUtil.STATUS_LOGIN_DATA_PARSE_EXCEPTION, ResUtil.getLocalString("lt_android_data_format_msg"), data);
					return;
				}
			} else {
				loginDataBundle = new Bundle();
			}
			
			// userId
			String sid = loginDataMap.get("userId");
			if (!TextUtils.isEmpty(sid)) {
				loginDataBundle.putString("userId", sid);
			}
			String cmtBirth = loginDataMap.get("cmtBirth");
			if (!TextUtils.isEmpty(cmtBirth)) {
				loginDataBundle.putString("cmtBirth", cmtBirth);
			}
			loginDataBundle.putString("abTest", loginDataMap.get("abTest"));
			
			// Status or type "9" is passed on early with status set to the type, skipping the
			// token check. The handler then skips the normal after-login steps.
			if ("9".equals(responseBean.getStatus())) {
			    loginDataBundle.putString("status", responseBean.getType());
			    loginSuccessNotify(loginDataBundle);
			    return;
			}
			
			if ("9".equals(responseBean.getType())) {
                loginDataBundle.putString("status", responseBean.getType());
                loginSuccessNotify(loginDataBundle);
                return;
            }

			// Every other success must include a token.
			String token = loginDataMap.get("token");
			if (TextUtils.isEmpty(token)) {
				loginFailNotify(BaseConstantUtil.STATUS_LOGIN_RETURN_NULL, ResUtil.getLocalString("lt_android_login_error_msg"), data);
				return;
			}
			loginDataBundle.putString("token", token);
			
			loginDataBundle.putString("timestamp", loginDataMap.get("timestamp"));
			// The server's auth value is passed on as adult. The handler copies it into both adult
			// and auth of the callback.
			loginDataBundle.putString("adult", loginDataMap.get("auth"));
            loginDataBundle.putString("age", loginDataMap.get("age"));
            // 兼容部分渠道的特殊补齐策略逻辑
            String guideRealName = loginDataMap.get("guideRealName");
            // Only channel "120001" falls back to guideChannelAuth when guideRealName is absent.
            if (TextUtils.isEmpty(guideRealName)) {
                if (SdkConfigManager.getInstanse().getChannelNo().equals("120001")) {
                    guideRealName = loginDataMap.get("guideChannelAuth");
                    loginDataBundle.putString("guideRealName", guideRealName);
                }
            } else {
                loginDataBundle.putString("guideRealName", guideRealName);
            }
			loginDataBundle.putString("showProtocol", loginDataMap.get("showProtocol"));
			loginDataBundle.putString("channelNo", loginDataMap.get("channelNo"));
			
			if (mResponseType != RESPONSE_TYPE_OLD) {
				loginDataBundle.putString("priority", String.valueOf(loginDataMap.get("priority")));
			}
			
			// With the old response type, success also needs type "1". A success status with type
			// "2", for example, fails with the message field as text.
			if (mResponseType == RESPONSE_TYPE_OLD && !"1".equals(responseBean.getType())) {
				String errorMessage = responseBean.getMessage();
				if (PreCheck.isAnyBlankOrNull(errorMessage)) {
					errorMessage = ResUtil.getLocalString("lt_android_login_error_msg");
					if (PreCheck.isAnyBlank(errorMessage))
						errorMessage = ResUtil.getLocalString("lt_android_login_error_msg");
				}
				loginFailNotify(BaseConstantUtil.STATUS_LOGIN_ERROR, errorMessage, data);
				return;
			}
			
			// The status handed to the handler is the type, or "1" when the type is empty.
			loginDataBundle.putString("status", !TextUtils.isEmpty(responseBean.getType()) ? responseBean.getType(): "1");
			loginSuccessNotify(loginDataBundle);
		} else if (mResponseType == RESPONSE_TYPE_OLD) {
			loginFailNotify(responseBean.getType(), responseBean.getMessage(), data);
		} else if("10012".equals(responseBean.getStatus()) 
				&& isFastLogin() 
				&& mLoginUser != null
				&& mPritatixHandler != null) {
			// Status 10012, with fast login and a known user, asks the fast-login handler to
			// create an account (ACTION_CREATE) from the stored user data.
			Bundle dataBundle = new Bundle();
			dataBundle.putString("action", ChannelConstant.ACTION_CREATE);
			dataBundle.putString("cid", mLoginUser.getCid());
			dataBundle.putInt("channelType", mLoginUser.getChannelType());
			dataBundle.putString("cmtBirth", mLoginUser.getCmtBirth());
			dataBundle.putString("abTest", mLoginUser.getAbTest());
			
			Message msg = obtainMessage();
			msg.what = BaseConstantUtil.MSG_ACTION;
			msg.setData(dataBundle);
			msg.sendToTarget();
		} else if("10003".equals(responseBean.getStatus())
					&& mPritatixHandler != null) {
			// Status 10003 is forwarded as MSG_ACCOUNT_STOP_USE. Going through obtainMessage, it
			// reaches mPritatixHandler only when isFastLogin() is true.
			Message msg = obtainMessage();
			msg.what = BaseConstantUtil.MSG_ACCOUNT_STOP_USE;
			msg.sendToTarget();
		} else if ("70024".equals(responseBean.getStatus())
				&& mPritatixHandler != null) {
			// Status 70024 carries a JSON message; userId prefers sid. isGuest is set only when
			// priority is "0": "1" when channelType is "0" or absent, otherwise "0". It is sent
			// straight to mPritatixHandler with the channel name as obj.
			Map<String, Object> map = JsonUtil.fromJson(responseBean.getMessage());
			Bundle dataBundle = new Bundle();
			String sid = StringUtil.getString(map.get("sid"));
			dataBundle.putString("userId", PreCheck.isAnyBlank(sid) ? StringUtil.getString(map.get("userId")) : sid);
			if ("0".equals(StringUtil.getString(map.get("priority")))) {
				if ("0".equals(String.valueOf(map.getOrDefault("channelType", "0")))) {
					dataBundle.putString("isGuest", "1");
				} else {
					dataBundle.putString("isGuest", "0");
				}
			}
			dataBundle.putString("cmtBirth", StringUtil.getString(map.get("cmtBirth")));
			dataBundle.putString("abTest", StringUtil.getString(map.get("abTest")));
			
			Message msg = mPritatixHandler.obtainMessage();
			msg.obj = mChannelName;
			msg.what = BaseConstantUtil.MSG_AREA_STINT;
			msg.setData(dataBundle);
			msg.sendToTarget();
		} else {
			// 后台返回错误码翻译, 如果找不到对应错误码，则默认使用服务端返回的信息
			if (PreCheck.isAnyBlank(ResUtil.getLocalErrorcodeString(responseBean.getStatus()))) {
				// With no local translation for the status, the server's type and message are
				// passed on unchanged. Otherwise the failure reads as verify text, status in
				// parentheses and server message in brackets, for example "Verify(500)[busy]",
				// with status "2".
				loginFailNotify(responseBean.getType(), responseBean.getMessage(), data);
				return;
			}
			
			String failMsg = ResUtil.getLocalString("lt_android_login_verify_text");
			failMsg += "(" + responseBean.getStatus() + ")";
			if (!PreCheck.isAnyBlank(responseBean.getMessage()))
				failMsg += "[" + responseBean.getMessage() + "]";
			loginFailNotify("2", failMsg, data);
		}
	}

	/**
	 * Public so that subclasses can report a login obtained without loginVerify. Routing follows
	 * obtainMessage.
	 */
	public void loginSuccessNotify(Bundle resultBundle) {
		Message msg = obtainMessage();
		msg.what = BaseConstantUtil.MSG_LOGIN_SUCCESS;
		msg.setData(resultBundle);
		msg.sendToTarget();
	}

	/**
	 * Converts the numeric status to text and delegates.
	 */
	public void loginFailNotify(int status, String memo, String addMessage) {
		loginFailNotify(String.valueOf(status), memo, addMessage);
	}

	/**
	 * Always puts all three keys. addMessage carries the raw reply for the login-finish report.
	 */
	public void loginFailNotify(String status, String memo, String addMessage) {
		Message msg = obtainMessage();
		Bundle loginFailBundle = new Bundle();
		loginFailBundle.putString("status", status);
		loginFailBundle.putString("memo", memo);
		loginFailBundle.putString("addMessage", addMessage);
		msg.what = BaseConstantUtil.MSG_LOGIN_FAIL;
		msg.setData(loginFailBundle);
		msg.sendToTarget();
	}

	/**
	 * Pay failures go straight to MSG_PAY_FAIL on the instance handler and bypass the fast-login
	 * routing.
	 */
	public void payFailNotify(String resultMsg) {
		Message msg = mChannelSdkBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("resultMsg", resultMsg);
		msg.what = BaseConstantUtil.MSG_PAY_FAIL;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * Also attaches the report map as JSON under reportMsg. A serialization error only drops the
	 * report.
	 */
	public void payFailNotify(String resultMsg, Map<String, Object> reportMessage) {
		Message msg = mChannelSdkBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("resultMsg", resultMsg);

		try {
			if (reportMessage != null) {
				String reportMessageStr = JsonUtil.getInstance().toJson(reportMessage);
				bundle.putString("reportMsg", reportMessageStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		msg.what = BaseConstantUtil.MSG_PAY_FAIL;
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * Order failures are sent as MSG_ORDER_GENERATE_FAIL with the code in arg1; the handler
	 * appends that code to the message.
	 */
	private void payFailNotify(int type, String resultMsg) {
		Message msg = mChannelSdkBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		msg.what = BaseConstantUtil.MSG_ORDER_GENERATE_FAIL;
		bundle.putString("resultMsg", resultMsg);
		msg.setData(bundle);
		msg.arg1 = type;
		mChannelSdkBaseHandler.sendMessage(msg);
	}
	
	private void payFailNotify(int type, String resultMsg, Map<String, Object> reportMessage) {
		Message msg = mChannelSdkBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		msg.what = BaseConstantUtil.MSG_ORDER_GENERATE_FAIL;
		bundle.putString("resultMsg", resultMsg);
		
		try {
			if (reportMessage != null) {
				String reportMessageStr = JsonUtil.getInstance().toJson(reportMessage);
				bundle.putString("reportMsg", reportMessageStr);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		msg.setData(bundle);
		msg.arg1 = type;
		mChannelSdkBaseHandler.sendMessage(msg);
	}

	/**
	 * With fast login and a registered mPritatixHandler, login messages go there, tagged with the
	 * channel name in obj; otherwise they go to the instance handler. The caller sets what and
	 * data and sends the message to its target.
	 */
	protected Message obtainMessage() {
		Message msg;
		if (isFastLogin() && mPritatixHandler != null) {
			msg = mPritatixHandler.obtainMessage();
			msg.obj = mChannelName;
		} else {
			msg = mChannelSdkBaseHandler.obtainMessage();
		}
		return msg;
	}

	/**
	 * Notifies the global listener twice, first with the map and then with its JSON string, so a
	 * listener receives both forms. gpOrderId is included only when it is not blank.
	 */
	public void outAppPayNotifyGame(String productId, String gpOrderId) {
		Map<String, Object> map = new HashMap<>();
		map.put("cType", "outAppPayNotify");
		map.put("productId", productId);
		if (PreCheck.isNoneBlank(gpOrderId)) {
			map.put("gpOrderId", gpOrderId);
		}
		if (mGlobalCallback != null) {
			mGlobalCallback.call(map);
			mGlobalCallback.call(JsonUtil.getInstance().toJson(map));
		}
	}

	/**
	 * The action is set before doSdkLogin so that the subclass login can read mAction.
	 */
	public void doSdkBindAccount(IPritaTixCallback callback) {
		this.mAction = BIND_ACTION;
		this.doSdkLogin(callback);
	}

	public void doSdkSwitchAccount(IPritaTixCallback callback) {
		this.mAction = LOGIN_ACTION;
		this.doSdkLogin(callback);
	}

	public String getPayProxy() {
		return this.mPayProxy;
	}

	public int getChannelType() {
		return this.mChannelType;
	}

	/**
	 * Replaces the target for messages created later. Messages already queued on the old handler
	 * are still delivered there, and onDestroy clears only the current handler.
	 */
	public void setHandler(Handler handler) {
		this.mChannelSdkBaseHandler = handler;
	}
	
	public static void setPritatixHandler(Handler pritatixHandler) {
		mPritatixHandler = pritatixHandler;
	}

	/**
	 * Builds key=value pairs joined by &. {a=1, b=2} gives a=1&b=2, in the map's iteration order.
	 * Values are not URL-encoded, and a null value becomes "null".
	 */
	protected String loginFormat(Map<String, Object> paramMap) {

		StringBuffer resultStr = new StringBuffer("");
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			if (!"".equals(resultStr.toString())) {
				resultStr.append("&");
			}
			resultStr.append(entry.getKey());
			resultStr.append("=");
			resultStr.append(String.valueOf(entry.getValue()));
		}
		return resultStr.toString();
	}

	/**
	 * Builds params={"k":"v",...}, URL-encoding each value in UTF-8 and leaving out roleName.
	 * {a=1, roleName=x, b=c d} gives params={"a":"1","b":"c+d"}. If encoding throws midway, a
	 * quote is appended before the closing brace.
	 */
	protected String payFormat(Map<String, Object> paramMap) {
		StringBuffer resultStr = new StringBuffer("params={");
		try {
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				if ("roleName".equals(entry.getKey())) {
					continue;
				}
				// The first entry is detected by comparing against the bare prefix, so no leading
				// comma is written.
				if (resultStr.toString().equals("params={")) {
					resultStr.append("\"");
				} else {
					resultStr.append(",\"");
				}
				resultStr.append(entry.getKey());
				resultStr.append("\"");

				resultStr.append(":");

				resultStr.append("\"");
				resultStr.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
				resultStr.append("\"");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr.append("\"");
		}
		resultStr.append("}");
		return resultStr.toString();
	}
	
	/**
	 * Writes the static flag, which the repeat check of every instance reads.
	 */
	public void setIsPaying(boolean isPay) {
		isPaying = isPay;
	}

	public void setPritaTixCallback(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
	}

	/**
	 * Removes queued messages and callbacks of the current handler. Background threads that are
	 * still running can post new ones afterwards.
	 */
	public void onDestroy() {
		if (mChannelSdkBaseHandler != null) {
			mChannelSdkBaseHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Overrides the path that loginVerify appends to the login domain.
	 */
	public void setLoginVerifyUrl(String loginVerifyUrl) {
		this.mLoginVerifyUrl = loginVerifyUrl;
	}
	
	/**
	 * 谷歌支付 充值成功通知后台
	 * 
	 * @param isConsume 是否消耗
	 * @param pritatixNo 订单号
	 * @param productId 产品ID
	 * @param params 上报参数
	 * @param reportData 充值上报数据
	 * @param times 重推次数
	 * @param payCheckUrl 支付校验地址
	 * @param callable 回调
	 */
	protected void seaGooglePayNotifyToServer(
			final boolean isConsume,
    		final String pritatixNo,
    		final String productId,
    		final String params, 
    		final String reportData,
    		final int times, 
    		final String payCheckUrl,
    		final Callable callable) {
		// The waiting tip is posted to the UI thread. With a null activity, the tip is skipped and
		// the notify still runs.
		try {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() { 
					public void run() {
						String waitOrderString = ResUtil.getLocalString("lt_android_wait_order_msg");
						if (PreCheck.isAnyBlank(waitOrderString))
							waitOrderString = ResUtil.getString(mActivity, ResId.string.lt_wait_order_msg);
						ProgressUtil.showPayTip(mActivity, waitOrderString);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		(new Thread(new Runnable() {
			public void run() {
				boolean isSucc = false;
				// Up to times attempts. doSeaGooglePayNotify returns true for any real server
				// status, so only missing replies, blank or "error" statuses and exceptions are
				// retried.
				for (int i = times; i > 0; i--) {
					isSucc = doSeaGooglePayNotify(
							pritatixNo,
							productId,
							params,
							payCheckUrl,
							reportData, 
							callable);
					if (isSucc)
						break;
				}
				// All attempts failed: the payment ends as a failure with status -99, and the
				// callable is told PAY_ACTION_NOTIFY_SERVER_NOT_DONE before the message is queued.
				if (!isSucc) {
					Message msg = mChannelSdkBaseHandler.obtainMessage();
					Bundle notifyDataBundle = new Bundle();
					msg.what = BaseConstantUtil.MSG_PAY_FAIL;
					notifyDataBundle.putString("resultMsg", "unknown error");
					notifyDataBundle.putString("status", "-99");
					msg.setData(notifyDataBundle);
					if (callable != null)
						callable.call(ChannelConstant.PAY_ACTION_NOTIFY_SERVER_NOT_DONE);
					mChannelSdkBaseHandler.sendMessage(msg);

				}
			}
		})).start();
	}

	/**
	 * One attempt, with a charge report sent before the request and another carrying the outcome
	 * tag. Unlike doPayNotify, it never touches the saved order file and never retries on 20015,
	 * 30001 or 70007. 20015 fails with PAY_ACTION_NOTIFY_SERVER_DONE; 30001 and 70007 fail with
	 * PAY_ACTION_NOTIFY_SERVER_NOT_DONE; other non-success statuses fail with DONE.
	 */
	private boolean doSeaGooglePayNotify(
            String pritatixNo,
            String productId,
            String paramStr,
            String url,
            String reportData,
            Callable callable) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("notifyParams", paramStr);
        paramMap.put("reportData", reportData);
        paramMap.put("url", url);
        // paramMap is shared by the pre-request report and the result report. chargeReport adds
        // language fields to it, and the server reply is added under response.
        paramMap.put("isLostOrder", "0");
        
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("productId", productId);
        dataMap.put("pritatixNo", pritatixNo);
        dataMap.put("extendMsg", "调用服务端校验充值接口");
        chargeReport(ChannelConstant.ELEMENT_PAY_NOTIFY_SERVER, dataMap, paramMap);
        
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("productId", productId);
        reportMap.put("pritatixNo", pritatixNo);

		try {
			Map<String, String> map = HttpUtils.httpPostJson(Map.class, url, paramStr);
			paramMap.put("response", map);
			if (map == null) {
				reportMap.put("failInfo", "服务端返回状态码[无]");
                reportMap.put("extendMsg", "校验通知结果[-301]");
                chargeReport(ChannelConstant.ELEMENT_PAY_NOTIFY_SERVER_RESULT, reportMap, paramMap);
				return false;
			}
			String status = map.get(BaseConstantUtil.STATUS);
			reportMap.put("failInfo", String.format("服务端返回status[%s]", status));
			// 服务器异常，再次推送 
			if (PreCheck.isAnyBlank(status) || "error".equals(status)) {
				reportMap.put("extendMsg", "校验通知结果[-302]");
                chargeReport(ChannelConstant.ELEMENT_PAY_NOTIFY_SERVER_RESULT, reportMap, paramMap);
				return false;
			}

			Message msg = mChannelSdkBaseHandler.obtainMessage();
			Bundle notifyDataBundle = new Bundle();
			// 上报成功则通知客户端充值成功
			if ("success".equals(status)
					|| BaseConstantUtil.STATUS_SUCCESS.equals(status)
					|| "70018".equals(status)) {
				// 拼接充值数据
				if (!TextUtils.isEmpty(reportData)) {
					notifyDataBundle.putString("reportData", reportData);
				}
				// The success bundle uses the instance fields, not the pritatixNo and productId
				// arguments of this call.
				notifyDataBundle.putString("currency", mCurrency);
				notifyDataBundle.putString("gameOrder", mGameOrder);
				notifyDataBundle.putString("money", mAmount);
				notifyDataBundle.putString("pritatixNo", mPritatixNo);
				notifyDataBundle.putString("productId", mProductId);
				msg.what = BaseConstantUtil.MSG_PAY_SUCCESS;
				msg.setData(notifyDataBundle);
				if (callable != null)
					callable.call(ChannelConstant.PAY_ACTION_NOTIFY_SERVER_DONE);
				mChannelSdkBaseHandler.sendMessage(msg);
				
				return true;
			} else if ("20015".equals(status)) {
				msg.what = BaseConstantUtil.MSG_PAY_FAIL;
				String message = map.get("message");
				if (message != null) {
					notifyDataBundle.putString("resultMsg", message);
					notifyDataBundle.putString("status", status);
					msg.setData(notifyDataBundle);
				}
				reportMap.put("extendMsg", "校验通知结果[-303]");
                chargeReport(ChannelConstant.ELEMENT_PAY_NOTIFY_SERVER_RESULT, reportMap, paramMap);
				if (callable != null)
					callable.call(ChannelConstant.PAY_ACTION_NOTIFY_SERVER_DONE);
				mChannelSdkBaseHandler.sendMessage(msg);
				return true;
			} else if ("30001".equals(status) || "70007".equals(status)) {
				msg.what = BaseConstantUtil.MSG_PAY_FAIL;
				String message = map.get("message");
				if (message != null) {
					notifyDataBundle.putString("resultMsg", message);
					notifyDataBundle.putString("status", status);
					msg.setData(notifyDataBundle);
				}
				reportMap.put("extendMsg", "校验通知结果[-304]");
                chargeReport(ChannelConstant.ELEMENT_PAY_NOTIFY_SERVER_RESULT, reportMap, paramMap);
				if (callable != null)
					callable.call(ChannelConstant.PAY_ACTION_NOTIFY_SERVER_NOT_DONE);
				mChannelSdkBaseHandler.sendMessage(msg);
				return true;
			} else { 
				msg.what = BaseConstantUtil.MSG_PAY_FAIL;
				String message = map.get("message");
				if (message != null) {
					notifyDataBundle.putString("resultMsg", message);
					notifyDataBundle.putString("status", status);
					msg.setData(notifyDataBundle);
				}
				reportMap.put("extendMsg", "校验通知结果[-305]");
				chargeReport(ChannelConstant.ELEMENT_PAY_NOTIFY_SERVER_RESULT, reportMap, paramMap);
				if (callable != null)
					callable.call(ChannelConstant.PAY_ACTION_NOTIFY_SERVER_DONE);
				mChannelSdkBaseHandler.sendMessage(msg);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			reportMap.put("extendMsg", "校验通知结果[-306]");
            chargeReport(ChannelConstant.ELEMENT_PAY_NOTIFY_SERVER_RESULT, reportMap, paramMap);
            return false;
		}
	}
	
	/**
	 * Builds a charge report for a failed order or payment on the two channels. The event name and
	 * channel text switch from the defaults when the channel is CHANNEL_ONE_STORE. Fields come
	 * from the reportMsg JSON; an absent key becomes the text "null" through String.valueOf.
	 * productId and pritatixNo fall back to the instance fields when PreCheck finds them blank.
	 */
	private void payFailReport(String reportMsg, PayBackBean payBackResult) {
        String elementName = ChannelConstant.ELEMENT_RECHARGE_PAY_FAIL;
		String payChannelName = "Google";
		if (ChannelConstant.CHANNEL_ONE_STORE.equals(mChannelNo)) {
		    elementName = "OneStorePayFail";
			payChannelName = "OneStore";
		}
		String errorMsg = payChannelName + "充值失败";
        String productId = null;
        String pritatixNo = null;
        String extendMsg = errorMsg;
        String failInfo = null;
        String logMsg = null;
        String gameParams = null;
        String orderInfo = null;
        String responseCode = null;
        String responseMessage = null;
        String billingResult = null;
        
        Map<String, Object> reportMap = null;
		try {
            if (!PreCheck.isAnyBlankOrNull(reportMsg)) {
                reportMap = JsonUtil.getInstance().fromJson(reportMsg, Map.class);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
		    if (reportMap != null && reportMap.size() > 0) {
		        productId = String.valueOf(reportMap.get("productId"));
                pritatixNo = String.valueOf(reportMap.get("pritatixNo"));
                failInfo = String.valueOf(reportMap.get("failInfo"));
                billingResult = String.valueOf(reportMap.get("billingResult"));
                // userCancel "1" replaces the failure text with a cancel text in extendMsg.
                if ("1".equals(reportMap.get("userCancel"))) {
                    extendMsg = payChannelName + "取消充值";
                }
                logMsg = String.valueOf(reportMap.get("logMsg"));
                gameParams = String.valueOf(reportMap.get("gameParams"));
                orderInfo = String.valueOf(reportMap.get("orderInfo"));
                responseCode = String.valueOf(reportMap.get("responseCode"));
                responseMessage = String.valueOf(reportMap.get("responseMessage"));
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (PreCheck.isAnyBlankOrNull(productId)) {
		    productId = mProductId;
		}
		if (PreCheck.isAnyBlankOrNull(pritatixNo)) {
		    pritatixNo = mPritatixNo;
		}
		// The placeholder text is kept when the bean cannot be serialized.
		String payBackJson = "返回给游戏的数据";
		if (payBackResult != null) {
			try {
                payBackJson = JsonUtil.getInstance().toJson(payBackResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		
		Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("productId", productId);
        dataMap.put("pritatixNo", pritatixNo);
        dataMap.put("extendMsg", extendMsg);
        dataMap.put("failInfo", failInfo);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("logMsg", logMsg);
        paramMap.put("gameParams", gameParams);
        paramMap.put("orderInfo", orderInfo);
        paramMap.put("responseCode", responseCode);
        paramMap.put("responseMessage", responseMessage);
        paramMap.put("billingResult", billingResult);
        paramMap.put("payBackBean", payBackJson);
        chargeReport(elementName, dataMap, paramMap);
	}
	
	/**
	 * Adds a millisecond trigger time and replaces pritatixNo with the result of
	 * ChargeLogReportUtils.getDecodePritatixNo for this channel. It appends the current language
	 * code and version to paramMap, nests paramMap under params, and sends the JSON through
	 * ShushuLogHelper. Both maps passed in are modified. Any exception is swallowed, so a
	 * reporting error never reaches the payment flow.
	 */
	private void chargeReport(String elementName, Map<String, Object> dataMap, Map<String, Object> paramMap) {
        try {
            if (dataMap == null)
                dataMap = new HashMap<>();
            dataMap.put("triggerTime", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
            dataMap.put("pritatixNo", ChargeLogReportUtils.getDecodePritatixNo(mChannelNo, String.valueOf(dataMap.get("pritatixNo"))));
            if (paramMap == null)
                paramMap = new HashMap<>();
            String languageCode = LocalLanguageUtil.getInstance().getCurrentLanguage();
            paramMap.put("languageCode", languageCode);
            paramMap.put("languageVer", LocalLanguageUtil.getInstance().getCurrentVersion(languageCode));
            dataMap.put("params", paramMap);
            
            String dataStr = JsonUtil.getInstance().toJson(dataMap);
            ShushuLogHelper.getInstance().rechargeReport(mActivity, elementName, dataStr, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
