package com.pritatix.sdk.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that holds a dialog's content.
 */
public class SupportGrayFrameLayout extends FrameLayout {
    public SupportGrayFrameLayout(Context context) {
        super(context);
    }
}
