package com.pritatix.sdk.overseaui.view;

import android.app.Activity;

import com.pritatix.sdk.dialog.BaseCommonLongPanelDialog;

/**
 * Panel dialog of the oversea UI; all its members come from BaseCommonLongPanelDialog.
 */
public class CommonLongPanelDialog extends BaseCommonLongPanelDialog {
    public CommonLongPanelDialog(Activity context) {
        super(context);
    }
}
