/*
 * Application that sets up the Pritatix SDK plugs and config when the app process starts.
 */
package com.valnotor.android.javascript;

import android.app.Application;

import com.pritatix.sdk.PritatixSDK;

public class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PritatixSDK.initPlugAndConfigOnApplication(this);
    }
}
