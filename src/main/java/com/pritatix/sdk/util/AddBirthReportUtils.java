/*
 * Sends a user's birth date to a server with an MD5 signature, and keeps a local list of birth
 * times whose reporting failed. report refills a static retry budget and hands off to doReport.
 * doReport posts through HttpUtils and queues itself again on a network-weak reply or on any
 * status other than 1 or 70013, until the budget runs out. Outcomes reach the caller only as short
 * text through the optional callable. The failure list lives in shared preferences as a JSON array
 * that saveFailData appends to, getFailData reads and cleanFailData empties.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description : 出生日期上报
 */
public class AddBirthReportUtils {

    /**
     * Static, but created in the private constructor, so it exists once the singleton is first
     * fetched. Its single thread runs report attempts, retries included, one after another.
     */
    private static ExecutorService mExecutor;

    /**
     * Retry budget shared by every report and reset to 3 by report(). Each failure tests the value
     * and then decrements it: 3, 2 and 1 pass and resend, and 0 fails. One request therefore gets
     * up to four attempts, and the final log prints -1. A report() call made while another request
     * is retrying resets the count that both use.
     */
    private static int TIMES_PUSH = 3;

    /**
     * Holder idiom: class initialization builds the instance and its executor once, on the first
     * call.
     */
    public static AddBirthReportUtils getInstance() {
        return AddBirthReportUtilHolder.INSTANCE;
    }

    private static class AddBirthReportUtilHolder {
        private final static AddBirthReportUtils INSTANCE = new AddBirthReportUtils();
    }

    private AddBirthReportUtils() {
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Callers go through here rather than doReport so the budget starts full. The callback
     * receives a short status text such as "success" or "fail 3 times", never the server body.
     */
    public void report(final String url, final Map<String, Object> params, final Callable<String> callable) {
        TIMES_PUSH = 3;
        doReport(url, params, callable);
    }

    /**
     * Each attempt is a new executor task; a resend from the response callback queues the next one
     * with the same url, params and callable.
     */
    private void doReport(final String url, final Map<String, Object> params, final Callable<String> callable) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils.asyncPost(url, params, new Callable<String>() {
                    @Override
                    public void call(String response) {
                        // An empty reply ends the report at once, with no retry.
                        if (PreCheck.isAnyBlank(response)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report result is null ! ");
                            if (callable != null) {
                                callable.call("fail");
                            }
                        } else if (response.contains(SdkConstant.LT_NETWORK_ABNORMAL_MSG)) {
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report network weak ! ");
                            if (TIMES_PUSH-- < 1) {
                                if (callable != null) {
                                    callable.call("fail 3 times");
                                }
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report network weak fail "+ TIMES_PUSH);
                            } else {
                                doReport(url, params, callable);
                            }
                        } else {
                            try {
                                // A parse failure jumps to the catch below and ends with "fail",
                                // without a retry.
                                Map<String, Object> map = JsonUtil.fromJson(response);
                                // A missing status key becomes the string "null" through
                                // String.valueOf, which is not blank, so it takes the retry branch
                                // at the end.
                                String status = String.valueOf(map.get("status"));
                                if (PreCheck.isAnyBlank(status)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "add birth report result is error !");
                                } else if ("1".equals(status)) {
                                    //上报成功
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report success");
                                    if (callable != null) {
                                        callable.call("success");
                                    }
                                } else if ("70013".equals(status)) {
                                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report success 70013");
                                    if (callable != null) {
                                        callable.call("record is exist , success ");
                                    }
                                } else {
                                    if (TIMES_PUSH-- < 1) {
                                        if (callable != null) {
                                            callable.call("fail 3 times");
                                        }
                                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "addBirth report fail "+ TIMES_PUSH);
                                    } else {
                                        doReport(url, params, callable);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callable != null) {
                                    callable.call("fail");
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * sign is the lowercase MD5 of username + birth + G_1 joined with no separator, and username
     * is "" when userBean is null. Any exception yields null, so callers must check the map before
     * posting it.
     */
    public static Map<String, Object> getAddBirthReportParams(Context context, String bornTime, UserBean userBean) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            String username = "";
            if (userBean != null) {
                username = userBean.getUsername();
            }
            String birth = bornTime;
            String sign = username + birth + BaseConstantUtil.G_1;
            String md5Sign = MD5Util.getMd5(sign);
            if (!PreCheck.isAnyBlank(md5Sign)) {
                md5Sign = md5Sign.toLowerCase();
            }
            map.put("username", username);
            map.put("birth", birth);
            map.put("sign", md5Sign);
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "addbirth report 参数生成错误");
            return null;
        }
    }

    /**
     * Appends one birth time to the JSON string list kept under key fail_report_data. Blank input
     * is ignored, duplicates are kept, and read or write errors are swallowed.
     */
    public void saveFailData(Context context, String birthTime) {
        if (PreCheck.isAnyBlank(birthTime)) {
            return;
        }
        try {
            List<String> datas = null;
            String data = (String) SharedPreferencesUtil.get(context, SdkConstant.OVERSEA_BIRTH_YEAR_CHOOSE_FILE, "fail_report_data", "");
            if (!PreCheck.isAnyBlank(data)) {
                datas = JsonUtil.getInstance().fromJson(data, new TypeToken<List<String>>() {}.getType());
            }
            if (datas == null) {
                datas = new ArrayList<>();
            }
            datas.add(birthTime);
            String dataSetString = new Gson().toJson(datas);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, " addbirth setFailData: data = "+dataSetString);
            SharedPreferencesUtil.put(context, SdkConstant.OVERSEA_BIRTH_YEAR_CHOOSE_FILE, "fail_report_data", dataSetString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored, after cleanFailData, or when the
     * stored text fails to parse.
     */
    public List<String> getFailData(Context context) {
        List<String> datas = null;
        try {
            String data = (String) SharedPreferencesUtil.get(context, SdkConstant.OVERSEA_BIRTH_YEAR_CHOOSE_FILE, "fail_report_data", "");
            if (!PreCheck.isAnyBlank(data)) {
                datas = JsonUtil.getInstance().fromJson(data, new TypeToken<List<String>>() {}.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Writes an empty string rather than removing the key; getFailData treats that as nothing
     * stored.
     */
    public void cleanFailData(Context context) {
        SharedPreferencesUtil.put(context, SdkConstant.OVERSEA_BIRTH_YEAR_CHOOSE_FILE, "fail_report_data", "");
    }
}
