/*
 * Contract of the account-panel service: init receives the activity, the game's result callback
 * and the CallBackService hook, and the remaining methods drive login, logout, channel binding,
 * the account pages and pay-order queries. Implementations are created by reflection from a class
 * name, so a mismatch in these signatures shows up only at run time.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;

import java.util.Map;

/**
 * The account-panel service behind fast login, loaded by class name (ResId.clazz.pritatix_service_lite).
 */
public interface IPritatixLite {
    void init(Activity activity, IPritaTixCallback callback, CallBackService callBackService);

    void setChannelMap(Map<String, ChannelSdkBase> channelMap);

    void setConnectCallback(Callable<Integer> callback);

    UserBean getLoginUser();

    Handler getHandler();

    void login();

    void fastLogin();

    void pritatixLogin();

    boolean isUserLogin();

    void logout();

    void checkChannelBindStatus(UserBean userBean);

    void accountCenter();

    void openSdkActivity(String name);

    /**
     * The order status arrives through the Callable as a string rather than as a return value.
     */
    void getPayOrderStatus(String gameOrder, Callable<String> callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void showBindAccountPage();

    void showSwitchAccountPage();
}
