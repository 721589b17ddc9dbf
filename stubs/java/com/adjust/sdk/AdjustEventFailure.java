// Stand-in for the Adjust attribution SDK (v4 API): an event that could not be tracked.
package com.adjust.sdk;

public class AdjustEventFailure {
    public final String message;

    AdjustEventFailure(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "message: " + message;
    }
}
