package com.pritatix.sdk.util;

public class SignUtil {

    /** md5(channelNo + game + orderId + amount + sid + key), lowercase hex. */
    public static String getOrderSign(String key, String channelNo, String game, String orderId,
                                      String amount, String sid) {
        return MD5Util.getMD5(channelNo + game + orderId + amount + sid + key);
    }
}
