// Stand-in for the ironSource ads SDK: adapter settings.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig sInstance = new SupersonicConfig();
    public boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return sInstance;
    }

    public void setClientSideCallbacks(boolean status) {
        clientSideCallbacks = status;
    }
}
