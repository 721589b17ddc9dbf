// Stand-in for Firebase core: the app instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sInstance;
    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Always makes an app here; Firebase returns null when no default options can be found.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseApp(context.getApplicationContext());
        }
        return sInstance;
    }
}
