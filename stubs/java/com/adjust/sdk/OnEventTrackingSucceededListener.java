// Stand-in for the Adjust attribution SDK (v4 API): Event tracking Succeeded listener.
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess data);
}
