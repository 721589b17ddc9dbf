// Stand-in for the Facebook dialogs' base: show() starts the dialog screen for a result with the content as extras; RESULT_OK = success, an "error" extra = error, else cancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareModel;

public abstract class FacebookDialogBase<CONTENT extends ShareModel, RESULT> {
    private final Activity activity;
    private final String action;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    protected abstract RESULT result(Intent data);

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(result(data));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(CONTENT content) {
        // Always starts an activity for the action with the content values as extras, while the
        // SDK picks between the Facebook app and a web dialog.
        activity.startActivityForResult(new Intent(action).putExtras(content.getValues()), requestCode);
    }
}
