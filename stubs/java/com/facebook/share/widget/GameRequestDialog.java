// Stand-in for the Facebook game request dialog (see FacebookDialogBase).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
        super(activity, "com.facebook.GAME_REQUEST", 64209);
    }

    @Override
    protected Result result(Intent data) {
        // The result is empty here, whereas Facebook's carries the request id and recipients.
        return new Result();
    }
}
