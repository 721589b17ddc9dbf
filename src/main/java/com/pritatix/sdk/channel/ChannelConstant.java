/*
 * Holds shared constants for the channel layer and has no behavior of its own. It covers page
 * names, channel codes, account action names, labels for purchase steps, payment flags and notify
 * types. Every value is a compile-time constant.
 */
package com.pritatix.sdk.channel;

public class ChannelConstant {

	public final static String PAGE_REGISTER = "register";
	public final static String PAGE_FINDPWD = "findPwd";

	/**
	 * Channel codes are kept as digit strings, so callers compare them with equals rather than as
	 * numbers.
	 */
	public final static String CHANNEL_GOOGLE_PLAY = "310001";
	public final static String CHANNEL_ONE_STORE = "310006";
	public final static String CHANNEL_SAMSUNG = "310012";

	/**
	 * FacebookSdkUser puts this value under the "action" key of the message it posts when a
	 * Facebook login succeeds in bind mode.
	 */
	public static final String ACTION_CHECKBIND = "checkBind";
	public static final String ACTION_BIND = "bind";
	public static final String ACTION_CREATE = "create";
	public static final String ACTION_GUESTLOGIN = "guestLogin";
	public static final String ACTION_ACTIVATEGAME = "activateGame";
	public static final String ACTION_SWITCH = "switch"; // 切换账号
	public static final String ACTION_UPGRADE = "upgradeAccount";// 游客升级

	// Google验证
	public static final String ELEMENT_PURCHASES_UPDATED = "PurchasesUpdated";
	public static final String ELEMENT_PURCHASES_UPDATED_EXCEPTION = "PurchasesUpdatedException";
	public static final String ELEMENT_GET_PRODUCT_DETAILS = "GetProductDetails";
	public static final String ELEMENT_GET_PRODUCT_DETAILS_RESULT = "GetProductDetailsResult";
	public static final String ELEMENT_PAY_NOTIFY_SERVER = "PayNotifyServer";
	public static final String ELEMENT_PAY_NOTIFY_SERVER_RESULT = "PayNotifyServerResult";
	public static final String ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY = "LaunchGooglePay";
	public static final String ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY_EXCEPTION = "LaunchGooglePayException";
	public static final String ELEMENT_RECHARGE_CONSUME_RESULT = "GoogleConsumeResult";
	public static final String ELEMENT_PURCHASES_CONSUME_COMPLEMENT_RESULT = "GoogleComplementConsumeResult";
	public static final String ELEMENT_PURCHASES_CONSUME_ALREADY_OWNED = "ConsumeResultItemAlreadyOwned";
	public static final String ELEMENT_RECHARGE_PAY_FAIL = "PayFail";
	public static final String ELEMENT_RECHARGE_GAME_LAUNCH_PAY = "GameLaunchSdkPay";

	/**
	 * Both in-app flags are strings, not booleans: "0" is in-app and "1" is out-of-app.
	 */
	public static final String PAY_GOOGLE_IS_IN_APP = "0";
	public static final String PAY_GOOGLE_IS_OUT_APP = "1";

	public static final String PAY_ACTION_NOTIFY_SERVER_DONE = "done";
	public static final String PAY_ACTION_NOTIFY_SERVER_NOT_DONE = "not_done";

	/**
	 * The three notify types are the consecutive ints 0, 1 and 2, so code that switches on them
	 * needs one case per value.
	 */
	public static final int PAY_NOTIFY_TYPE_SERVER = 0;
	public static final int PAY_NOTIFY_TYPE_CLIENT = 1;
	public static final int PAY_NOTIFY_TYPE_CLIENT_EXTEND = 2;

}
