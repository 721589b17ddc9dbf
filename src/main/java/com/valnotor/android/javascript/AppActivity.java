/*
 * Connects a Cocos2d-x game's script layer to the Android SDKs it uses: PritatixSDK for accounts,
 * pay, reports and other commands, TP2Sdk, and IronSource rewarded video. onCreate stores the
 * activity in the static app field and creates the shared PritatixCallback, and most static entry
 * points read app afterwards, so they must not run before onCreate. SDK calls are posted to the UI
 * thread with runOnUiThread. Results are posted back to the GL thread with runOnGLThread and
 * handed to script through Cocos2dxJavascriptJavaBridge.evalString, always as one string argument
 * quoted by jsString. Every lifecycle hook is forwarded to PritatixSDK, and pause and resume also
 * go to TP2Sdk and IronSource.
 */
package com.valnotor.android.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.tencent.tersafe2.TP2Sdk;
import com.tencent.tp.TssInfoPublisher;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxHttpURLConnection;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Passed to IronSource.init as the app key once the advertiser-id task finishes.
     */
    private final String  APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * User id given to IronSource when the advertiser id comes back null or empty.
     */
    private final String FALLBACK_USER_ID = "userId";
    /**
     * Holds the placement from the rewarded callback until the ad closes.
     */
    private Placement mPlacement;
    /**
     * JSON text from the latest playRewardedVideo call, sent back to script by the reward and
     * show-failed callbacks. If a second play starts before the first one's callback runs, that
     * callback sends the second play's text.
     */
    String mExtraData;
    private static final String TAG = AppActivity.class.getSimpleName();

    /**
     * Set in onCreate and used by the static entry points to reach the activity and its UI and GL
     * threads. Before onCreate it is null, so those calls fail with a NullPointerException, which
     * only the methods with a try block catch and print.
     */
    private static AppActivity app = null;
    private static PritatixCallback mCallback;
    /**
     * Returned unchanged by getExeVersion.
     */
    private final static String exeVersion = "2";

    /**
     * Account id handed to Cocos2dxHttpURLConnection.initHttpDns in the init callback.
     */
    private static final String httpDnsAccountId = "YOUR_HTTPDNS_ACCOUNT_ID";
    private static MyTssInfoReceiver mTssInfoReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app is set right after super.onCreate and before the SDK init, so the init callback
        // below can already use it.
        app = this;
        // Every PritatixSDK call below passes this one callback instance, so all login, pay, logout
        // and quit results reach script through PritatixCallback.
        mCallback = new PritatixCallback(this);

        createEx();

        // 当前系统语言
        String language = getSdkLan();
        // 设置为客户端默认语言
        if (Cocos2dxHelper.getStringForKey("client_lan", language) == language) {
            Cocos2dxHelper.setStringForKey("client_lan", language);
        } else {
            // In this branch the value saved under client_lan, for example by switchLanguage,
            // replaces the system language that is passed to initSDK.
            language = Cocos2dxHelper.getStringForKey("client_lan", language);
        }

        // HttpDns, the share helper and the TP2 SDK are set up only after PritatixSDK reports that
        // its init has finished.
        PritatixSDK.initSDK(app, language, mCallback, new Callable<Boolean>() {
            @Override
            public void call(Boolean obj) {
                Cocos2dxHttpURLConnection.initHttpDns(app, httpDnsAccountId);
                // ElnShareHelper keeps this activity in its static context field.
                ElnShareHelper.setContext(app);
                // The null check keeps the receiver from being registered twice if this init
                // callback runs again, also for an activity created anew: the one receiver of the
                // process holds no activity and reaches script through app.
                if (mTssInfoReceiver == null) {
                    mTssInfoReceiver = new MyTssInfoReceiver();
                    Log.d("MTP", "Register...");
                    TP2Sdk.registTssInfoReceiver(mTssInfoReceiver);
                }
                // initEx runs every time this callback runs, while the receiver above is
                // registered at most once per process.
                TP2Sdk.initEx(0, "YOUR_TP2_APP_KEY");
            }
        });
    }

    @Override
    public void createEx() {
        super.createEx();
    }

    private static class MyTssInfoReceiver implements TssInfoPublisher.TssInfoReceiver {
        @Override
        public void onReceive(int info_type, String tss_info) {
            // Only info_type 1 is forwarded, and every other type returns without effect. The text
            // is first run through TP2Sdk.decTssInfo.
            if (1 == info_type) {
                final String plain = TP2Sdk.decTssInfo(tss_info);
                // A decoded value of "-1" stops here, so script never receives it.
                if (plain.equals("-1")) {
                    return;
                }
                Log.d("MTP", "[Java TSS INFO]:" + info_type + "|" + plain);
                // The try covers only the posting of the Runnable. An exception thrown inside run
                // happens later on the GL thread, outside this block.
                try {
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("MtpSdk.onReceive(" + jsString(plain) + ");");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // IronSource start
    private void startIronSourceInitTask() {
        // The advertiser id is fetched on a background thread.
        AsyncTask<Void, Void, String> getAdvertisingIdTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The id is handed to onPostExecute, which AsyncTask runs on the UI thread, so
                // initIronSource also runs there.
                return IronSource.getAdvertiserId(AppActivity.this);
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                String userId;
                // TextUtils.isEmpty is true for both null and "", so in either case the literal
                // "userId" is used and IronSource never gets an empty user id.
                if (TextUtils.isEmpty(advertisingId)) {
                    userId = FALLBACK_USER_ID;
                } else {
                    userId = advertisingId;
                }
                initIronSource(APP_KEY, userId);
            }
        };
        // Each call starts a new task, so every initAdvertSdk call repeats the whole IronSource
        // init.
        getAdvertisingIdTask.execute();
    }

    /**
     * Sets up IronSource in this order: registers the rewarded-video listener, turns on
     * client-side callbacks, sets the user id, calls init, and sets one metadata flag last.
     */
    private void initIronSource(String appKey, String userId) {
        // Script hears of an ad only through advertPlayEnd when a reward is granted and
        // advertPlayFailed when the show fails. Closing the ad or a change in availability sends
        // nothing to script.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "onRewardedVideoAdClosed");
                if (mPlacement != null) {
                    mPlacement = null;
                }
            }

            /**
             * Invoked when there is a change in the ad availability status.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d(TAG, "onRewardedVideoAvailabilityChanged " + available);
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             *
             * @param placement placement object which contains the reward data
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
                // The reward placement is kept until the ad closes. Script receives mExtraData,
                // the JSON it passed to the most recent playRewardedVideo call, unchanged.
                mPlacement = placement;
                try {
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // mExtraData is read when this Runnable runs on the GL thread, not
                            // when it is posted, so a playRewardedVideo call in between changes
                            // what script receives.
                            Cocos2dxJavascriptJavaBridge.evalString("AdvertSdk.advertPlayEnd(" + jsString(mExtraData) + ");");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Invoked when the rewarded-video ad can't be shown.
             *
             * @param error contains the error code and description
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                // Sends the same mExtraData as the reward path, so script tells the two outcomes
                // apart only by which function is called.
                try {
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("AdvertSdk.advertPlayFailed(" + jsString(mExtraData) + ");");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d(TAG, "onRewardedVideoAdStarted");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.d(TAG, "onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "onRewardedVideoAdOpened");
            }
        });

        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.setUserId(userId);
        // Init the IronSource SDK with the app key
        IronSource.init(this, appKey);
        IronSource.setMetaData("AdMob_TFCD", "true");
    }
    // IronSource end

    public static void switchLanguage(final String lan) {
        // 设置为客户端当前语言
        Cocos2dxHelper.setStringForKey("client_lan", lan);
        // The language is saved on the caller's thread before this post, and the SDK's switch
        // result is ignored. onCreate reads the saved key on the next start.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.pritatix.sdk.channel.base.IChannelService sdk = PritatixSDK.getInstance();
                sdk.switchLanguage(lan, new Callable<String>() {
                    @Override
                    public void call(String data) {
                    }
                });
            }
        });
    }

    /**
     * Turns the default locale's text into the SDK's language code. For text with an underscore,
     * any zh locale becomes zh-CN if its region part contains cn in any case and zh-TW otherwise,
     * while other languages keep only the part before the first underscore. Examples: zh_CN
     * becomes zh-CN, zh_HK becomes zh-TW, en_US becomes en. Text without an underscore, such as
     * en, is returned as it is.
     */
    public String getSdkLan() {
        String systemLan = getLanguage();

        // 带地区的语言
        if (systemLan.indexOf("_") != -1) {
            String[] arr = systemLan.split("_");

            if (arr[0].equals("zh")) {
                // The length check handles text like "zh_", which split turns into the single
                // element "zh".
                if (arr.length > 1 && arr[1].toLowerCase().indexOf("cn") != -1) {
                    systemLan = "zh-CN";
                } else {
                    systemLan = "zh-TW";
                }
            } else {
                systemLan = arr[0];
            }
        }

        return systemLan;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView(){
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for a surface with 5-6-5 red, green and blue bits and no alpha, a 16-bit depth
        // buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Posts the copy to the UI thread and returns at once, so the clipboard is not yet set when
     * this method returns. The clip carries the label "Copied Text". The try covers only the
     * posting, not failures inside run.
     */
    public static void copyToClipBoard(final String text){
        try {
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboardManager = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Copied Text", text);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. Returns "" when the clipboard holds no clip, the clip has no
     * items or its first item holds no text (an image or a URI), and otherwise returns the text of
     * the first item only.
     */
    public static String getCopyString(){
        String text = "";
        ClipboardManager clipboardManager = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null){
            text = clipData.getItemAt(0).getText().toString();
        }
        return text;
    }
    /**
     * Returns Locale.toString of the default locale, for example en_US or zh_CN. getSdkLan depends
     * on the underscore between language and region.
     */
    public static String getLanguage(){
        return Locale.getDefault().toString();
    }

    /**
     * Starts the advertiser-id lookup and network-state tracking on the UI thread. The IronSource
     * init itself happens later, when the lookup returns.
     */
    public static void initAdvertSdk(String sdk, String extraData, String mediaId){
        try {
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app.startIronSourceInitTask();
                    IronSource.shouldTrackNetworkState(app, true);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets userId as both the user id and the dynamic user id, then plays the ad, all in one
     * UI-thread task. mediaExtra becomes mExtraData and must be JSON with a place field.
     */
    public static void playAd(final String userId, final String mediaExtra, String extendData){
        try {
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IronSource.setUserId(userId);
                    IronSource.setDynamicUserId(userId);
                    app.playRewardedVideo(mediaExtra);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * mExtraData is set before parsing, so even text that fails to parse replaces the previous
     * value. For example, {"place":"x"} shows placement x when a video is available. When no video
     * is available, this method shows nothing and sends nothing to script.
     */
    private void playRewardedVideo(String content) {
        mExtraData = content;
        try {
            JSONObject json = new JSONObject(mExtraData);
            // getString throws when place is missing or content is not a JSON object. The catch
            // below then prints the error, no ad is shown and no callback is made.
            String place = json.getString("place");
            // Check if there are ads available.
            if (IronSource.isRewardedVideoAvailable()) {
                // Shows a rewarded video ad.
                IronSource.showRewardedVideo(place);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the player's world, zone, name and property to TP2Sdk.onUserLogin on the UI thread.
     */
    public static void userLogin(final int world_id, final int zone_id, final String user_name, final String property){
        try {
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TP2Sdk.onUserLogin(world_id, zone_id, user_name, property);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Like the other PritatixSDK entry points below that take mCallback, this posts the call to
     * the UI thread, and the result returns to script through PritatixCallback.
     */
    public static void login(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().login(mCallback);
            }
        });
    }

    public static void qqLogin(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().qqLogin(mCallback);
            }
        });
    }

    public static void wxLogin(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().wxLogin(mCallback);
            }
        });
    }

    public static void pay(final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().pay(data, mCallback);
            }
        });
    }

    public static void accountCenter(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().accountCenter(mCallback);
            }
        });
    }


    public static void switchAccount(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().switchAccount(mCallback);
            }
        });
    }

    public static void logout(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().logout(mCallback);
            }
        });
    }

    public static void helper(final String key, final String value, final String scene){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().helper(key, value, scene, mCallback);
            }
        });
    }

    public static void activate(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().activate(mCallback);
            }
        });
    }

    public static void quit(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().quit(mCallback);
            }
        });
    }

    /**
     * Runs on the caller's thread. Any of the eight device keys returns the whole getDeviceInfo
     * text, which is the same for each of them, and every other key goes to getPropertiesValue.
     */
    public static String getProperties(String key) {
        if ("imei".equals(key) || "mac".equals(key) || "serialno".equals(key) || "androidId".equals(key) || "oaid".equals(key) || "os".equals(key) || "model".equals(key) || "ip".equals(key)) {
            return PritatixSDK.getInstance().getDeviceInfo();
        }
        return PritatixSDK.getInstance().getPropertiesValue(key);
    }

    /**
     * The SDK result can be any object. It is turned into text with String.valueOf, quoted, and
     * passed to PritatixSdk.onStartCallBack on the GL thread.
     */
    public static void start(final String call, final String data) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().start(call, new Callable<Object>() {
                    @Override
                    public void call(final Object obj) {
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onStartCallBack(" + jsString(obj) + ");");
                            }
                        });
                    }
                }, data);
            }
        });
    }

    /**
     * Runs the SDK start command "Privacy" with empty data and discards the result, so script gets
     * no reply. showLicense does the same with "License".
     */
    public static void showPrivacy() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().start("Privacy", new Callable<Object>() {
                    @Override
                    public void call(final Object obj) {
                    }
                },"");
            }
        });
    }

    public static void showLicense() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().start("License", new Callable<Object>() {
                    @Override
                    public void call(final Object obj) {
                    }
                },"");
            }
        });
    }

    public static void levelUpReport(final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().levelUpReport(data, mCallback);
            }
        });
    }

    public static void loginReport(final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().loginReport(data, mCallback);
            }
        });
    }

    public static void createRoleReport(final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().createRoleReport(data, mCallback);
            }
        });
    }

    /**
     * Unlike the other reports, this one passes no callback, so script receives no result for it.
     */
    public static void eventReport(final String eventName, final String customId, final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().eventReport(eventName, customId, data);
            }
        });
    }


    /**
     * Pause and resume are the only hooks forwarded to all three SDKs. The other lifecycle hooks
     * below reach PritatixSDK only.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
        TP2Sdk.onAppPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
        TP2Sdk.onAppResume();
        IronSource.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PritatixSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    /**
     * Forwarded unchanged to the SDK after the activity's own handling, and the same holds for
     * permission results below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode,permissions , grantResults);
    }

    /**
     * The share result goes to PritatixSdk.onShareCallback through this Callable, not through
     * mCallback.
     */
    public static void share(final String config, final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().share(config, data, new Callable<String>() {
                    @Override
                    public void call(final String msg) {
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onShareCallback(" + jsString(msg) + ");");
                            }
                        });
                    }
                });
            }
        });
    }

    public static void showLeaderboards(final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().showLeaderboards(data);
            }
        });
    }

    public static void submitScore(final String id, final String channel, final long score){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().submitScore(id, channel, score);
            }
        });
    }

    public static void unlockAchievement(final String id, final String channel, final int step){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().unlockAchievement(id, channel, step);
            }
        });
    }

    public static void showAchievements(final String data){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().showAchievements(data);
            }
        });
    }

    /**
     * Uses the same pattern as share. The reply string reaches PritatixSdk.onRequestCallback on
     * the GL thread, and getChannelExtInfo below does the same with onGetChannelExtInfo.
     */
    public static void request(final String apiName, final String apiData){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().request(apiName, apiData, new Callable<String>() {
                    @Override
                    public void call(final String msg) {
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onRequestCallback(" + jsString(msg) + ");");
                            }
                        });
                    }
                });
            }
        });
    }

    public static void getChannelExtInfo(final String apiName, final String apiData){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().getChannelExtInfo(apiName, apiData, new Callable<String>() {
                    @Override
                    public void call(final String msg) {
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onGetChannelExtInfo(" + jsString(msg) + ");");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Uses the two-argument start with no data. The result object is quoted and sent to
     * PritatixSdk.obbDownloadCallback.
     */
    public static void obbDownload( String call) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PritatixSDK.getInstance().start(call, new Callable<Object>() {
                    @Override
                    public void call(final Object msg) {
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.obbDownloadCallback(" + jsString(msg) + ");");
                            }
                        });
                    }
                });
            }
        });
    }

    public static void showAd(String channelName) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // channelName is passed as the start command, and the result goes to
                // PritatixSdk.onAdCallback.
                PritatixSDK.getInstance().start(channelName, new Callable<Object>() {
                    @Override
                    public void call(final Object msg) {
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("PritatixSdk.onAdCallback(" + jsString(msg) + ");");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 应用是否已安装
     *
     * @param packageName 包名
     * @return 已安装返回true，未安装返回false
     */
    public static boolean checkAppInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // With flags 0, getPackageInfo throws NameNotFoundException for a package that is not
            // installed. The catch leaves packageInfo null, so the method returns false.
            packageInfo = app.getPackageManager().getPackageInfo(
                    packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }

    public static String getExeVersion() {
        return exeVersion;
    }

    /**
     * Turns any value into a JS string literal. String.valueOf maps null to the text null, and
     * JSONObject.quote escapes quotes, backslashes and control characters and wraps the result in
     * double quotes. For example, {"a":1} becomes "{\"a\":1}", so script receives a string that it
     * must parse itself, never an object.
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
