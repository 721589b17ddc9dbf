// Stand-in for the Facebook app invite dialog (see FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(activity, "com.facebook.APP_INVITE", 64208);
    }

    /**
     * Always true here, while the SDK answers by whether an invite dialog can actually be shown on
     * the device.
     */
    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result result(Intent data) {
        return new Result();
    }
}
