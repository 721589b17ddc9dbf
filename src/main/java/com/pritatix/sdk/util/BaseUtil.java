package com.pritatix.sdk.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BaseUtil {
	private static boolean DEBUG;
	private static boolean inited;
	private static final String DEFAULT_TAG = "BaseUtil";
	private static final String DEFAULT_MSG = "The message is null!";
	private static Map<String, Long> records = new HashMap<String, Long>();

	/**
	 * 官方渠道
	 * 
	 * @param channel
	 * @return
	 */
	public static boolean isOfficial(String channel) {
		return "110001".equals(channel)
				|| "610001".equals(channel)
				|| "610002".equals(channel)
				|| "710001".equals(channel);
	}

	/**
	 * GP登录渠道 google play 渠道
	 * 
	 * @param channel
	 * @return
	 */
	public static boolean userGpLogin(String channel) {
		return "310001".equals(channel)
				|| "310006".equals(channel)
				|| "310012".equals(channel);
	}

	/**
	 * 打开或者关闭 日志
	 */
	public static void configLog() {
		DEBUG = "ON".equals(PropertiesUtil.getPropertiesValue(
				PropertiesUtil.LOG_SWITCH).toUpperCase());
		inited = true;
	}

	/**
	 * 记录 log e
	 * 
	 * @param tag
	 * @param msg
	 * @param error
	 */
	public static void logErrorMsg(String tag, String msg, Exception error) {
		e(tag, msg, error);
	}

	/**
	 * 记录log e
	 * 
	 * @param tag
	 * @param message
	 */
	public static void logErrorMsg(String tag, String message) {
		e(tag, message);
	}

	/**
	 * 记录 log d
	 * 
	 * @param tag
	 * @param msg
	 * @param error
	 */
	public static void logDebugMsg(String tag, String msg, Exception error) {
		d(tag, msg, error);
	}

	/**
	 * 记录 log d
	 * 
	 * @param tag
	 * @param message
	 */
	public static void logDebugMsg(String tag, String message) {
		d(tag, message);
	}

	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	/**
	 * 按级别打印log
	 * 
	 * @param logType
	 *            日志的类型
	 * @param tag
	 *            用户指定的tag
	 * @param msg
	 *            用户想要log的内容
	 * @param needLocate
	 *            是否需要快速定位信息
	 * @param tr
	 *            异常
	 */
	private static void log(int logType, String tag, String msg,
			boolean needLocate, Throwable tr) {

		if (!inited) {
			configLog();
		}
		if (!DEBUG) {
			return;
		}

		if(tag==null)tag=DEFAULT_TAG ;
		if(msg==null)msg=DEFAULT_MSG;
	
	
		switch (logType) {
		case Log.VERBOSE: {
			if (needLocate) {
				tr = tr == null ? new Throwable() : tr;
				Log.v(tag, msg, tr);
			} else {
				Log.v(tag, msg);
			}
			break;
		}
		case Log.DEBUG: {
			if (needLocate) {
				tr = tr == null ? new Throwable() : tr;
				Log.d(tag, msg, tr);
			} else {
				Log.d(tag, msg);
			}
			break;
		}
		case Log.INFO: {
			if (needLocate) {
				tr = tr == null ? new Throwable() : tr;
				Log.i(tag, msg, tr);
			} else {
				Log.i(tag, msg);
			}
			break;
		}
		case Log.WARN: {
			if (needLocate) {
				tr = tr == null ? new Throwable() : tr;
				Log.w(tag, msg, tr);
			} else {
				Log.w(tag, msg);
			}
			break;
		}
		case Log.ERROR:
		case Log.ASSERT: {
			if (needLocate) {
				tr = tr == null ? new Throwable() : tr;
				Log.e(tag, msg, tr);
			} else {
				Log.e(tag, msg);
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 记录Debug级别的日志
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param needLocateCode
	 *            定为Code位置
	 */
	public static void d(String tag, String msg, boolean needLocateCode) {
		log(Log.DEBUG, tag, msg, needLocateCode, null);
	}

	/**
	 * 记录Info级别的日志信息
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param needLocateCode
	 *            定为Code位置
	 */
	public static void i(String tag, String msg, boolean needLocateCode) {
		log(Log.INFO, tag, msg, needLocateCode, null);
	}

	/**
	 * 记录Warn级别的日志信息
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param needLocateCode
	 *            定为Code位置
	 */
	public static void w(String tag, String msg, boolean needLocateCode) {
		log(Log.WARN, tag, msg, needLocateCode, null);
	}

	/**
	 * 记录Error级别的日志信息
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param needLocateCode
	 *            定为Code位置
	 */
	public static void e(String tag, String msg, boolean needLocateCode) {
		log(Log.ERROR, tag, msg, needLocateCode, null);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg, false, null);
	}

	/**
	 * 记录Info级别的日志信息
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg, false, null);
	}

	/**
	 * 记录Warn级别的日志信息
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg, false, null);
	}

	/**
	 * 记录Error级别的日志信息
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg, false, null);
	}

	/**
	 * 记录Debug级别的信息，打印异常堆栈
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param tr
	 */
	public static void d(String tag, String msg, Throwable tr) {
		log(Log.DEBUG, tag, msg, (tr != null), tr);
	}

	/**
	 * 记录Info级别的信息，打印异常堆栈
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param tr
	 */
	public static void i(String tag, String msg, Throwable tr) {
		log(Log.INFO, tag, msg, (tr != null), tr);
	}

	/**
	 * 记录Warn级别的信息，打印异常堆栈
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param tr
	 */
	public static void w(String tag, String msg, Throwable tr) {
		log(Log.WARN, tag, msg, (tr != null), tr);
	}

	/**
	 * 记录Error级别的信息，打印异常堆栈
	 * 
	 * @param tag
	 *            unified LOG_TAG
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr) {
		log(Log.ERROR, tag, msg, (tr != null), tr);
	}

	/**
	 * 该方法用于判断快速点击事件。它将会记录上次点击事件的时间，然后比较这次点击事件与上次时间的差值，当差值在一秒以内时，则返回true。
	 * 
	 * 那么程序会根据标记符，做点击事件的屏蔽。返回false时，则表示两次点击事件的发生时间超过了一秒
	 * 
	 * @return 是否是快速点击
	 */
	public static boolean isFastClick() {
		boolean result = false;
		try {
			if (records.size() > 1000) {
				records.clear();
			}
			// 获取快速点击事件记录的键值key
			Throwable ts = new Throwable();
			StackTraceElement[] stes = ts.getStackTrace();
			StackTraceElement ste = stes[1];
			String key = ste.getFileName() + ste.getLineNumber();

			// 获取上次点击事件记录
			Long lastClickTimeMills = records.get(key);
			if (lastClickTimeMills == null) {
				lastClickTimeMills = 0L;
			}

			// 判断是否为快速点击,并更新新的点击时间戳
			long nowTimeMills = System.currentTimeMillis();
			records.put(key, nowTimeMills);
			if (0 < nowTimeMills - lastClickTimeMills
					&& nowTimeMills - lastClickTimeMills < 1000) {
				result = true;
			}

		} catch (Exception e) {
			// 出现异常,则不阻塞点击事件
			e.printStackTrace();
		}
		return result;
	}

}
