// Stand-in for the Adjust attribution SDK (v4 API): a session that was tracked.
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public final int session;

    AdjustSessionSuccess(int session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "session: " + session;
    }
}
