/*
 * Game-side callback receiving the login, pay, logout and quit results as strings.
 */
package com.pritatix.sdk.callback;

public interface IPritaTixCallback {
    void loginCallBack(String result);

    void payCallBack(String result);

    void loginOutCallBack(String result);

    void quitCallBack(String result);
}
