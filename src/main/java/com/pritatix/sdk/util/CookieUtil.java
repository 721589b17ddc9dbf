/*
 * Builds MD5 digest strings from user, order and package values. createPayCookie hashes a plain
 * concatenation with a SocketHelper value appended. The others wrap their fields in parentheses
 * separated by '%'. All of them except encryptLoginCookie append today's date as yyyyMMdd, so
 * their result changes when the local date changes. Those builders catch any failure and return an
 * empty string.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SocketHelper;

import java.util.Date;

public class CookieUtil {

	/**
	 * Fields are joined with no separator, and there is no try block, so an exception from either
	 * call reaches the caller.
	 */
	public static String createPayCookie(String orderNo, String userKey,String gameUserId) {
		String tmp = orderNo + userKey + gameUserId + SocketHelper.G3();
		return MD5Util.getMD5(tmp);
	}

	public static String encryptMobileCookie(String userSid, String packageName) {
		String result = "";
		StringBuffer source = new StringBuffer();
		try {
			// For userSid "s1" and packageName "p", the hashed source is "(s1%p%yyyyMMdd)", with
			// the current day filled in.
			source.append("(").append(userSid)
					.append("%").append(packageName)
					.append("%")
					.append(DateUtil.getDateStrCompact(new Date()))
					.append(")");
			result = MD5Util.getMD5(source.toString());
		} catch (Exception e) {
		}
		return result;
	}

	public static String encryptMobileCookie(String userName, String userSid,
			String packageName) {
		String result = "";
		StringBuffer source = new StringBuffer();
		try {
			source.append("(").append(userName).append("%").append(userSid)
					.append("%").append(packageName).append("%")
					.append(DateUtil.getDateStrCompact(new Date()))
					.append(")");
			result = MD5Util.getMD5(source.toString());
		} catch (Exception e) {
		}
		return result;
	}

	public static String encryptMsg(String msg, String packageName) {
		String result = "";
		StringBuffer source = new StringBuffer();
		try {
			source.append("(").append(msg).append("%").append(packageName)
					.append("%")
					.append(DateUtil.getDateStrCompact(new Date()))
					.append(")");
			result = MD5Util.getMD5(source.toString());
		} catch (Exception e) {
		}
		return result;
	}

	public static String encryptMsgMd5(String msg, String packageName) {
		String result = "";
		StringBuffer source = new StringBuffer();
		try {
			source.append("(").append(msg).append("%").append(packageName)
					.append("%")
					.append(DateUtil.getDateStrCompact(new Date()))
					.append(")");
			result = MD5Util.getMd5(source.toString());
		} catch (Exception e) {
		}
		return result;
	}

	public static String encryptLoginCookie(String userName, String userSid,
			String packageName) {
		String result = "";
		StringBuffer source = new StringBuffer();
		// There is no date part, so the same name, sid and package give the same digest on every
		// day.
		try {
			source.append("(").append(userName).append("%").append(userSid)
					.append("%")
					.append(packageName).append(")");
			result = MD5Util.getMD5(source.toString());
		} catch (Exception e) {
		}
		return result;
	}
}
