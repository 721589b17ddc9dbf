// Stand-in for Firebase Cloud Messaging: the registration token is made here (token; null makes getToken fail).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    public static String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public Task<String> getToken() {
        return token != null ? Tasks.forResult(token) : Tasks.<String>forException(new IOException("no token"));
    }
}
