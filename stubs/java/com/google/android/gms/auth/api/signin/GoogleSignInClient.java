// Stand-in for the Google sign-in client: the sign-in intent names no real screen; its result comes back through onActivityResult (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.last;
        return account != null ? Tasks.forResult(account) : Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(4)));
    }

    public Task<Void> signOut() {
        GoogleSignIn.last = null;
        return Tasks.forResult(null);
    }
}
