// Stand-in for the Adjust attribution SDK (v4 API): Session tracking Succeeded listener.
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess data);
}
