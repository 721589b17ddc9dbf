/*
 * Six hooks, one per result kind, each given the result JSON and the game's callback, so an
 * implementation decides when and whether to forward it.
 */
package com.pritatix.sdk.callback;

/**
 * Hook that runs before the game's callback.
 */
public interface CallBackService {
    void registerCallBack(String resultData, IPritaTixCallback callback);

    void loginCallBack(String resultData, IPritaTixCallback callback);

    void payCallBack(String resultData, IPritaTixCallback callback);

    void logoutCallBack(String resultData, IPritaTixCallback callback);

    void quitCallBack(String resultData, IPritaTixCallback callback);

    void cancelCallBack(String resultData, IPritaTixCallback callback);
}
