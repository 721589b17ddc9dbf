/*
 * Sends Google Play payment events as JSON through ShushuLogHelper.rechargeReport, catching and
 * printing any exception so a failed report never reaches the caller. Both overloads work the same
 * way. Each lazily loads the channel type into the shared singleton field, decodes the order
 * number with it, and stamps the time to the millisecond. Each then adds the current language code
 * and version to a nested "params" map before serializing. The first overload builds its top-level
 * map itself, while the second writes into the map the caller passes.
 */
package com.pritatix.sdk.pay.google;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.ChargeLogReportUtils;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PayReportHelper {
    /**
     * Read from the properties on the first report, or again whenever the check finds it blank,
     * then kept on the singleton and reused by both overloads.
     */
    private String mChannelNo;

    /**
     * The holder class is only initialized on the first call, and JVM class initialization creates
     * the single instance once.
     */
    public static PayReportHelper getInstance() {
        return PayReportHelper.PayReportHolder.INSTANCE;
    }

    private PayReportHelper() {
    }

    /**
     * 支付上报
     *
     * @param activity         Activity
     * @param eventName        上报节点
     * @param channelOrderNo   订单号
     * @param productId        商品ID
     * @param extendMsg        透传参数
     * @param billingResult    google方法返回值
     * @param map              附加上报参数
     */
    public void googleChargeReport(Activity activity, String eventName, String channelOrderNo, String productId, String extendMsg, BillingResult billingResult, Map<String, Object> map) {
        try {
            if (PreCheck.isAnyBlankOrNull(mChannelNo)) {
                mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            }
            // The order number is decoded with the channel type before it is reported as
            // "pritatixNo".
            channelOrderNo = ChargeLogReportUtils.getDecodePritatixNo(mChannelNo, channelOrderNo);

            Map<String, Object> reportMap = new HashMap<>();
            String currentDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            String languageCode = LocalLanguageUtil.getInstance().getCurrentLanguage();

            reportMap.put("productId", productId);
            reportMap.put("pritatixNo", channelOrderNo);
            reportMap.put("triggerTime", currentDate);
            reportMap.put("extendMsg", extendMsg);

            // A caller-supplied map is written into directly, so the language and billing keys
            // stay in that map after the call returns.
            if (map == null) {
                map = new HashMap<>();
            }

            map.put("languageCode", languageCode);
            map.put("languageVer", LocalLanguageUtil.getInstance().getCurrentVersion(languageCode));

            // The billing entries are added only when billingResult is non-null, and the map then
            // holds the BillingResult object itself as well as its response code and debug
            // message.
            if (billingResult != null && !PreCheck.isAnyBlank(String.valueOf(billingResult.getResponseCode()))) {
                map.put("billingResult", billingResult);
                map.put("responseCode", billingResult.getResponseCode());
                map.put("responseMessage", billingResult.getDebugMessage());
            }

            reportMap.put("params", map);

            // String.valueOf turns a missing failInfo into the text "null", which then goes
            // through the same PreCheck test as any other value. A value that passes is repeated
            // at the top level next to its copy inside "params".
            String failInfo = String.valueOf(map.get("failInfo"));
            if (!PreCheck.isAnyBlankOrNull(failInfo)) {
                reportMap.put("failInfo", failInfo);
            }

            String jsonString = JsonUtil.getInstance().toJson(reportMap);
            ShushuLogHelper.getInstance().rechargeReport(activity, eventName, jsonString, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付上报
     *
     * @param activity    Activity
     * @param eventName   上报节点
     * @param datamap     基础上报参数，包含 pritatixNo
     * @param paramsParam 附加上报参数
     */

    public void googleChargeReport(Activity activity, String eventName, Map<String, Object> datamap, Map<String, Object> paramsParam) {
        // Unlike the first overload, datamap itself becomes the top-level report, so its
        // triggerTime, pritatixNo and params entries are overwritten in the caller's map.
        try {
            if (PreCheck.isAnyBlankOrNull(mChannelNo)) {
                mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            }

            if (datamap == null) {
                datamap = new HashMap<>();
            }
            String currentDate = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            datamap.put("triggerTime", currentDate);

            // pritatixNo is read from datamap, decoded with the channel type and written back over
            // the original value.
            String pritatixNo = String.valueOf(datamap.get("pritatixNo"));
            pritatixNo = ChargeLogReportUtils.getDecodePritatixNo(mChannelNo, pritatixNo);
            datamap.put("pritatixNo", pritatixNo);

            if (paramsParam == null) {
                paramsParam = new HashMap<>();
            }
            String languageCode = LocalLanguageUtil.getInstance().getCurrentLanguage();
            // These keys start with a capital letter, while the first overload writes
            // "languageCode" and "languageVer".
            paramsParam.put("LanguageCode", languageCode);
            paramsParam.put("LanguageVer", LocalLanguageUtil.getInstance().getCurrentVersion(languageCode));

            datamap.put("params", paramsParam);

            String jsonString = JsonUtil.getInstance().toJson(datamap);
            ShushuLogHelper.getInstance().rechargeReport(activity, eventName, jsonString, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class PayReportHolder {
        private static final PayReportHelper INSTANCE = new PayReportHelper();
    }
}
