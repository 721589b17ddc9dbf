/*
 * Reports whether SDK initialization finished, as a boxed Boolean that may be null.
 */
package com.pritatix.sdk.callback;

public interface IPritaTixInitCallback {
    void initCommplete(Boolean isInitComplete);
}
