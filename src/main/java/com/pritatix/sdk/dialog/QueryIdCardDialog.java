/*
 * Shows a non-cancelable real-name check dialog, validates the entered name and ID number, posts
 * them with a date-based MD5 signature and reports the outcome to the caller's Callable as a JSON
 * string. showIdCardDialog stores the callback and adds the dialog fragment; its create-view
 * listener hands the dialog's view to initViewAction, which wires the submit and close buttons.
 * Submit leads to doQuery, whose response handler closes the dialog and sends status "1" with
 * birthday and age, or status "0" with a message. The close icon sends status "0" and dismisses.
 * mCallable is shared by these paths and replaced on each show.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomScaleDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 身份验证弹窗</p>
 *
 */

public class QueryIdCardDialog {

    /**
     * Appended as the last part of the MD5 sign text in doQuery.
     */
    public static final String KEY = "SIGN_KEY_PLACEHOLDER";
    // 加密后的查询地址，使用时解密
    private static final String QUERY_IDCARD_URL = "";


    private Activity mActivity;
    private Callable mCallable;
    /**
     * Both input fields are bound in initViewAction and read by the submit listener, so they stay
     * null until the dialog view has been created.
     */
    private EditText mRealName;
    private EditText mIdCard;
    /**
     * Read once in the constructor; a numeric value selects logo_mini as the title image.
     */
    private String mGame;

    /**
     * Current dialog fragment; replaced on each showIdCardDialog call and closed by dismiss().
     */
    private CustomScaleDialog mDialog;


    public QueryIdCardDialog(Activity activity) {
        mActivity = activity;
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }


    /**
     * Dismisses any earlier dialog first so repeated calls leave one on screen, then replaces the
     * callback; commitAllowingStateLoss lets the add go through even after the activity has saved
     * its state.
     */
    public void showIdCardDialog(Callable callable) {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        mCallable = callable;
        mDialog = CustomScaleDialog.newInstance(mActivity, 1);
        mDialog.setContentView("lt_query_idcard_dialog", true);
        // Back press cannot close it, so the only exits are the close icon and a query response,
        // and both report to mCallable.
        mDialog.setCancelable(false);
        mDialog.setOnCreateViewListener(new CustomScaleDialog.IOnCreateViewListener() {
            @Override
            public void setViewAction(View view, int orientation) {
                initViewAction(view, orientation);
            }
        });
        FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(mDialog, "queryIdCardDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * View ids are looked up by resource name through ResUtil, so the layout must define
     * real_name_content, id_card_content, btn_submit, lt_iv_dialog_close and title_img.
     */
    public void initViewAction(View view, int orientation) {
        mRealName = view.findViewById(ResUtil.getResId(mActivity, "id", "real_name_content"));
        mIdCard = view.findViewById(ResUtil.getResId(mActivity, "id", "id_card_content"));
        Button btn_submit = view.findViewById(ResUtil.getResId(mActivity, "id", "btn_submit"));

        ImageView iv_close = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_dialog_close"));
        ImageView title_img = view.findViewById(ResUtil.getResId(mActivity, "id", "title_img"));
        // A failed logo lookup only prints a stack trace; the button listeners below are still
        // attached.
        try {
            if (PreCheck.isNum(mGame)) {
                title_img.setImageResource(ResUtil.getDrawableId(mActivity, "logo_mini"));
            } else {
                title_img.setImageResource(ResUtil.getDrawableId(mActivity, "lt_ic_ltlogo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mRealName.getText().toString().trim();
                String idCard = mIdCard.getText().toString().trim();
                // The name is checked before the ID number, and either failure returns before any
                // request is sent.
                if (PreCheck.isAnyBlank(name)) {
                    Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PreCheck.isIdCard(idCard)) {
                    Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                doQuery(name, idCard);

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallable != null) {
                    // Cancel is reported as status "0" with a cancel message, the same status a
                    // failed query uses.
                    Map map = new HashMap();
                    map.put("status", "0");
                    map.put("message", "取消操作");
                    mCallable.call(JsonUtil.getInstance().toJson(map));
                }
                dismiss();

            }
        });

    }


    /**
     * Sign text is idCard + name + compact date + KEY; for idCard A, name B and date string D it
     * hashes "ABD" followed by KEY, then lowercases the hex.
     */
    private void doQuery(String name, String idCard) {
        Map<String, String> params = new HashMap<>();
        params.put("realName", name);
        params.put("idCard", idCard);
        //签名：身份证号+姓名+当前日期+KEY 取md5，字母全小写
        String signStr = idCard + name + DateUtil.getDateStrCompact(new Date()) + KEY;
        String md5Str = MD5Util.getMd5(signStr).toLowerCase();
        params.put("sign", md5Str);

        // The posted body carries idCard, realName and sign in that order as key=value pairs
        // joined by "&".
        StringBuilder body = new StringBuilder();
        body.append("idCard=").append(idCard).append("&");
        body.append("realName=").append(name).append("&");
        body.append("sign=").append(md5Str);
        // The progress tip is closed first thing in the response callback.
        ProgressUtil.showTip(mActivity, "");
        HttpUtils.asyncPost(AesUtil.decrypt(QUERY_IDCARD_URL), body.toString(), new Callable<String>() {
            @Override
            public void call(String jsonStr) {

                // Progress and dialog are both closed on every response before parsing, so a
                // failed query does not leave the form open for another try.
                ProgressUtil.dismiss();
                dismiss();
                Map result = new HashMap();
                // An empty response is treated as a request failure and reported as status "0".
                if (TextUtils.isEmpty(jsonStr)) {
                    //说明请求出现异常，直接关闭QueryIdCardDialog
                    if (mCallable != null) {
                        result.put("status", "0");
                        result.put("message", "");
                        mCallable.call(JsonUtil.getInstance().toJson(result));
                    }
                    return;
                } else {
                    //得到返回结果
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String status = jsonObject.getString("status");
                        // Server status "0" means success and is mapped to caller status "1"; for
                        // example {"status":"0","data":"{...birthday, age...}"} yields status "1"
                        // with those two fields.
                        if ("0".equalsIgnoreCase(status)) {
                            String data = jsonObject.getString("data");
                            JSONObject dataJson = new JSONObject(data);
                            String birthday = dataJson.getString("birthday");
                            String age = dataJson.getString("age");
                            result.put("status", "1");
                            result.put("birthday", birthday);
                            result.put("age", age);
                        } else {
                            // Any other server status passes the server's message through with
                            // status "0".
                            String message = jsonObject.getString("message");
                            result.put("status", "0");
                            result.put("message", message);
                        }
                        if (mCallable != null) {
                            mCallable.call(JsonUtil.getInstance().toJson(result));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.put("status", "0");
                        result.put("message", e.getMessage());
                        if (mCallable != null) {
                            mCallable.call(JsonUtil.getInstance().toJson(result));
                        }
                    }
                }
            }
        });
    }



    /**
     * Does nothing when no dialog has been shown yet.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
    }


}
