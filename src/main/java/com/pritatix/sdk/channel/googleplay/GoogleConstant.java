/*
 * Holds Google Play channel constants: a cache file name and a login verification URL that is
 * decrypted when the class initializes.
 */
package com.pritatix.sdk.channel.googleplay;

import com.pritatix.sdk.util.AesUtil;

public class GoogleConstant {

    public static final String CACHE_FILE_NAME = "googleCache.txt";

    //------------------登录相关
    /**
     * 服务器请求验证的url
     */
    public static final String LOGIN_VERIFY_URL = AesUtil.decrypt("");


}
