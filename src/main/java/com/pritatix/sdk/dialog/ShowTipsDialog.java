/*
 * Shows a non-cancelable alert whose title, text and button count can be overridden by a JSON
 * string given to the constructor, and reports the pressed button to the Callable: 1 for confirm,
 * 0 for cancel. The constructor parses the overrides and showTips builds and shows the dialog.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.util.Map;

/**
 * <p>Description: 展示提示信息</p>
 *
 */

public class ShowTipsDialog {

    private Activity mActivity;
    private Callable mCallable;
    /**
     * These defaults stay in force when data lacks a key, holds a blank value or cannot be parsed.
     */
    private String mTitle = "温馨提示";
    private String mTips = "系统检测到非法模块，请卸载相关应用后再重启游戏，提醒您严格遵守游戏用户协议并检查系统环境，系统将进一步确认是否追加封停处罚。";
    private String mBtnCount = "1";

    public ShowTipsDialog(Activity activity, String data, Callable callable) {
        mActivity = activity;
        mCallable = callable;

        try {
            // Any exception here, such as a non-string value failing the cast, keeps the defaults
            // for this field and the ones after it, while fields already set stay overridden.
            Map map = JsonUtil.getInstance().fromJson(data, Map.class);
            String title = (String) map.get("title");
            if (!PreCheck.isAnyBlankOrNull(title)) {
                mTitle = title;
            }
            String tips = (String) map.get("tips");
            if (!PreCheck.isAnyBlankOrNull(tips)) {
                mTips = tips;
            }
            String count = (String) map.get("btnCount");
            if (!PreCheck.isAnyBlankOrNull(count)) {
                mBtnCount = count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showTips() {
        CustomAlertDialog builder = new CustomAlertDialog(mActivity).setTitle(mTitle).setMessage(mTips)
                .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mCallable != null) {
                            // Confirm passes the Integer 1 to the callback.
                            mCallable.call(1);
                        }
                    }
                }).setCancelable(false);

        // Only the exact string "2" adds a cancel button; any other value shows the confirm button
        // alone.
        if("2".equals(mBtnCount)){
            builder.setNegativeButton(ResUtil.getString(mActivity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mCallable != null) {
                        mCallable.call(0);
                    }
                }
            });
        }
        builder.create().show();

    }

}
