/*
 * Wraps the AppsFlyer SDK as a monitoring plug. init reads the "appsflyer" plug config and needs a
 * non-blank authKey. It turns on debug logging when isSandbox is "2", then initializes and starts
 * the SDK with a listener that only logs attribution results, and caches the AppsFlyer UID.
 * getData hands that cached UID to callers. eventReport turns a game event and its optional JSON
 * value into an AppsFlyer event map, adding revenue fields for type "5" purchases. The activity
 * lifecycle callbacks do nothing.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * AppsFlyer 日志插件
 *
 */
public class AppsflyerLog extends MonitorPlug
		implements PlugManager.IActivityActionListener {

	/**
	 * Kept from init for starting the SDK, reading the Android ID and logging events in
	 * eventReport.
	 */
	private Context mContext;
	/**
	 * Stays null if init returned early or threw before the UID was read.
	 */
	private String mAppsFlyerUid;

	@Override
	public void init(Context cxt) {
		mContext = cxt;
		// Registration happens before the config checks, so the plug stays registered even when
		// AppsFlyer is never initialized.
		PlugManager.getInstance().registerActivityActionListener(this);

		Map<String, Object> params = SdkConfigManager.getInstanse()
				.getPlugConfig("appsflyer");
		if (null == params || params.isEmpty()) {
			Log.e(ConstantUtil.TAG, "appsflyer params 未配置!");
			return;
		}
		String authKey = String.valueOf(params.get("authKey"));
		if (PreCheck.isAnyBlankOrNull(authKey)) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "appsflyer key is null !!!");
			return;
		}
		try {
			String isSandbox = String.valueOf(params.get("isSandbox"));
			// Only the exact text "2" turns debug logging on, and any other value or a missing key
			// leaves it off.
			if (isSandbox != null && isSandbox.length() > 0 && isSandbox.equals("2")) {
				// 日志开启
				AppsFlyerLib.getInstance().setDebugLog(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
				@Override
				public void onConversionDataSuccess(
						Map<String, Object> conversionData) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG,
							"conversionData: " + new Gson().toJson(conversionData));
				}

				@Override
				public void onConversionDataFail(String errorMessage) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG,
							"error getting conversion data: " + errorMessage);

				}

				@Override
				public void onAppOpenAttribution(Map<String, String> attributionData) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG,
							"attributionData: " + new Gson().toJson(attributionData));
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
					BaseUtil.logDebugMsg(ConstantUtil.TAG,
							"error onAttributionFailure : " + errorMessage);
				}
			};
			// init must come before start, and the UID is read only after both have run without
			// throwing.
			AppsFlyerLib.getInstance().init(authKey, conversionListener, cxt);
			AppsFlyerLib.getInstance().start(mContext);
			mAppsFlyerUid= AppsFlyerLib.getInstance().getAppsFlyerUID(cxt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getData(String key, Callable callable) {
		// The key argument does not affect the result here, and every caller receives the same
		// cached UID.
		super.getData(key, callable);
		if (null != callable) {
			// The callback gets mAppsFlyerUid whatever the key is, and it may be null.
			callable.call(mAppsFlyerUid);
		}
	}

	/**
	 * These lifecycle hooks are empty, and onNewIntent returns false so the intent is not marked
	 * as handled.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void eventReport(String key, String value) {
		try {
			BaseUtil.logDebugMsg(ConstantUtil.TAG,"游戏上报 Appsflyer key："+key+"，value："+value);

			Map<String, Object> afMap = new HashMap<>();
			// Every event carries the game code, the channel and the Android ID, even when value
			// is empty.
			afMap.put("gameCode", PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME));
			afMap.put("channel", PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE));
			afMap.put("Androidid", PhoneUtil.getAndroidId(mContext));
			if (!TextUtils.isEmpty(value)){
				try {
					JSONObject valueJson = new JSONObject(value);
					// For a purchase the price is taken as hundredths: a price of "699" gives
					// af_revenue 6.99, with the currency copied as given. A missing price or
					// currency throws, which falls through to the catch below.
					if ("5".equals(valueJson.optString("type"))) {
						double af_revenue = Double.parseDouble(valueJson.getString("price")) / 100;
						String af_currency = valueJson.getString("currency");
						afMap.put("af_revenue", af_revenue);
						afMap.put("af_currency", af_currency);
					}
					// Every JSON field is copied as a string after the revenue fields, so a field
					// named af_revenue or channel would overwrite the value set above.
					Iterator<String> keys = valueJson.keys();
					while (keys.hasNext()) {
						String next = keys.next();
						afMap.put(next, valueJson.optString(next));
					}
				} catch (Exception e) {
					e.printStackTrace();
					BaseUtil.logDebugMsg(ConstantUtil.TAG,"游戏上报 AppsFlyer 解析参数失败；");
					afMap.put(key,value);
				}
			}

			// The request listener only logs success or the error code and description, and
			// nothing is retried.
			AppsFlyerLib.getInstance().logEvent(
					mContext,
					key,
					afMap,
					new AppsFlyerRequestListener() {
						@Override
						public void onSuccess() {
							BaseUtil.logDebugMsg(ConstantUtil.TAG,
									"AppsFlyerEvent sent successfully");
						}

						@Override
						public void onError(int code, String description) {
							BaseUtil.logDebugMsg(ConstantUtil.TAG,
									"AppsFlyerEvent failed to be sent:\n" +
											"Error code: " + code + "\n"
											+ "Error description: " + description);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
