// Stand-in for Google sign-in: the sign-in screen's result intent carries the account as String extras "id", "displayName", "idToken"; no "id" = failure (ApiException).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount last;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(12501)));
        }
        last = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"), data.getStringExtra("idToken"));
        return Tasks.forResult(last);
    }
}
