/*
 * Translates text supplied by the game through a remote HTTP service, as a tool plug. init reads
 * the game and channel properties and the "cloudTrans" plug config (on/off switch, URL override,
 * secret id), then creates a four-thread pool, so start depends on init having run. start
 * validates a JSON-string or map parameter and hands the work to the pool, where translate builds
 * an AES-encrypted JSON body and posts it asynchronously. Each outcome, including validation
 * failures and exceptions, reaches the caller through notifyGame as a JSON string with status,
 * message and a data map that echoes the original param.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * @description: 文本云翻译
 */
public class CloudTranslation extends ToolPlug implements PlugManager.IActivityActionListener {
	/**
	 * Set to true in init and cleared only when the config status is "0"; while false, start
	 * answers with status "30".
	 */
	private boolean mIsOpen;
	private String mGame = "";
	private String mChannelId = "";
	private Context mActivity;
	private String mYdSecretId = "";
	/**
	 * Default endpoint. init replaces it only with a non-blank config URL that begins with "http".
	 */
	private String mUrl = "https://api.sdk-service.example/sdk/translate/text";//翻译接口
	/**
	 * Created at the end of init and used by start without a null check, so a start before init
	 * throws inside start's try and is reported as STATUS_FAIL.
	 */
	private ExecutorService mExecutor = null;

	/**
	 * Status codes placed in the JSON sent to the game. The server codes "40001", "40002" and
	 * "70002" are passed through unchanged.
	 */
	private final String STATUS_SUCCESS = "1";
	private final String STATUS_SYSTEM_ERROR = "0";
	private final String STATUS_FAIL = "-1";//请求失败
	private final String STATUS_UNKNOWN = "-2";//未知状态

	private final String STATUS_PARAMS_ERROR = "2";//参数错误
	private final String STATUS_CLOSE = "30";//关闭

