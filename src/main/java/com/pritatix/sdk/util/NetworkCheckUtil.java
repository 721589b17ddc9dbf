/*
 * Tells a Callable, once per check, whether the network is reachable, as a JSON string whose
 * networkStatus is 1 or 0. Each call to checkNetWorkStatus builds a fresh instance that holds its
 * own flag, timer, context and retry count. A shared three-thread pool first asks
 * ConnectivityManager whether a network is connected, then fetches up to three health URLs in
 * turn, trying each one twice. A timer reports failure after six seconds. The synchronized
 * notifyGame lets whichever of the timer or the worker arrives first deliver the result, on the UI
 * thread when the context is an Activity.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.pritatix.sdk.callback.Callable;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import static com.pritatix.sdk.util.BaseUtil.logDebugMsg;
import static com.pritatix.sdk.util.BaseUtil.logErrorMsg;
import static com.pritatix.sdk.util.ConstantUtil.TAG;

public class NetworkCheckUtil {
    private static final String NET_CHECK_SUCCESS = "1";
    private static final String NET_CHECK_FAIL = "0";

    private static final String mCheckUrl1 = "https://ping-check-1.example/health.txt";
    private static final String mCheckUrl2 = "https://ping-check-2.example/health.txt";
    private static final String mCheckUrl3 = "https://ping-check-3.example/health.txt";

    /**
     * The whole check has this many milliseconds before the timer reports failure; TIMEOUT bounds
     * each connect and each read separately.
     */
    private static final int TIMEOUT_NET_CHECK = 6 * 1000;
    private static final int TIMEOUT = 2 * 1000;
    private boolean mHasNotify = false;//防止检测结束后，回调已经通知了游戏不再返回回调
    /**
     * Started per check and cancelled by the first notifyGame call, which stops the pending
     * timeout task.
     */
    private Timer mTimer;


    /**
     * Retry budget for the current URL. requestFile decrements it on each failure and gives up
     * once it drops below zero, so a value of 1 allows two attempts.
     */
    private int times = 1;

    /**
     * Weak so a pending check does not keep the caller alive; notifyGame casts it to Activity.
     */
    private WeakReference<Context> mWeakReference;

    private NetworkCheckUtil() {
    }

    private static class NetWorkCheckUtilHolder {
        private static final NetworkCheckUtil INSTANCE = new NetworkCheckUtil();
    }

    public static NetworkCheckUtil getInstance() {
        return NetWorkCheckUtilHolder.INSTANCE;
    }

    /**
     * 对外的网络检测接口
     *
     * @param context  the context
     * @param callable the callable
     */
    public void checkNetWorkStatus(final Context context, final Callable<String> callable) {
        // Each check keeps its own one-shot flag, timer, context and retry budget, so a check
        // started while another one runs does not take over the other's.
        final NetworkCheckUtil check = new NetworkCheckUtil();
        check.mHasNotify = false;
        check.mWeakReference = new WeakReference<>(context);
        // A new Timer per check, so cancelling it in notifyGame cannot cancel another check's
        // timeout.
        check.mTimer = new Timer();

        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                //超时检测网络为0
                check.notifyGame(NET_CHECK_FAIL, callable);
            }
        };

        // Runs on the static pool so the blocking connections stay off the caller's thread; the
        // timeout is scheduled only after the task is submitted.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    check.times=1;
                    if (isNetworkOk(context)) {
                        if(check.requestFile(mCheckUrl1,TIMEOUT,TIMEOUT)){
                            check.notifyGame(NET_CHECK_SUCCESS, callable);
                        }else{
                            // Each URL gets a fresh budget, so every URL is tried up to twice.
                            // That makes six requests at most, each allowed two seconds to connect
                            // and two to read, which can exceed the six-second limit; in that case
                            // the timer's failure is the result delivered.
                            check.times=1;
                            if(check.requestFile(mCheckUrl2,TIMEOUT,TIMEOUT)) {
                                check.notifyGame(NET_CHECK_SUCCESS, callable);
                            }else{
                                check.times=1;
                                if(check.requestFile(mCheckUrl3,TIMEOUT,TIMEOUT)){
                                    check.notifyGame(NET_CHECK_SUCCESS, callable);
                                }else {
                                    check.notifyGame(NET_CHECK_FAIL, callable);
                                }
                            }
                        }
                    } else {
                        check.notifyGame(NET_CHECK_FAIL, callable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    check.notifyGame(NET_CHECK_SUCCESS, callable);
                }
            }
        });
        // Six seconds from here the timeout reports failure, unless notifyGame has cancelled the
        // timer first.
        check.mTimer.schedule(timeoutTask, TIMEOUT_NET_CHECK);
    }

    /**
     * 判断当前网络是否可用
     */
    public boolean isNetworkOk(Context context) {
        try {
            // Below API 23 the mobile and Wi-Fi networks are queried by type; from API 23 on, only
            // the active network is checked. Any exception counts as no network.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return isLegacyNetCheck(context);
            } else {
                return isNewNetCheck(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isLegacyNetCheck(Context context) throws Exception {
        return isMobileConnection(context) || isWIFIConnection(context);
    }

    private boolean isMobileConnection(Context context) throws Exception {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return netInfo != null && netInfo.isConnected();
    }

    private boolean isWIFIConnection(Context context) throws Exception {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return netInfo != null && netInfo.isConnected();
    }

    private boolean isNewNetCheck(Context context) throws Exception {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Static and shared by all checks, so at most three checks run their requests at once and
     * further ones wait in the queue.
     */
    private static ExecutorService mExecutorService = Executors.newFixedThreadPool(3);

    /**
     * Created per instance; it only forwards to the platform's default hostname verifier.
     */
    private HostnameVerifier DO_HOST_VERIFY = createDefaultHostnameVerifier();

    /**
     * Hostname verifier that delegates to the default verifier.
     *
     * @return the hostname verifier
     */
    private final HostnameVerifier createDefaultHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    private boolean requestFile(final String url, int connectTimeout, int readTimeout) {
        logDebugMsg(TAG,"NetworkCheckUtil | requestFile url:" + url);
        HttpURLConnection connection = null;
        try {
            URL file = new URL(url);
            if (url.startsWith("https")) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) file.openConnection();
                connection = httpsConnection;
                httpsConnection.setHostnameVerifier(DO_HOST_VERIFY);
            } else {
                connection = (HttpURLConnection) file.openConnection();
            }
            // Redirects are not followed, so only a direct 200 response counts as reachable; a 3xx
            // response takes the retry path.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            int responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                return true;
            } else {
                // With times at 1, a first failure drops it to 0 and retries the same URL
                // recursively; a second failure drops it to -1 and returns false.
                times--;
                if(times<0) return false;
                return requestFile(url,connectTimeout,readTimeout);
            }
        } catch (Exception e) {
            try{
                times--;
                if(times<0) return false;
                return requestFile(url,connectTimeout,readTimeout);
            }catch (Exception ignored){}
        } finally {
            // Runs after any recursive retry has returned, so each nested attempt closes its own
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }


    /**
     * Notifies the game of the network status on the UI thread.
     *
     * @param status   the status
     * @param callable the callable
     */
    public synchronized void notifyGame(final String status, final Callable<String> callable) {
        // The timer is cancelled on every call, before the one-shot check, so a timeout task that
        // is still pending will not fire.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Under the instance lock, only the first caller, worker or timer, gets past this flag;
        // later calls return without a callback.
        if (mHasNotify) {
            return;
        }
        mHasNotify = true;

        try {
            // If the context is not an Activity, or has been collected, the cast or runOnUiThread
            // throws, and the catch below delivers the same JSON on the calling thread instead.
            Activity activity = (Activity) mWeakReference.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> mapParams = new HashMap<>();
                    mapParams.put("networkStatus", status);
                    if (callable != null) {
                        String result = JsonUtil.getInstance().toJson(mapParams);
                        logErrorMsg(TAG,result);
                        callable.call(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> mapParams = new HashMap<>();
            mapParams.put("networkStatus", status);
            if (callable != null) {
                String result = JsonUtil.getInstance().toJson(mapParams);
                logErrorMsg(TAG,result);
                callable.call(result);
            }
        }
    }
}
