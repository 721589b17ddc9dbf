// Stand-in for the Adjust attribution SDK (v4 API): Session tracking Failed listener.
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure data);
}
