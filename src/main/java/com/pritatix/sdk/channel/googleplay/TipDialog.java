/*
 * Shows a simple alert inside a dialog fragment, with a title, a message and optional localized
 * cancel and OK buttons. Callers build it with a title and message, set the listeners, then show
 * it. onCreateDialog builds a fresh alert from those fields each time the fragment needs one, and
 * the retained instance keeps them when the screen is recreated.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pritatix.sdk.util.ResUtil;

public class TipDialog extends DialogFragment {

    /**
     * 取消文本监听
     **/
    private DialogInterface.OnClickListener cancelListener;
    /**
     * 确定文本监听
     **/
    private DialogInterface.OnClickListener confirmListener;
    /**
     * 内容
     **/
    private String message;
    /**
     * 标题
     **/
    private String title;

    /**
     * Empty constructor the framework can use to recreate the fragment; an instance made this way
     * has a null title and message and no listeners.
     */
    public TipDialog() {
    }

    public TipDialog(String title, String message) {
        this.message = message;
        this.title = title;
        // 界面重建（如旋转屏幕）时保留本实例，标题、内容和按钮监听不丢失
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Each button appears only when its listener was set before the dialog was built; with
        // neither listener set, the alert has no buttons.
        if (cancelListener != null) {
            builder.setNegativeButton(ResUtil.getLocalString("lt_other_common_cancel"), cancelListener);
        }
        if (confirmListener != null) {
            builder.setPositiveButton(ResUtil.getLocalString("lt_other_common_ok"), confirmListener);
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // 保留的实例随界面重建时，旧对话框的关闭消息不能把本实例一起移除
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * A listener set after the dialog is created is used only when the dialog is built again.
     */
    public void setOnCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
