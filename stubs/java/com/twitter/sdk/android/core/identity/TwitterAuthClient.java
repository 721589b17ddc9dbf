// Stand-in for the Twitter Kit auth client: starts a sign-in screen for a result; String extras "userId" (a number), "userName", "token", "secret" mean success, anything else failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Unlike Twitter Kit, which opens the Twitter app or an OAuth web page, authorize fires one fixed
 * intent and onActivityResult builds the session from its extras.
 */
public class TwitterAuthClient {
    private Callback<TwitterSession> callback;

    public int getRequestCode() {
        return 140;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> c = callback;
        if (c == null || requestCode != getRequestCode()) return;
        callback = null;
        String userId = data == null ? null : data.getStringExtra("userId");
        if (userId == null) {
            c.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED ? "authorization canceled" : "authorization returned no user"));
            return;
        }
        try {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret"));
            c.success(new Result<>(new TwitterSession(token, Long.parseLong(userId), data.getStringExtra("userName"))));
        } catch (NumberFormatException e) {
            c.failure(new TwitterException("bad userId " + userId));
        }
    }
}
