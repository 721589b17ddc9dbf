// Stand-in for the Adjust attribution SDK (v4 API): an event that was tracked.
package com.adjust.sdk;

public class AdjustEventSuccess {
    public final String eventToken;

    AdjustEventSuccess(String eventToken) {
        this.eventToken = eventToken;
    }

    @Override
    public String toString() {
        return "eventToken: " + eventToken;
    }
}
