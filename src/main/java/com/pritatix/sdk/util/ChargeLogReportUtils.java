/*
 * For one channel code, decrypts the order number and keeps the text before the first '%'. For any
 * other channel, a blank value, no '%' or a failure, the input comes back unchanged.
 */
package com.pritatix.sdk.util;

public class ChargeLogReportUtils {
	/**
	 * 如果是GP渠道, 则返回解析出来的雷霆订单号
	 *
	 * @param channelNo
	 * @param pritatixNo
	 * @return
	 */
	public static String getDecodePritatixNo(String channelNo, String pritatixNo) {
		try {
			if ("310001".equals(channelNo)) {
				if (!PreCheck.isAnyBlankOrNull(pritatixNo)) {
					final String decode = DesUtil.decrypt(pritatixNo);
					if (!PreCheck.isAnyBlankOrNull(decode)
							&& decode.contains("%")) {
						// Example: a decoded value "A123%x" returns "A123".
						return decode.substring(0, decode.indexOf("%"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pritatixNo;
	}
}