	/**
	 * Registers for activity callbacks before reading config. If config reading throws, the plug
	 * stays registered and open, with the default URL. The pool is created after the try, so it
	 * exists even then.
	 */
	@Override
	public void init(Context context) {
		mActivity = context;
		PlugManager.getInstance().registerActivityActionListener(this);
		mIsOpen = true;
		try {
			mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
			mChannelId = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
			Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("cloudTrans");
			// An absent or empty config keeps the defaults: open, built-in URL and empty secret
			// id.
			if (plugConfig != null && plugConfig.size() > 0) {
				String platformSwitch = String.valueOf(plugConfig.get("status"));//0关闭
				if ("0".equals(platformSwitch)) {
					mIsOpen = false;
				}
				String url = String.valueOf(plugConfig.get("url"));//请求地址
				if (!PreCheck.isAnyBlankOrNull(url) && url.startsWith("http")) {
					mUrl = url;
				}
				mYdSecretId = String.valueOf(plugConfig.get("ydSecretId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "CloudTranslation初始化失败", e);
		}
		mExecutor = Executors.newFixedThreadPool(4);
	}

	/**
	 * The order of checks decides which error the caller sees: null callback, then closed switch,
	 * blank param, unparseable param, content, targetLanguage and sid. A null callback is only
	 * logged, since there is nothing to notify. Only the blank-param case echoes an empty param.
	 */
	@Override
	public void start(Context context, final Callable<Object> callable, final String param) {
		super.start(context, callable, param);
		try {
			if (callable == null) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "传入回调为空！");
				return;
			}
			if (!mIsOpen) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "功能不可用！");
				notifyGame(STATUS_CLOSE, "功能不可用！", param, callable);
				return;
			}
			if (PreCheck.isAnyBlankOrNull(param)) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "param 参数不能为空！");
				notifyGame(STATUS_PARAMS_ERROR, "param 参数不能为空！", "", callable);
				return;
			}

			final Map<String, Object> params = getParams(param);
			if (params == null || params.size() < 1) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "参数解析异常，请检查！");
				notifyGame(STATUS_PARAMS_ERROR, "参数解析异常，请检查！", param, callable);
				return;
			}

			final String targetLanguage = String.valueOf(params.get("targetLanguage"));
			// A missing sourceLanguage or content becomes "" rather than the text "null" that
			// String.valueOf gives for a null object. The blank check below therefore catches a
			// missing content, and translate leaves out a missing source language.
			final String sourceLanguage = params.get("sourceLanguage") == null ? "" : String.valueOf(params.get("sourceLanguage"));
			final String sid = String.valueOf(params.get("sid"));
			final String content = params.get("content") == null ? "" : String.valueOf(params.get("content"));//翻译内容
			if (PreCheck.isAnyBlank(content)) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "content为空！");
				notifyGame(STATUS_PARAMS_ERROR, "content为空！", param, callable);
				return;
			}
			if (PreCheck.isAnyBlankOrNull(targetLanguage)) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "目标语言代码为空！");
				notifyGame(STATUS_PARAMS_ERROR, "目标语言代码为空！", param, callable);
				return;
			}
			if (PreCheck.isAnyBlankOrNull(sid)) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "sid为空！");
				notifyGame(STATUS_PARAMS_ERROR, "sid为空！", param, callable);
				return;
			}

			// The request runs on the pool, so start returns at once. The callback fires later,
			// from the result of the asynchronous post.
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					translate(content, targetLanguage, sid, sourceLanguage, param, callable);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "start 发生异常！");
			notifyGame(STATUS_FAIL, "start 发生异常！", param, callable);
		}
	}

	@Override
	public void eventReport(Context context, String eventKey, String eventValue, Callable<Object> callable) {
		super.eventReport(context, eventKey, eventValue, callable);
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * The body holds the game and channel from init, the caller's fields and os fixed at 1.
	 * sourceLanguage, ydSecretId and imei are added only when non-blank. The whole map is
	 * serialised to JSON, AES-encrypted and posted as the request data with a JSON content-type
	 * header.
	 */
	private void translate(final String content, final String targetLanguage, final String sid, final String sourceLanguage, final String param, final Callable<Object> callable) {
		try {
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			Map<String, Object> bodyMap = new HashMap<>();
			bodyMap.put("game", mGame);
			bodyMap.put("channelId", mChannelId);
			bodyMap.put("content", content);
			bodyMap.put("targetLanguage", targetLanguage);
			bodyMap.put("sid", sid);
			bodyMap.put("os", 1);
			if (!PreCheck.isAnyBlankOrNull(sourceLanguage)) {
				bodyMap.put("sourceLanguage", sourceLanguage);
			}
			if (!PreCheck.isAnyBlankOrNull(mYdSecretId)) {
				bodyMap.put("ydSecretId", mYdSecretId);
			}
			String imei = PhoneUtil.getImei(mActivity);
			if (!PreCheck.isAnyBlankOrNull(imei)) {
				bodyMap.put("imei", imei);
			}
			String postData = AesUtil.encrypt(JsonUtil.getInstanceNoCode().toJson(bodyMap));
			HttpUtils.asyncPost(mUrl, postData, headers, new Callable<String>() {
				@Override
				public void call(String result) {
					BaseUtil.logErrorMsg(ConstantUtil.TAG, "======result:" + result);
					// A blank result, or one containing the network-error text, counts as a
					// transport failure and is reported as STATUS_FAIL with the raw result
					// appended.
					if (PreCheck.isAnyBlankOrNull(result) || result.contains("您当前网络不佳，请稍后再试")) {
						BaseUtil.logErrorMsg(ConstantUtil.TAG, "翻译请求失败！");
						notifyGame(STATUS_FAIL, "翻译请求失败！" + result, param, callable);
						return;
					}
					try {
						// getParams turns each top-level value into a string, so data reaches
						// notifyGame as a JSON string and is parsed again there.
						Map<String, Object> resultMap = getParams(result);
						if (resultMap == null || resultMap.size() < 1) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "翻译返回数据解析失败！");
                            notifyGame(STATUS_FAIL, "翻译返回数据解析失败！", param, callable);
                            return;
						}
						String status = String.valueOf(resultMap.get("status"));//状态码
						String message = String.valueOf(resultMap.get("message"));//描述信息
						Object data = resultMap.get("data");
						switch (status) {
							case STATUS_SYSTEM_ERROR: {
								notifyGame(STATUS_SUCCESS, message, param, data, callable);
								break;
							}
							case STATUS_SUCCESS: {
								notifyGame(STATUS_SYSTEM_ERROR, message, param, data, callable);
								break;
							}
							// Codes 40001, 40002 and 70002 are forwarded with the server's own
							// message; only the last two are logged.
							case "40001": {
								notifyGame(status, message, param, data, callable);
								break;
							}
							case "40002": {//	文字长度超过限制
								BaseUtil.logErrorMsg(ConstantUtil.TAG, "文字长度超过限制");
								notifyGame(status, message, param, data, callable);
								break;
							}
							case "70002": {//	请求过于频繁
								BaseUtil.logErrorMsg(ConstantUtil.TAG, "请求过于频繁");
								notifyGame(status, message, param, data, callable);
								break;
							}
							// Any other status lands here, including "null" when the response has
							// no status key. It is reported as STATUS_UNKNOWN with a fixed message
							// but still carries the response data.
							default: {//未知状态
								notifyGame(STATUS_UNKNOWN, "服务端返回未知status", param, data, callable);
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseUtil.logErrorMsg(ConstantUtil.TAG, "翻译结果处理出现异常！");
						notifyGame(STATUS_FAIL, "翻译结果处理出现异常！", param, callable);
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.logErrorMsg(ConstantUtil.TAG, "执行翻译出现异常！");
			notifyGame(STATUS_FAIL, "执行翻译出现异常！", param, callable);
		}
	}

	/**
	 * Used for outcomes with no server data, so the data map then holds only param.
	 */
	private void notifyGame(final String status, final String message, final String param, final Callable<Object> callable) {
		notifyGame(status, message, param, null, callable);
	}

	/**
	 * Builds the payload {status, message, data}. data is parsed from a JSON string or taken as a
	 * map, then param is added to it, so a server field named param is overwritten. Example: data
	 * "{\"text\":\"hi\"}" with param "p" gives data {"text":"hi","param":"p"}.
	 */
	private void notifyGame(final String status, final String message, final String param, final Object data, final Callable<Object> callable) {
		try {
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("status", status);
			// A null or blank message becomes "", so the message key is present even then.
			if (!PreCheck.isAnyBlankOrNull(message)) {
				resultMap.put("message", message);
			} else {
				resultMap.put("message", "");
			}
			Map<String, Object> dataMap = null;
			if (data != null) {
				dataMap = getParams(data);
			}
			if (dataMap == null) {
				dataMap = new HashMap<>();
			}
			dataMap.put("param", param);

			resultMap.put("data", dataMap);
			if (callable != null) {
				callable.call(JsonUtil.getInstanceNoCode().toJson(resultMap));
			}
		} catch (Exception e) {
			// The fallback payload uses STATUS_FAIL and a fixed message, parses the same data
			// again and calls the callback once more. An exception thrown here propagates to
			// whoever called notifyGame.
			e.printStackTrace();
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("status", STATUS_FAIL);
			resultMap.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
			Map<String, Object> dataMap = getParams(data);
			if (dataMap == null) {
				dataMap = new HashMap<>();
			}
			dataMap.put("param", param);

			resultMap.put("data", dataMap);
			if (callable != null) {
				callable.call(JsonUtil.getInstanceNoCode().toJson(resultMap));
			}
		}
	}

	/**
	 * Accepts a JSON object string or a Map. It returns null for null, for any other type and for
	 * unparseable JSON, whose exception is swallowed. A Map is returned as is, not copied, so keys
	 * that callers add change that same map.
	 */
	private Map<String, Object> getParams(Object data) {
		try {
			if (data == null) {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 不能为空！");
				return null;
			}
			Map result = null;
			if (data instanceof String) {
				result = jsonToHashMap(new JSONObject((String) data));
			} else if (data instanceof Map) {
				result = (Map) data;
			} else {
				BaseUtil.logErrorMsg(ConstantUtil.TAG, "data 必须为map对象或者json字符串！");
				return null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Flattens one level: optString turns numbers, nested objects and arrays into their string
	 * form. Example: {"a":1,"b":{"c":2}} becomes a→"1", b→"{\"c\":2}".
	 */
	private Map<String, Object> jsonToHashMap(JSONObject jsonObject) throws Exception {
		Map<String, Object> params = new HashMap<>();
		try {
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, jsonObject.optString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The lifecycle callbacks received through the PlugManager registration do nothing.
	 * onNewIntent returns false, reporting the intent as not handled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}
}
