package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only if the last one passed was at least a second ago.
 */
public class ClickProxy implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    private final View.OnClickListener mOrigin;
    private long mLastClick = -INTERVAL;

    public ClickProxy(View.OnClickListener origin) {
        mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick >= INTERVAL) {
            mLastClick = now;
            mOrigin.onClick(v);
        }
    }
}
