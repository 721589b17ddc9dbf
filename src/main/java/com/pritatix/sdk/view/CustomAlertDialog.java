/*
 * Wraps AlertDialog.Builder so that each setter forwards to the builder and returns this wrapper,
 * which lets calls be chained before create builds the dialog.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Alert dialog builder whose setters return itself.
 */
public class CustomAlertDialog {
    /**
     * Holds every setting until create; each create call builds a new AlertDialog from the same
     * builder.
     */
    private final AlertDialog.Builder mBuilder;

    public CustomAlertDialog(Activity activity) {
        mBuilder = new AlertDialog.Builder(activity);
    }

    public CustomAlertDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    /**
     * Returns the dialog without showing it; the caller must call show.
     */
    public AlertDialog create() {
        return mBuilder.create();
    }
}
