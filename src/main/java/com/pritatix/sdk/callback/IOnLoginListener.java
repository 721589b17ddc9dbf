/*
 * Told of each login and logout with the result text; PlugManager calls it after its monitor
 * plugins.
 */
package com.pritatix.sdk.callback;

public interface IOnLoginListener {
    void onLogin(String loginData);

    void onLogout(String logoutData);
}
