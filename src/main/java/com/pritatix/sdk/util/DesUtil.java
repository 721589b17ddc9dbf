/*
 * Wraps five SocketHelper calls, one per method; two of them also pass a key string. Every method
 * catches any exception, prints its stack trace and returns null, so callers must treat null as
 * failure.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.SocketHelper;

/**
 * DES加解密
 *
 */
public class DesUtil {

	public static String encrypt(String strIn) {
		try {
			return SocketHelper.E(strIn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encrypt(String strIn, String keyStr) {
		try {
			return SocketHelper.k(strIn, keyStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String strIn) {
		try {
			return SocketHelper.F(strIn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String strIn, String keyStr) {
		try {
			return SocketHelper.L(strIn, keyStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解密配置字段
	 *
	 * @param strIn
	 * @return
	 */
	public static String decryptConfig(String strIn) {
		try {
			return SocketHelper.H(strIn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
