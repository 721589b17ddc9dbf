/*
 * String result codes and Google Play notification settings for the pay code; the notify path is
 * decrypted by AesUtil when the class is initialized.
 */
package com.pritatix.sdk.pay.google;

import com.pritatix.sdk.util.AesUtil;

public class PayConstant {

    public static final String PAY_SUCCESS_CODE = "1";                   //充值成功
    public static final String PAY_FAIL_CODE = "-1";    //充值失败
    public static final String REQ_PRODUCT_SUCCESS = "0";                //请求商品信息成功
    public static final String REQ_PRODUCT_FAIL = "-97";                 //请求商品信息失败
    public static final String REQ_PRODUCT_RESULT_NULL = "-98";          //请求查询结果为空
    public static final String REQ_PRODUCT_EXCEPTION = "-99";            //请求商品信息异常

    /**
     * Appended to the configured pay base URL in OrderManager.seaPayNotifyToServerNoTips.
     */
    public static final String GOOGLE_PAY_NOTIFY_URL = AesUtil.decrypt("");  //google支付 服务器校验url


    public static final String GOOGLE_PAY_PROCESS_LAUNCH = "1";
    /**
     * Number of posts seaPayNotifyToServerNoTips makes before reporting "not_done".
     */
    public static final int GOOGLE_PAY_NOTIFY_REPUSH_TIMES = 3;   //google 通知重发次数

}
