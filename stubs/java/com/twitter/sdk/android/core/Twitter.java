// Stand-in for the Twitter Kit entry point: initialising needs nothing here.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    public static void initialize(Context context) {
    }
}
