/*
 * Shows a countdown in a text view that ticks once per second, then switches to a gray timeout
 * message and calls back. startCountdown schedules a java.util.Timer whose background task
 * decrements mCount. Every text change goes through mText and mRunnable onto the activity's UI
 * thread. The timer is cancelled when the count ends, in onDetachedFromWindow and in destroyTimer.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownWidget extends TextView {

    private Timer mTimer;

    private long mCount;

    public CountdownWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One shared UI-thread task reads mText when it runs, so a queued post always shows the newest
     * value.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mText != null) {
                setText(mText);
            }
        }
    };

    private String mText;

    /**
     * The timer thread calls this, so the text is handed over in mText and applied on the UI
     * thread.
     */
    private void setText(Activity activity, String text) {
        mText = text;
        activity.runOnUiThread(mRunnable);
    }

    public void startCountdown(final Activity activity, long countdown, final Callable callable) {
        mCount = countdown;

        setTextColor(Color.parseColor("#478ce0"));
        setText(activity, String.valueOf(mCount));

        mTimer = new Timer();
        // With countdown 60 the widget shows 60 at once, 59 after one second and 1 after 59
        // seconds; at 60 seconds mCount reaches 0 and the timeout branch runs.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCount--;
                if (mCount > 0) {
                    setText(activity, String.valueOf(mCount));
                } else {
                    mTimer.cancel();
                    mTimer = null;

                    if (callable != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTextColor(Color.GRAY);
                                setText(activity, ResUtil.getLocalString("lt_android_timeout_text"));
                                callable.call(null);
                            }
                        });
                    }
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
