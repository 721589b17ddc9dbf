// Stand-in for the Adjust attribution SDK (v4 API): Event tracking Failed listener.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure data);
}
