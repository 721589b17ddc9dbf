/*
 * A title-less Dialog whose layout, a spinner next to a text view, is built in code in the
 * constructor; setMessage changes only the text.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinner with a message, built in code.
 */
public class CustomProgressDialog extends Dialog {
    private final TextView mMessage;

    public CustomProgressDialog(Activity activity) {
        super(activity);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(activity));
        mMessage = new TextView(activity);
        // The 30-pixel left padding keeps the text apart from the spinner.
        mMessage.setPadding(30, 0, 0, 0);
        layout.addView(mMessage);
        setContentView(layout);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
