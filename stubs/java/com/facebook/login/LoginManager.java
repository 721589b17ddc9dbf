// Stand-in for Facebook login: starts a login screen for a result; the result intent's String extras "userId", "token", "name", "picture" mean success, RESULT_CANCELED without them cancel, anything else error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra("userId");
            if (userId != null) {
                String picture = data.getStringExtra("picture");
                Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("name"), picture == null ? "" : picture));
                // The token is not made the current access token, unlike the Facebook SDK.
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), userId)));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("login returned no user"));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putExtra("permissions", String.join(",", permissions)), REQUEST_CODE);
    }

    /**
     * Only the profile is cleared here, whereas the Facebook SDK also clears the current access
     * token.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
