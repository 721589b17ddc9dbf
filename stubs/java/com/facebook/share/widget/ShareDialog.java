// Stand-in for the Facebook share dialog (see FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, "com.facebook.SHARE", 64207);
    }

    /**
     * Always true here; the Facebook SDK checks the content type against what the device can show.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result();
    }
}
