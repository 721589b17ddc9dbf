// Stand-in for the ironSource ads SDK: init completion listener.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
