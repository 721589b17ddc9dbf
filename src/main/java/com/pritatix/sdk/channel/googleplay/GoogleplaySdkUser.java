/*
 * Connects the SDK's channel layer to Google Sign-In and Google Play Billing. Login opens the
 * Google sign-in activity. The returned ID token is then verified with the server, or, in the bind
 * flow, only a bind check is sent. Payment first scans the user's saved order files, can hold a
 * new purchase until a pending order for the same product is settled, queries the product, asks
 * the server for an order, then launches billing and starts a no-response countdown. Billing
 * callbacks consume paid purchases, notify the pay server, and then delete the saved order or
 * queue it for retry. init must run before login, and mBillingManager exists only after
 * initSuccessCallback or changeContext.
 */
package com.pritatix.sdk.channel.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelConstant;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.overseaui.view.OverseaCommonDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.pay.google.BillingManager;
import com.pritatix.sdk.pay.google.OrderBean;
import com.pritatix.sdk.pay.google.OrderManager;
import com.pritatix.sdk.pay.google.OrderTask;
import com.pritatix.sdk.pay.google.PayConstant;
import com.pritatix.sdk.pay.google.PayReportHelper;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ChargeLogReportUtils;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LocalLanguageUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleplaySdkUser extends ChannelSdkBase {

    /**
     * Key looked up in SdkConfigManager's URL table. When it yields nothing, or an empty value,
     * init falls back to GoogleConstant.LOGIN_VERIFY_URL.
     */
    private static final String LOGIN_VERIFY_API = "googleplayLoginVerify";

    /**
     * Request code for the sign-in activity; onActivityResult compares against it so that only the
     * Google result reaches handleSignInResult.
     */
    private static int RC_SIGN_IN = 2;
    /**
     * Static, so every instance shares it; setLoginType writes it and isFastLogin returns it.
     */
    private static boolean isFast = true;
    private GoogleApiClient mGoogleApiClient;
    private BillingManager mBillingManager = null;
    /**
     * Flag for startDownTimer: TAG_WAIT restarts the countdown from the full configured wait,
     * while any other flag (TAG_RETRY) uses 15 seconds.
     */
    private final String TAG_WAIT = "1" ;
    private final String TAG_RETRY = "2" ;
    /**
     * Seconds left in the running countdown; each handler tick of one second decrements it until
     * it reaches zero.
     */
    private int mPayWaitTime;
    /**
     * Configured wait kept apart from mPayWaitTime so each new purchase can reset the countdown to
     * it after a retry has shortened it.
     */
    private int mDefaultWaitTime;
    /**
     * Volatile flag set by showLoading and cleared in closeLoading, so the state is visible across
     * threads.
     */
    private volatile boolean mIsShowedLoading = false;
    /**
     * Kept so closeTipsDialog can dismiss the no-response dialog once a billing callback finally
     * arrives.
     */
    private OverseaCommonDialog mPayNoResponseTipDialog;
    /**
     * Created once in init on the main looper; a message with what == 1 is one countdown tick.
     */
    private Handler mCountDownHandler;
    private Context mCtx;
    /**
     * Per-user order directory, set by doSdkPay. doChannelPay and the billing callbacks use it to
     * save and look up order files, so it stays empty until the first doSdkPay call.
     */
    private String mOrderDirPath = "";
    private Callable<Boolean> mInitCallback;

    /**
     * The 90-second defaults hold only until init reads the configured wait; mCtx keeps the
     * activity for the files directory, preferences and the main looper.
     */
    public GoogleplaySdkUser(Activity ctx, String channelName) {
        super(ctx, channelName);
        mPayWaitTime = 90;
        mDefaultWaitTime = 90;
        mCountDownHandler = null;
        mCtx = ctx;
    }

    @Override
    public void init(Callable<Boolean> callback) {
        try {
            mInitCallback = callback;
            mResponseType = RESPONSE_TYPE_NEW;  // 响应类型
            mPayNotifyType = ChannelConstant.PAY_NOTIFY_TYPE_CLIENT; // 充值向游戏服，请求类型
            mChannelType = ChannelUtil.CHANNEL_GOOGLEPLAY; // 渠道类型
            // A URL from the config table takes precedence; the fallbacks below apply only when
            // the field is still empty afterwards.
            if (SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) != null ) {
                mLoginVerifyUrl = SdkConfigManager.getInstanse().getUrlApi(LOGIN_VERIFY_API) ;
            }
            if (TextUtils.isEmpty(mLoginVerifyUrl)) {
                mLoginVerifyUrl = GoogleConstant.LOGIN_VERIFY_URL;
            }
            // mPayNotifyUrl is a path: onConsumeFinished prefixes it with the pay host from
            // SdkConfigManager.
            if (TextUtils.isEmpty(mPayNotifyUrl)) {
                mPayNotifyUrl = PayConstant.GOOGLE_PAY_NOTIFY_URL;
            }
            String clientId = ResUtil.getString(mActivity, "google_sign_client_id");

            // requestIdToken makes the signed-in account carry an ID token, which
            // handleSignInResult sends to the server as "token". The client id comes from the
            // app's string resource google_sign_client_id.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail().build();
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            // Both the current and the default wait take the configured value, so the first
            // countdown and every later TAG_WAIT restart use it.
            mPayWaitTime = SdkConfigManager.getInstanse().getGooglePayWaitTime();
            mDefaultWaitTime = mPayWaitTime ;
            // The null check keeps a repeated init from creating a second handler with its own
            // chain of ticks.
            if (null == mCountDownHandler){
                mCountDownHandler = new Handler(mCtx.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each tick with time left decrements and posts the next tick; a tick at
                        // zero calls stopCountDownTimer(true), which shows the no-response dialog.
                        // With a wait of 90, the first tick comes 1 second after start, and the
                        // dialog appears on the 91st tick, about 91 seconds in.
                        if (1 == msg.what){
                            if (mPayWaitTime > 0){
                                mPayWaitTime-- ;
                                countDownTimer() ;
                            }else{
                                stopCountDownTimer(true);
                            }
                        }
                    }
                };
            }
        } catch (Exception ex){
            // Failures are only printed, so a failed init leaves mGoogleApiClient or the handler
            // unset for later calls.
            ex.printStackTrace();
        }
    }

    @Override
    public void initSuccessCallback() {
        // The billing manager is created only after the base class reports a successful init, so
        // pay and product queries depend on this callback.
        super.initSuccessCallback();
        initBillingService();
    }

    @Override
    public void changeContext(Activity ctx) {
        // The billing manager is rebuilt with mActivity after the base class handles the new
        // activity, so billing flows launch from the current one.
        super.changeContext(ctx);
        initBillingService();
    }

    /**
     * 向服务器通知消费积分
     *
     * @param goodsId
     * @param outTradeNo
     */
    @Override
    public void outAppPayNotify2Server(String goodsId, String outTradeNo) {
        // Handles a purchase that onPurchasesOutApp stored in preferences under
        // "google_outapp_order_" plus the product id; goodsId must be that same product id for the
        // lookup to find it.
        try {
            // 从本地取出保存的信息进行通知游戏服处理及消耗商品
            String orderStr = (String) SharedPreferencesUtil.get(mCtx, "google_outapp_order_" + goodsId, "");
            // Gson returns null for the empty default string, so a missing or already cleared
            // entry lands in the -121 branch.
            Purchase localPurchase = new Gson().fromJson(orderStr, Purchase.class) ;
            if (null == localPurchase){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "purchase == null-0330");
                String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-121]";
                payFailNotify(toastMsg, null);
                return;
            }

            String sign = localPurchase.getSignature() ;
            String data = localPurchase.getOriginalJson() ;
            if (localPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) { // 消费成功
                // The verification token is the lowercase MD5 of trade number, raw signature and
                // the BaseConstantUtil.G_1 constant. It is computed before URL-encoding, so it is
                // based on the unencoded signature.
                String token = MD5Util.getMD5(outTradeNo + sign + BaseConstantUtil.G_1).toLowerCase();
                sign = URLEncoder.encode(sign, "UTF-8");
                // The purchase JSON is embedded as-is as an object, while the encoded signature is
                // quoted as a string.
                String dataJson = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", data, sign);
                String msg = "data=" + data + "&sign=" + sign + "&developerPayload=" + outTradeNo + "&token=" + token;
                payNotify2Server(false, msg, dataJson, 3, null);
            } else { // 消费失败
                String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "(" + localPurchase.getPurchaseState() + ")[-122]";
                payFailNotify(toastMsg, null);
            }
            // Consumption runs after both the success and the failure branch. Clearing the
            // preference afterwards means a second call with the same id finds nothing and reports
            // -121 instead of notifying twice.
            mBillingManager.consumeAsync(localPurchase.getPurchaseToken());
            // 清理本地缓存数据
            SharedPreferencesUtil.put(mCtx, "google_outapp_order_" + goodsId, "");
        } catch (Exception ex){
            ex.printStackTrace();
            // Any exception, including a missing billing manager, is reported as -123.
            payFailNotify(ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-123]", null);
        }
    }

    // 登录
    @Override
    public void doSdkLogin(IPritaTixCallback callback) {
        // A null callback keeps the one registered earlier.
        if (null != callback) {
            mIPritaTixCallback = callback;
        }

        // The result returns through onActivityResult with RC_SIGN_IN, which dismisses the wait
        // tip shown below.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);

        //等待登录
        ProgressUtil.showTip(mActivity, ResUtil.getLocalString("lt_android_wait_login_msg"));
    }

    @Override
    public void onLoginSuccess(Bundle loginInfo) {
        // After a successful login, purchases made outside the app are checked; this is skipped
        // when billing has not been set up yet.
        if (mBillingManager != null) {
            mBillingManager.checkOutAppPurchase();
        }
    }

    @Override
    public void doSdkPay(final String payInfo, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用sdk的google pay接口");
        // The same report map accompanies each failure report of this pay attempt.
        final Map<String, Object> reportParamsMap = new HashMap<>(); // 充值上报参数
        reportParamsMap.put("gameParams", payInfo);
        chargeReport(ChannelConstant.ELEMENT_RECHARGE_GAME_LAUNCH_PAY, "", "", "游戏调用sdk的google pay接口", null, reportParamsMap);
        try {
            if (null != callback) {
                mIPritaTixCallback = callback;
            }
            // getPayForeignParams parses the game's payInfo; a null result fails the attempt with
            // -101.
            final Map<String, Object> paramsMap = getPayForeignParams(payInfo); // 获取充值所需的参数
            if (paramsMap == null || paramsMap.size() < 0) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "[-101]充值失败，参数错误，解析参数失败");
                String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-101]";
                payFailNotify(toastMsg, reportParamsMap);
                return;
            }

            // String.valueOf turns a missing key into the text "null" rather than failing here.
            final String productId = String.valueOf(paramsMap.get("productId"));
            final String userId = String.valueOf(paramsMap.get("sid"));

            // 获取历史未处理的充值订单
            String orderPath = getOrderDirPath(mCtx.getFilesDir().getAbsolutePath(), userId);
            mOrderDirPath = orderPath;
            List<File> localUntreatedOrderFiles = OrderManager.getInstance().getUntreatedOrderFiles(orderPath);
            // Starts the background handling of old unsettled orders, unless OrderManager reports
            // that this task is already running.
            startDealLostOrders(orderPath, localUntreatedOrderFiles);
            // 同一商品有未处理的订单时，先锁单处理
            boolean isLock = isNeedLockOrder(productId, orderPath, localUntreatedOrderFiles,
                new Callable<Boolean>() {
                @Override
                public void call(Boolean isProcessSuccess) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "处理完锁单商品:" + isProcessSuccess);
                    try {
                        // Closes the wait tip that isNeedLockOrder showed while the locked order
                        // was processed.
                        ProgressUtil.dismissPayTip() ;
                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                    if (isProcessSuccess) {
                        queryProductAndOrder(productId, userId, paramsMap);
                    } else {
                        String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-102]";
                        payFailNotify(toastMsg, reportParamsMap);
                    }
                }
            });
            // 不需要锁单，直接充值
            if (!isLock) {
                queryProductAndOrder(productId, userId, paramsMap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-103]";
            payFailNotify(toastMsg, reportParamsMap);
        }
    }

    /**
     * Queries the single product as INAPP and, when Google returns at least one detail, asks the
     * server to generate an order. The bundle built in onGenerateOrder carries productId and
     * userId, which doChannelPay reads back when billing is launched.
     */
    private void queryProductAndOrder(final String productId, final String userId, final Map<String, Object> paramsMap) {
        final Map<String, Object> reportParamsMap = new HashMap<>(); // 充值上报参数
        reportParamsMap.put("gameParams", paramsMap);
        reportParamsMap.put("productId", productId);
        try {
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());

            mBillingManager.querySkuDetailsAsync(skuList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> detailsList) {
                    // A null result or a non-OK code fails with -104; an OK code with an empty
                    // list fails with -105.
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 处理商品详情
                        if (detailsList != null && detailsList.size() >= 1) {
                            // 获取商户的订单信息
                            generateOrder(PAY_CHANNEL_GOOGLE_PLAY, payFormat(paramsMap), new IChannelPayData() {
                                @Override
                                public Bundle onGenerateOrder(Map<String, String> orderResult) {
                                    try {
                                        String status = String.valueOf(orderResult.get("status"));
                                        // A status of "10003" from the server shows the
                                        // ban-recharge dialog on the UI thread and returns null
                                        // instead of an order bundle. The dialog's left button
                                        // opens the helper page.
                                        if ("10003".equals(status)){ // 如果是文字提示, 直接展示
                                            mActivity.runOnUiThread(() -> OverseaShowTipDialogManager.getInstanse().showBanRecharge(mActivity, new OverseaShowTipDialogManager.DClickListener() {
                                                @Override
                                                public boolean left() { // false:关闭弹窗, true:保留弹窗不消失
                                                    PritatixSDK.getInstance().helper("1", "", "", null);
                                                    return false;
                                                }
                                                @Override
                                                public boolean right() {
                                                    return false;
                                                }
                                            }));
                                            return null;
                                        }
                                    } catch (Exception ex1){
                                        ex1.printStackTrace();
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", productId);
                                    bundle.putString("userId", userId);
                                    // isOutAppPay is passed as text, so an absent value becomes
                                    // "null".
                                    String isOutApp = String.valueOf(paramsMap.get("isOutAppPay"));
                                    bundle.putString("isOutAppPay", isOutApp);
                                    return bundle;
                                }
                            });
                        } else {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "查询商品信息失败 谷歌返回列表为空");
                            String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-105]";
                            payFailNotify(toastMsg, reportParamsMap);
                        }
                    } else {
                        String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-104]";
                        payFailNotify(toastMsg, reportParamsMap);
                    }
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
            String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-106]";
            payFailNotify(toastMsg, reportParamsMap);
        }
    }

    @Override
    public void doSdkPay(Map paramMap) {
        // This Map overload only logs an error and starts no purchase.
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "GoogleSdkUser | doSdkPay(Map)");
    }

    @Override
    public void doChannelPay(Bundle extraData) {
        String productId = "";
        Map<String, Object> reportParamsMap = new HashMap<>(); // 充值上报参数
        try {
            // These keys come from the bundle returned after order generation.
            final String pritatixNo = extraData.getString("pritatixNo");
            productId = extraData.getString("productId");
            final String userId = extraData.getString("userId");
            reportParamsMap.put("productId", productId);
            reportParamsMap.put("pritatixNo", pritatixNo);

            OrderBean orderBean = new OrderBean();
            orderBean.setProductId(productId);
            orderBean.setProductType(BillingClient.ProductType.INAPP);
            orderBean.setPritatixNo(pritatixNo);
            orderBean.setUserId(userId);

            // The order is written to disk before billing starts. This lets the lost-order task,
            // isNeedLockOrder and the billing callbacks find it by product even if the flow is
            // interrupted.
            OrderManager.getInstance().saveOrder(mOrderDirPath, orderBean);
            String infoExtend = "userId=" + userId;
            chargeReport(ChannelConstant.ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY, pritatixNo, productId, infoExtend, null, reportParamsMap);
            mBillingManager.initiatePurchaseFlow(productId, BillingClient.ProductType.INAPP, userId, pritatixNo, orderBean);   // 拉起充值
            // Starts the no-response countdown from the full wait; every purchase or consume
            // callback stops it.
            startDownTimer(TAG_WAIT);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Uses the field mPritatixNo because the local trade number is out of scope in this
            // catch.
            chargeReport(ChannelConstant.ELEMENT_RECHARGE_LAUNCH_GOOGLE_PAY_EXCEPTION, mPritatixNo, productId, "拉起谷歌充值 异常信息:" + ex.getMessage(), null, reportParamsMap);
            String tips = ResUtil.getLocalString("lt_android_pay_fail_msg");
            payFailNotify(tips + "[-107]", reportParamsMap);
        }
    }

    // 注销
    @Override
    public void doSdkLogout(IPritaTixCallback callback) {
        if (null != callback) {
            mIPritaTixCallback = callback;
        }
        // Sign-out needs a connected client, so a one-shot connection callback is registered and
        // then connect is called. On connect, the callback removes itself, signs out, clears
        // mLoginUser when the result arrives, and disconnects.
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                mGoogleApiClient.unregisterConnectionCallbacks(this);
                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            mLoginUser = null;
                        }
                    });
                    mGoogleApiClient.disconnect();
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                mGoogleApiClient.unregisterConnectionCallbacks(this);
            }
        });
        mGoogleApiClient.connect();

    }

    // 退出
    @Override
    public void doSdkQuit(IPritaTixCallback callback) {
        // Quitting is posted as MSG_QUIT to this object's own message queue, so it is handled
        // there later rather than within this call.
        mIPritaTixCallback = callback;
        Message msg = this.obtainMessage();
        msg.what = BaseConstantUtil.MSG_QUIT;
        msg.sendToTarget();
    }

    // 切换账号
    @Override
    public void doSdkSwitchAccount(IPritaTixCallback callback) {
        // mAction is set before signing in, so handleSignInResult runs the normal login
        // verification; the logout it follows completes asynchronously.
        doSdkLogout(callback);
        mAction = LOGIN_ACTION;
        doSdkLogin(callback);
    }

    // 绑定账号
    @Override
    public void doSdkBindAccount(IPritaTixCallback callback) {
        // BIND_ACTION makes handleSignInResult send only a check-bind message instead of verifying
        // a login.
        doSdkLogout(callback);
        mAction = BIND_ACTION;
        doSdkLogin(callback);
    }

    @Override
    public boolean isFastLogin() {
        return isFast;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request code is handled here; other results go to the base class alone.
        if (requestCode == RC_SIGN_IN) {
            ProgressUtil.dismiss();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    public static void setLoginType(boolean fastLogin) {
        isFast = fastLogin;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The API client is connected while the activity is started and disconnected in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed so the handler does not fire after the activity is
        // destroyed.
        OrderManager.getInstance().setSwitch(false);
        if (null != mBillingManager) {
            mBillingManager.onDestroy() ;
        }
        if(null != mCountDownHandler) {
            mCountDownHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     *  获取商品详情
     */
    @Override
    public void getChannelExtInfo(String params, final Callable<String> callback) {
        // params must be JSON with a "productInfo" array of product id strings; each is queried as
        // INAPP. The callback, when non-null, receives a JSON result with code, msg and
        // productInfo on every path, including failures.
        final Map<String, Object> reportDataMap = new HashMap<>();
        reportDataMap.put("gameParams", params);
        try {
            chargeReport(ChannelConstant.ELEMENT_GET_PRODUCT_DETAILS, "", "", "游戏调用获取商品详情接口", null, reportDataMap);
            JSONObject jsonObject = new JSONObject(params);
            JSONArray jsonArray = jsonObject.getJSONArray("productInfo");
            List<QueryProductDetailsParams.Product> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(jsonArray.optString(i)).setProductType(BillingClient.ProductType.INAPP).build());
            }
            mBillingManager.querySkuDetailsAsync(list, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                    String msg = "";
                    String resultJson = "";
                    try {
                        if (billingResult == null) {
                            Map<String, Object> resultMap = new HashMap<>();
                            // Code "-99" with an empty productInfo list marks a missing billing
                            // result.
                            resultMap.put("code", "-99");
                            resultMap.put("msg", "billingResult is null[-101]");
                            resultMap.put("productInfo", new ArrayList<>());
                            resultJson = JsonUtil.getInstance().toJson(resultMap);
                            reportDataMap.put("result", resultJson);
                            chargeReport(ChannelConstant.ELEMENT_GET_PRODUCT_DETAILS_RESULT, "", "", "获取商品信息失败[-101]", billingResult, reportDataMap);
                            if (null != callback) {
                                callback.call(resultJson);
                            }
                            return;
                        }

                        reportDataMap.put("billingResult", billingResult);
                        int responseCode = billingResult.getResponseCode();
                        reportDataMap.put("responseCode", responseCode);
                        String responseMessage = billingResult.getDebugMessage();
                        reportDataMap.put("responseMessage", responseMessage);

                        // A non-OK response code is returned as the code, and the msg joins
                        // Google's debug message with the text from getGoogleErrMsg; for code 2
                        // this is "Network connection is down."
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("code", "" + responseCode);
                            msg = "获取商品信息失败[-102] " + billingResult.getDebugMessage() + ". " + getGoogleErrMsg(billingResult.getResponseCode());
                            resultMap.put("msg", msg);
                            resultMap.put("productInfo", new ArrayList<>());
                            resultJson = JsonUtil.getInstance().toJson(resultMap);
                            reportDataMap.put("result", resultJson);
                            chargeReport(ChannelConstant.ELEMENT_GET_PRODUCT_DETAILS_RESULT, "", "", "获取商品信息失败[-102]", billingResult, reportDataMap);
                            if (null != callback) {
                                callback.call(resultJson);
                            }
                            return;
                        }

                        // An OK code with no details yields code "-98".
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            Map<String, Object> resultMap = new HashMap<>();
                            resultMap.put("code", "-98");
                            msg = "获取商品信息失败[-103] skuDetailsList is null or empty:" + skuDetailsList;
                            resultMap.put("msg", msg);
                            resultMap.put("productInfo", new ArrayList<>());
                            resultJson = JsonUtil.getInstance().toJson(resultMap);
                            reportDataMap.put("result", resultJson);
                            chargeReport(ChannelConstant.ELEMENT_GET_PRODUCT_DETAILS_RESULT, "", "", "获取商品信息失败[-103]", billingResult, reportDataMap);
                            if (null != callback) {
                                callback.call(resultJson);
                            }
                            return;
                        }

                        // Each product is appended as a JSON object followed by a comma, and blank
                        // entries are skipped. The trailing comma is then removed. If every entry
                        // was blank, the last character is '[', nothing is deleted, and the list
                        // becomes "[]".
                        StringBuilder builder = new StringBuilder("[");
                        for (ProductDetails item : skuDetailsList) {
                            String skuDetailStr = productDetailsFormat(item);
                            if (!PreCheck.isAnyBlank(skuDetailStr)) {
                                builder.append(skuDetailStr).append(",");
                            }
                        }
                        if (builder.charAt(builder.length() - 1) == ',') {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        builder.append("]");
                        // Built with String.format rather than JsonUtil so that the product
                        // objects are inserted as raw JSON instead of quoted strings, e.g.
                        // {"code":"0","msg":"success","productInfo":[{...},{...}]}.
                        resultJson = String.format("{\"%s\":%s,\"%s\":%s,\"%s\":%s}", "code", "\"0\"", "msg", "\"success\"", "productInfo", builder.toString());
                        reportDataMap.put("result", resultJson);
                        chargeReport(ChannelConstant.ELEMENT_GET_PRODUCT_DETAILS_RESULT, "", "", "获取商品信息成功", billingResult, reportDataMap);
                        if (null != callback) {
                            callback.call(resultJson);
                        }
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                        // An exception inside the callback still answers with code "-99" and an
                        // empty list, so the game is not left waiting.
                        resultJson = String.format("{\"%s\":%s,\"%s\":%s,\"%s\":%s}", "code", "\"-99\"", "msg", "\"exception happened\"", "productInfo", "[]");
                        reportDataMap.put("result", resultJson);
                        chargeReport(ChannelConstant.ELEMENT_GET_PRODUCT_DETAILS_RESULT, "", "", "获取商品信息失败[-104]", billingResult, reportDataMap);
                        if (null != callback) {
                            callback.call(resultJson);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("code", "-99");
            resultMap.put("msg", "exception happened [-105]");
            resultMap.put("productInfo", new ArrayList<>());
            String resultJson = JsonUtil.getInstance().toJson(resultMap);
            reportDataMap.put("result", resultJson);
            chargeReport(ChannelConstant.ELEMENT_GET_PRODUCT_DETAILS_RESULT, "", "", "获取商品信息失败[-105]", null, reportDataMap);
            if (null != callback) {
                callback.call(resultJson);
            }
        }
    }

    /**
     * Returns the product as a JSON object string, or "" on any exception. For a product with no
     * one-time offer, the offer details are null, getFormattedPrice throws, and the caller skips
     * the empty string.
     */
    private String productDetailsFormat(ProductDetails item) {
        String result = "";
        try {
            String sku = item.getProductId();
            String type = item.getProductType();
            String title = item.getTitle();
            String name = item.getName();
            String description = item.getDescription();

            ProductDetails.OneTimePurchaseOfferDetails details = item.getOneTimePurchaseOfferDetails();
            String priceText = details.getFormattedPrice();
            long priceAmountMicros = details.getPriceAmountMicros();
            String priceCurrencyCode = details.getPriceCurrencyCode();

            String skuDetailsToken = "";

            // 组装json
            Map skuDetailMap = new HashMap();
            skuDetailMap.put("productId", sku);
            skuDetailMap.put("type", type);
            skuDetailMap.put("title", title);
            skuDetailMap.put("name", name);
            skuDetailMap.put("description", description);
            skuDetailMap.put("price", priceText);
            // Price is given both as display text and as the micro-unit amount, so 0.99 in a
            // currency is 990000.
            skuDetailMap.put("price_amount_micros", priceAmountMicros);
            skuDetailMap.put("price_currency_code", priceCurrencyCode);
            skuDetailMap.put("skuDetailsToken", skuDetailsToken);
            result = JsonUtil.getInstance().toJson(skuDetailMap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 初始化BillingManager
     */
    private void initBillingService() {
        // The listener ties billing events to this class: consume results lead to server
        // notification, purchase updates lead to consumption or failure reports, and ".rew"
        // products take the out-of-app path.
        mBillingManager = new BillingManager(mActivity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "google service 连接完成");
            }

            /**
             * 消耗完成
             *
             * @param billingResult 响应结果
             * @param newPurchase   商品信息
             * @param orderInfo     本地保存的订单信息
             * @param msg           扩展信息
             */
            @Override
            public void onConsumeFinished(BillingResult billingResult, String consumeToken, final Purchase newPurchase,
                                          OrderBean orderInfo, String msg) {
                // Any consume result stops the countdown and closes the loading tip and the
                // no-response dialog.
                stopCountDownTimer(false);
                final Map<String, Object> reportDataMap = new HashMap<>(); // 充值上报参数
                String outTradeNo = "";
                String productId = "";
                // Without a saved order, the trade number and product stay empty, and the
                // verification token below is built from an empty trade number.
                if (orderInfo != null) {
                    outTradeNo = orderInfo.getPritatixNo();
                    productId = orderInfo.getProductId();
                }
                chargeReport(ChannelConstant.ELEMENT_RECHARGE_CONSUME_RESULT, outTradeNo, productId, msg, billingResult, reportDataMap);
                if (billingResult == null) {
                    String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-108]";
                    payFailNotify(toastMsg, reportDataMap);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    try {
                        if(null != newPurchase) {
                            // A missing order is recovered from the file
                            // "<mOrderDirPath>/<productId>.json". Since the file name is the
                            // product id, a user keeps one saved order per product.
                            if (null == orderInfo) {
                                try {
                                    Map<String, Object> params = MapUtil.getInstance().getMapParams(newPurchase.getOriginalJson());
                                    productId = String.valueOf(params.get("productId"));
                                    String orderPath = String.format("%s/%s", mOrderDirPath, productId + ".json");
                                    String orderJson = FileUtil.loadDataWithPath(orderPath);
                                    if (!PreCheck.isAnyBlankOrNull(orderJson)) {
                                        Gson gson = new Gson();
                                        orderInfo = gson.fromJson(orderJson, new TypeToken<OrderBean>() {
                                        }.getType());
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // The purchase data and signature are written into the saved order so
                            // that a later retry task can resend them.
                            if (orderInfo != null) {
                                try {
                                    orderInfo.setGooglePurchaseData(newPurchase.getOriginalJson());
                                    orderInfo.setGoogleDataSignature(newPurchase.getSignature());
                                    OrderManager.getInstance().saveOrder(mOrderDirPath, orderInfo);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        // The out-of-app consume (token only, no purchase) was notified before it
                        // was consumed, so only a purchase is notified here.
                        String sign = newPurchase.getSignature();
                        String data = newPurchase.getOriginalJson();

                        // Same token rule as outAppPayNotify2Server: lowercase MD5 of trade
                        // number, raw signature and G_1, taken before the signature is
                        // URL-encoded.
                        String verify = MD5Util.getMD5(outTradeNo + sign + BaseConstantUtil.G_1).toLowerCase();
                        sign = URLEncoder.encode(sign, "UTF-8");
                        String dataJson = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", data, sign);
                        msg = "data=" + data + "&sign=" + sign + "&developerPayload=" + outTradeNo + "&token=" + verify;

                        // The notify URL is the configured pay host followed by the mPayNotifyUrl
                        // path.
                        String hostUrl = SdkConfigManager.getInstanse().getPayUrl();
                        String localPayNotifyUrl = hostUrl + mPayNotifyUrl;
                        final OrderBean finalOrderInfo = orderInfo;
                        final String finalProductId = productId;
                        seaGooglePayNotifyToServer(false, outTradeNo, finalProductId, msg, dataJson, 3, localPayNotifyUrl, new Callable<String>() {
                                    @Override
                                    public void call(String res) {
                                        try {
                                            String orderPath = mCtx.getFilesDir().getAbsolutePath();

                                            // On a done reply, the saved order is deleted from the
                                            // user's directory. On any other reply, it is queued
                                            // as a new retry task with OrderManager's default fail
                                            // count. The directory is rebuilt from the order's own
                                            // userId rather than taken from mOrderDirPath.
                                            if (ChannelConstant.PAY_ACTION_NOTIFY_SERVER_DONE.equals(res)) {
                                                // 通知成功
                                                // 清理订单
                                                if(null != finalOrderInfo) {
                                                    String orderDirPath = getOrderDirPath(mCtx.getFilesDir().getAbsolutePath(), finalOrderInfo.getUserId());
                                                    OrderManager.getInstance().deleteOrder(orderDirPath, finalOrderInfo);
                                                }
                                            } else {
                                                // 通知失败
                                                if(null != finalOrderInfo) {
                                                    // 加入补单
                                                    String orderDirPath = getOrderDirPath(mCtx.getFilesDir().getAbsolutePath(), finalOrderInfo.getUserId());
                                                    OrderTask task = new OrderTask();
                                                    task.setOrderInfo(finalOrderInfo);
                                                    task.setFailTimes(OrderManager.DEFAULT_FAIL_TIMES);
                                                    task.setFileDirPath(orderDirPath);
                                                    task.setFileName(finalOrderInfo.getProductId() + ".json");
                                                    task.setIsNewTask(true);
                                                    OrderManager.getInstance().addTask(task);
                                                }
                                            }
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-109]";
                        payFailNotify(toastMsg, reportDataMap);
                    }
                } else {
                    String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-110]";
                    payFailNotify(toastMsg, reportDataMap);
                }
            }

            /**
             * 充值结果更新
             *
             * @param billingResult 响应结果
             * @param purchases      查询的商品
             * @param outTradeNo    订单号
             * @param orderInfo     本地保存的订单信息
             * @param isHistory     为"1"时表示处理的是历史订单
             */
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases,
                                           String outTradeNo, OrderBean orderInfo, String isHistory) {
                // The countdown stops before anything else, so the no-response dialog cannot
                // appear after Google has answered.
                stopCountDownTimer(false);
                String productId = orderInfo != null ? orderInfo.getProductId() : "";
                chargeReport(ChannelConstant.ELEMENT_PURCHASES_UPDATED, outTradeNo, productId, isHistory, billingResult, null);
                final Map<String, Object> reportParamsMap = new HashMap<>(); // 充值上报参数
                reportParamsMap.put("productId", productId);
                reportParamsMap.put("pritatixNo", outTradeNo);
                reportParamsMap.put("orderInfo", orderInfo);
                reportParamsMap.put("billingResult", billingResult);
                if (billingResult == null) {
                    String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-111]";
                    payFailNotify(toastMsg, reportParamsMap);
                } else {
                    reportParamsMap.put("responseCode", billingResult.getResponseCode());
                    reportParamsMap.put("responseMessage", billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        try {
                            // An OK code with no purchase list triggers a check for purchases made
                            // outside the app instead of a failure.
                            if (purchases == null) {
                                mBillingManager.checkOutAppPurchase();
                                return;
                            }

                            for (Purchase purchase : purchases) {
                                // The callback ends at the first ".rew" purchase; later purchases
                                // in this list are not processed here.
                                if (onPurchasesOutApp(purchase)) {
                                    return;
                                }

                                if (purchase != null) {
                                    // Same file-based recovery of the saved order as in
                                    // onConsumeFinished, keyed by the product id in the purchase
                                    // JSON.
                                    if (null == orderInfo) {
                                        try {
                                            Map<String, Object> params = MapUtil.getInstance().getMapParams(purchase.getOriginalJson());
                                            productId = String.valueOf(params.get("productId"));
                                            String orderPath = String.format("%s/%s", mOrderDirPath, productId + ".json");
                                            String orderJson = FileUtil.loadDataWithPath(orderPath);
                                            if (!PreCheck.isAnyBlankOrNull(orderJson)) {
                                                orderInfo = JsonUtil.getInstance().fromJson(orderJson, new TypeToken<OrderBean>() {
                                                }.getType());
                                            }
                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                    }

                                    if (orderInfo != null) {
                                        orderInfo.setGooglePurchaseData(purchase.getOriginalJson());
                                        orderInfo.setGoogleDataSignature(purchase.getSignature());
                                        OrderManager.getInstance().saveOrder(mOrderDirPath, orderInfo);
                                    }

                                    // Only PURCHASED items are consumed, and consumption leads to
                                    // onConsumeFinished. Any other state, such as pending, is
                                    // reported as a failure with the state number in the message.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {// 已经付款
                                        mBillingManager.consumeAsync(purchase, orderInfo, null);// 消耗项
                                    } else {
                                        String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "(purchase state:" + purchase.getPurchaseState() + ")";
                                        reportParamsMap.put("logMsg", toastMsg);
                                        payFailNotify(toastMsg + "[-112]", reportParamsMap);
                                    }
                                } else {
                                    String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-112]";
                                    payFailNotify(toastMsg, reportParamsMap);
                                }
                            }
                        } catch (Exception ex){
                            ex.printStackTrace();
                            chargeReport(ChannelConstant.ELEMENT_PURCHASES_UPDATED_EXCEPTION, outTradeNo, productId, "OK CODE 回调处理发生异常：" + ex.getMessage(), billingResult, reportParamsMap) ;
                            String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-113]" ;
                            payFailNotify(toastMsg, reportParamsMap);
                        }
                    } else {
                        try {
                            String info = ResUtil.getLocalString("lt_android_pay_fail_msg") + ":";
                            String toastMsg = info + "(" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + "[-114])";
                            // For history orders, a failure uses -115 and still deletes the order
                            // and reports. Otherwise, ITEM_ALREADY_OWNED consumes every owned
                            // INAPP purchase and returns without deleting the saved order.
                            if ("1".equals(isHistory)) { // 处理历史订单时使用单独的错误码
                                toastMsg = info + "(" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage() + "[-115])";
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) { // 已经购买过该商品，直接向谷歌发起消耗请求
                                mBillingManager.consumeAllPurchases(BillingClient.ProductType.INAPP, orderInfo);
                                return;
                            }
                            // For other failure codes, the saved order is removed, a toast is
                            // shown on the UI thread, and the failure is reported. For example, a
                            // user cancel (code 1) gives "<fail text>:(1,<debug message>[-114])"
                            // with userCancel "1".
                            OrderManager.getInstance().deleteOrder(mOrderDirPath, orderInfo) ;
                            // 提示充值失败
                            final String message = toastMsg;
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) { // 用户取消
                                reportParamsMap.put("userCancel", "1");
                            } else {
                                reportParamsMap.put("userCancel", "0");
                            }
                            payFailNotify(message, reportParamsMap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            String logMsg = billingResult.getResponseCode() + "[-116]:" + ex.getMessage();
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, logMsg);
                            chargeReport(ChannelConstant.ELEMENT_PURCHASES_UPDATED_EXCEPTION, outTradeNo, productId, "回调处理发生异常：" + ex.getMessage(), billingResult, reportParamsMap);
                            String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg");
                            payFailNotify(toastMsg + "[-116]", reportParamsMap);
                        }
                    }
                }
            }

            /**
             * 处理积分充值
             * @param purchase 待处理的purchase
             * @return 是否是积分充值
             */
            @Override
            public boolean onPurchasesOutApp(Purchase purchase) {
                // Decides by the product id in the purchase JSON. An id with no dot returns false,
                // and only a last segment of ".rew" counts. For "gems.rew", the suffix is ".rew",
                // so the purchase is stored under "google_outapp_order_gems.rew" and the game is
                // told the product and Google order id. A missing productId throws, the exception
                // is caught, and false is returned.
                boolean result = false;
                if (purchase != null) {
                    try {
                        String data = purchase.getOriginalJson();
                        Map<String, String> purchaseParams = new Gson().fromJson(data, Map.class);
                        if (purchaseParams != null && purchaseParams.size() > 0){
                            String productId = purchaseParams.get("productId");
                            if(!productId.contains(".")){
                                return false;
                            }
                            String suffix = productId.substring(productId.lastIndexOf(".")) ;
                            if (suffix != null && suffix.length() > 1 && suffix.equals(".rew")) {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "=========================>>>检测到有积分商品： " + purchase.getOriginalJson()) ;
                                SharedPreferencesUtil.put(mCtx, "google_outapp_order_" + productId, new Gson().toJson(purchase));
                                outAppPayNotifyGame(productId, purchase.getOrderId());
                                result = true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            public void onNotify(Object args, Map params) {
                // The notify arguments are appended in brackets; if formatting fails, the message
                // keeps only the -117 suffix.
                String toastMsg = ResUtil.getLocalString("lt_android_pay_fail_msg") + "[-117] ";
                try {
                    toastMsg = String.format(toastMsg + " [%s] ", args);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                payFailNotify(toastMsg, params);
            }
        });
    }

    //获取google 登录结果
    private void handleSignInResult(GoogleSignInResult result) {
        // A null or failed result is reported as an auth failure. A success without an account
        // returns with no notification at all.
        if (result == null || !result.isSuccess()) {
            loginFailNotify(BaseConstantUtil.STATUS_LOGIN_AUTH_FAIL, ResUtil.getLocalString("lt_android_login_auth_fail_msg"), ResUtil.getLocalString("lt_android_login_auth_fail_msg"));
            return;
        }

        GoogleSignInAccount account = result.getSignInAccount();
        if (account == null) {
            return;
        }
        final String cid = account.getId();
        final String token = account.getIdToken();

        // The login user carries the Google account id as cid, the ID token and the display name;
        // doSdkLogout clears it again.
        mLoginUser = new UserBean();
        mLoginUser.setCid(cid);
        mLoginUser.setToken(token);
        mLoginUser.setChannelType(mChannelType);
        mLoginUser.setNickName(account.getDisplayName());

        // In the bind flow, only the Google id and channel type are posted as a check-bind action
        // to this object's queue; no server verification happens.
        if (mAction == BIND_ACTION) { // 绑定账号流程，登录结果只用于检查绑定
            Message message = this.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("action", ChannelConstant.ACTION_CHECKBIND);
            bundle.putString("cid", cid);
            bundle.putInt("channelType", mChannelType);
            message.what = BaseConstantUtil.MSG_ACTION;
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // The verify request adds the ID token and the phone area to the base verify
            // parameters.
            Map<String, Object> params = getVerifyParams(); // 获取用户验证信息
            params.put("token", token);
            String area = PhoneUtil.mArea;
            params.put("area", area);

            String verifyParams = loginFormat(params);
            loginVerify(verifyParams, new IChannelLoginData() {
                @Override
                public Bundle onLoginVerify(Map<String, String> result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("username", result.get("username"));
                    // A non-empty "cookie" in the server result overwrites the "token" entry of
                    // that result map; the bundle itself carries username, sid, bind and channel
                    // type.
                    if (!TextUtils.isEmpty(result.get("cookie"))) {
                        result.put("token", result.get("cookie"));
                    }
                    bundle.putString("sid", result.get("sid"));
                    bundle.putString("bind", result.get("bind"));
                    bundle.putInt("channelType", mChannelType);
                    return bundle;
                }
            });
        }
    }

    // 充值超时操作
    private void startDownTimer(String flag) {
        // Shows the loading tip and sets the time left: the full configured wait for TAG_WAIT, 15
        // seconds otherwise. With 15, the dialog comes back about 16 seconds later. The first tick
        // is scheduled one second out.
        showLoading();
        if (flag.equals(TAG_WAIT)){
            mPayWaitTime = mDefaultWaitTime;
        }else{
            mPayWaitTime = 15 ;
        }
        countDownTimer();
    }

    // 充值停止操作, 反馈直接执行
    private void stopCountDownTimer(boolean isNoRes) {
        // Removing all messages drops the pending tick, which ends the countdown chain. isNoRes
        // chooses between showing and closing the no-response dialog.
        if (null != mCountDownHandler) {
            mCountDownHandler.removeCallbacksAndMessages(null);
        }
        closeLoading(isNoRes);
    }

    // 充值倒数操作
    private void countDownTimer() {
        if (null != mCountDownHandler){
            // Only one tick is posted at a time; handleMessage posts the next one, so the chain
            // runs until the count reaches zero or stopCountDownTimer clears it.
            mCountDownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    // 加载中的操作
    private void showLoading() {
        mIsShowedLoading = true;
        ProgressUtil.showTip(mActivity, null) ;
    }

    // 关闭加载弹窗
    private void closeLoading(boolean isNoRes) {
        ProgressUtil.dismiss();
        if (mIsShowedLoading) {
            mIsShowedLoading = false;
        }
        // A timeout (isNoRes true) shows the no-response dialog; a real callback closes any dialog
        // that is still open.
        if(isNoRes) {
            showTipsDialog();
        } else {
            closeTipsDialog() ;
        }
    }

    // 显示充值无响应提示弹窗
    private void showTipsDialog() {
        // Each button reports its click with the current trade number. The text link opens the
        // helper, left reports the purchase as finished through payFailNotify, and right starts a
        // 15-second retry countdown. Returning false closes the dialog in every case.
        mPayNoResponseTipDialog = OverseaShowTipDialogManager.getInstanse().showGpPayNoResponseTipDialog(mActivity, new OverseaShowTipDialogManager.DAddTextClickListener() {
            @Override
            // 点击了警告底部的文案
            public boolean onClickContent(){
                noResReport("NoRes_Helper", mPritatixNo);
                PritatixSDK.getInstance().helper(null, null, null, null);
                return false;
            }

            @Override
            public boolean left() { // false:关闭弹窗, true:保留弹窗不消失
                noResReport("NoRes_Finished", mPritatixNo);
                payFailNotify(ResUtil.getLocalString("lt_pay_common_finished"), null);
                return false;
            }

            @Override
            public boolean right() { // false:关闭弹窗, true:保留弹窗不消失
                noResReport("NoRes_Retry", mPritatixNo);
                startDownTimer(TAG_RETRY);
                return false;
            }
        });
    }

    // 关闭充值无响应提示弹窗
    private void closeTipsDialog() {
        if (null != mPayNoResponseTipDialog){
            mPayNoResponseTipDialog.back();
        }
    }

    // 谷歌充值上报
    private void chargeReport(String elementName, String pritatixNo, String productId, String msg, BillingResult billingResult, Map<String, Object> packageData){
        // All Google pay reports go through PayReportHelper with the current activity.
        PayReportHelper.getInstance().googleChargeReport(mActivity, elementName, pritatixNo, productId, msg, billingResult, packageData) ;
    }

    // 无响应弹窗点击上报
    private void noResReport(String elementName, String pritatixNo) {
        try {
            // The trade number is decoded for the channel, and the report time is formatted to
            // milliseconds.
            pritatixNo = ChargeLogReportUtils.getDecodePritatixNo(mChannelNo, pritatixNo);
            String now = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            Map<String, Object> packageData = new HashMap<>();
            packageData.put("productId", mProductId);
            packageData.put("pritatixNo", pritatixNo);
            packageData.put("triggerTime", now);

            // The current language code and its version are nested under "params" in the click
            // report.
            String language = LocalLanguageUtil.getInstance().getCurrentLanguage();
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("languageCode", language);
            paramsMap.put("languageVer", LocalLanguageUtil.getInstance().getCurrentVersion(language));
            packageData.put("params", paramsMap);
            String dataStr = JsonUtil.getInstance().toJson(packageData);
            ShushuLogHelper.getInstance().clickReport(mActivity, elementName, dataStr, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 判断是否需要锁单等待
    private boolean isNeedLockOrder(String productId, String orderPath, List<File> localUntreatedOrderFiles, Callable finishCallBack) {
        // A file name containing the product id is only a candidate; the order JSON must hold
        // exactly that product id. For "coin_1", the file "coin_10.json" matches by name but is
        // rejected by the equality check. The first real match becomes a locking task that calls
        // finishCallBack, and true is returned. Any exception returns false, so the purchase goes
        // ahead.
        try {
            if (localUntreatedOrderFiles != null && localUntreatedOrderFiles.size() > 0) {
                for (File item : localUntreatedOrderFiles) {
                    if (item.getName().contains(productId)) {
                        OrderBean order = null;
                        String orderPathItem = item.getAbsolutePath();
                        String orderJson = FileUtil.loadDataWithPath(orderPathItem);
                        order = JsonUtil.getInstance().fromJson(orderJson, new TypeToken<OrderBean>() {}.getType());

                        if (null != order && productId.equals(order.getProductId())) { // 正在处理重复提交的订单
                            try {
                                String waitMsg = ResUtil.getLocalString("lt_android_wait_no_finish_order_msg") ;
                                if (PreCheck.isAnyBlank(waitMsg)) {
                                    waitMsg = ResUtil.getString(mActivity, ResId.string.lt_wait_no_finish_order_msg);
                                }
                                ProgressUtil.showPayTip(mActivity, waitMsg);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                            OrderTask task = new OrderTask();
                            task.setOrderInfo(order);
                            task.setFailTimes(OrderManager.DEFAULT_FAIL_TIMES);
                            task.setCallable(finishCallBack);
                            task.setFileName(item.getName());
                            task.setFileDirPath(orderPath);
                            task.setLocking(true);
                            task.setIsNewTask(true);
                            OrderManager.getInstance().addTask(task);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // 处理历史遗留订单
    private void startDealLostOrders(String orderPath, List<File> localUntreatedOrderFiles) {
        // OrderManager's static flag keeps a second lost-order task from starting while one runs;
        // the context is set before the task starts.
        if (!OrderManager.isOrderTaskRunning) {
            OrderManager.getInstance().setContext(mActivity);
            OrderManager.getInstance().startDealOrdersTask(mBillingManager, orderPath);
        }
    }

    // 获取订单存储路径
    private String getOrderDirPath(String dataPath, String userId) {
        // Builds "<dataPath>/ltSeaOrder/<mGame>/<mChannelNo>/<userId>", so orders are kept apart
        // per game, channel and user. If formatting throws, the same path is built by
        // concatenation; the default of dataPath alone is always overwritten.
        String result = dataPath;
        try {
            result = String.format("%s/%s/%s/%s/%s", dataPath, "ltSeaOrder", mGame, mChannelNo, userId);
        } catch (Exception ex){
            ex.printStackTrace();
            result = dataPath+"/"+"ltSeaOrder"+"/"+mGame+"/"+mChannelNo+"/"+userId;
        }
        return result;
    }
    // 获取谷歌充值错误码对应描述
    private String getGoogleErrMsg(int responseCode) {
        // Maps billing response codes -3 to 8 to English text for the product query failure
        // message; any other code gives "unknown error".
        String msg = "unknown error";
        switch (responseCode) {
            case -3:
                msg = "The request has reached the maximum timeout before Google Play responds.";
                break;
            case -2:
                msg = "Requested feature is not supported by Play Store on the current device.";
                break;
            case -1:
                msg = "Play Store service is not connected now - potentially transient state.";
                break;
            case 0:
                msg = "Success.";
                break;
            case 1:
                msg = "User pressed back or canceled a dialog.";
                break;
            case 2:
                msg = "Network connection is down.";
                break;
            case 3:
                msg = "Billing API version is not supported for the type requested.";
                break;
            case 4:
                msg = "Requested product is not available for purchase.";
                break;
            case 5:
                msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest.";
                break;
            case 6:
                msg = "Fatal error during the API action.";
                break;
            case 7:
                msg = "Failure to purchase since item is already owned.";
                break;
            case 8:
                msg = "Failure to consume since item is not owned.";
                break;
        }
        return msg;
    }
}
