// Stand-in for the legacy Google sign-in entry points (Auth.GoogleSignInApi); they use the GoogleSignIn stand-in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new GoogleSignInClient().getSignInIntent();
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            return new GoogleSignInResult(task.isSuccessful() ? task.getResult() : null);
        }

        public PendingResult<Status> signOut(GoogleApiClient client) {
            new GoogleSignInClient().signOut();
            // Sign-out is finished and reported as success, code 0, before this returns; Play
            // services completes its pending result later.
            return new PendingResult<>(new Status(0));
        }
    }
}
