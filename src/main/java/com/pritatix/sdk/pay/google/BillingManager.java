/*
 * Wraps a Google Play Billing client for one activity. It connects, queries product details,
 * launches a purchase, consumes purchases and queries purchase records, and reports results to a
 * BillingUpdatesListener or to a listener the caller passes in. Requests are Runnables passed
 * through executeServiceRequest, which runs a request at once when connected, queues it while a
 * connection is being set up, or starts a connection that runs it on success. A purchase goes from
 * initiatePurchaseFlow through querySkuDetailsAsync and initiateGooglePurchaseFlow and ends in
 * onPurchasesUpdated, with mDeveloperPayload and mOrder holding the in-flight purchase between
 * those steps. Consume results reach onConsumeFinished with a text tag naming the consume path
 * that produced them.
 */
package com.pritatix.sdk.pay.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接结算服务、购买商品和获取购物记录。
 */
public class BillingManager implements PurchasesUpdatedListener {


    /**
     * Payload of the purchase in flight, set in initiatePurchaseFlow and cleared when that
     * purchase fails or its result arrives in onPurchasesUpdated. While it is not blank,
     * initiatePurchaseFlow refuses a new purchase, so a purchase started with a blank or null
     * payload leaves nothing to block the next one.
     */
    private String mDeveloperPayload;

    private String mUserId;

    // Main Activity.
    private final Activity mActivity;

    // Interface to forward Google Play Billing callbacks (Billing connection,
    // purchases, purchase history and consumption results).
    private final BillingUpdatesListener mBillingUpdatesListener;

    // Client variable to interact with Google Play Billing library.
    private BillingClient mBillingClient;

    // True if billing service is connected now.
    private boolean isServiceConnected;
    // True while a connection is being set up; requests made meanwhile without a connection wait
    // in mPendingRequests and run once it is set up.
    private boolean isServiceConnecting;
    /**
     * Requests queued while setup is in progress. It is also the lock for that queue and for
     * isServiceConnecting, so a request is either queued before onBillingSetupFinished takes the
     * queue's contents or sees that setup has ended. It cannot land in a queue that is never
     * drained.
     */
    private final List<Runnable> mPendingRequests = new ArrayList<>();
    /**
     * Order of the purchase in flight, paired with mDeveloperPayload. onPurchasesUpdated hands it
     * to the listener and then clears it.
     */
    private OrderBean mOrder;

    // MARK: BillingClient setup

    /**
     * 侦听器连接结算库相关事件。
     */
    public interface BillingUpdatesListener {
        /**
         * 处理购买。
         *
         * @param result 结果
         * @param purchases  购买信息list
         * @param developerPayload 自定义
         * @param orderInfo  订单信息对象
         * @param type data 用来定制返回
         */
        void onPurchasesUpdated(BillingResult result,
                                List<Purchase> purchases,
                                String developerPayload,
                                OrderBean orderInfo,
                                String type);

        /**
         * 当消耗完成或报错时候回调
         *
         * @param result 结果
         * @param purchaseToken token
         * @param purchase 当前交易信息
         * @param orderBean 订单信息对象
         * @param notifyInfo  通知
         */
        void onConsumeFinished(BillingResult result, String purchaseToken, Purchase purchase, OrderBean orderBean, String notifyInfo);
        /**
         * Called when a connection started by the constructor, or by the reconnect in
         * onPurchasesUpdated, reports OK.
         */
        void onBillingClientSetupFinished();
        /**
         * Called once for each in-app purchase found by checkOutAppPurchase. The returned boolean
         * is not read there.
         */
        boolean onPurchasesOutApp(Purchase purchase);

        /**
         * 通知
         * @param msg 消息
         * @param param 参数
         */
        void onNotify(Object msg, Map param);
    }

    /**
     * Builds the client with this object as its purchase listener, so launchBillingFlow results
     * arrive in onPurchasesUpdated below, and starts connecting at once. Requests made before
     * setup finishes wait in mPendingRequests. The listener hears onBillingClientSetupFinished
     * only if setup returns OK.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(BillingManager.this)
                .enablePendingPurchases()
                .build();

        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }


    /**
     * 推出應用，永久斷開，在Actiivity如果有覆寫onDestory方法就執行此方法。
     */
    public void onDestroy() {
        // 當mBillingClient不爲空 & 已連結成功取消
        if (mBillingClient != null && mBillingClient.isReady()) {
            // endConnection is called only when the client is ready. Afterwards the field is null,
            // and the query methods that check for a null client log and return instead of calling
            // it.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }


    /**
     * 連接Service
     *
     * @param executeOnSuccess 執行成功將繼承runnable以在BillingClient建立時執行。
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        // Set before startConnection so that requests arriving during setup are queued by
        // executeServiceRequest instead of starting a second connection.
        isServiceConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            // 當Session連接成功
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                List<Runnable> requests;
                synchronized (mPendingRequests) {
                    isServiceConnecting = false;
                    // The queue is copied and emptied under the lock, then run outside it, so
                    // queued requests and the callbacks they trigger never run while the lock is
                    // held.
                    requests = new ArrayList<>(mPendingRequests);
                    mPendingRequests.clear();
                }
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    // Only OK sets the flag and runs the follow-up and the requests that waited
                    // for this setup. A non-OK setup drops them and is not reported.
                    isServiceConnected = true;
                    // The success action runs before the queued requests. For the constructor,
                    // onBillingClientSetupFinished therefore comes before any request that was
                    // queued during setup.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                    for (Runnable request : requests) {
                        request.run();
                    }
                }
            }


            // 當Session連接中斷
            @Override
            public void onBillingServiceDisconnected() {
                // 未連結上未服務
                isServiceConnected = false;
            }
        });
    }

    /**
     * 當支付事務更新時回調
     * 更新內容包含購物帳單
     * 請參閱接口 PurchasesUpdatedListener 了解各類型狀態碼含義
     *
     * @param billingResult 支付返回結果
     * @param purchases           購物帳單
     */
    // 購物帳單更新
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A response code of -1 starts a new connection, and onBillingClientSetupFinished follows
        // if that succeeds. The result is still forwarded below without waiting for the reconnect.
        if (billingResult.getResponseCode() == -1) {
            // 連接中斷
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            });
        }
        // Every purchase update is forwarded with the stored payload and order and an empty type,
        // and both are then cleared. This includes updates that did not come from
        // initiatePurchaseFlow. An update arriving with no purchase in flight carries null for
        // both.
        mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases, mDeveloperPayload,mOrder,"");
        mDeveloperPayload = null;
        mOrder = null;
    }


    /**
     * 取得交易帳單並執行支付
     *
     * @param productId 商品ID
     * @param userId    玩家ID
     */
    // 1. 透過點選產品項目後取得SKU
    public void initiatePurchaseFlow(final String productId, final String billingType, String userId, final String developerPayload,OrderBean orderBean) {
        try{
            // A stored payload that passes PreCheck.isNoneBlank marks a purchase in flight. The
            // rejected call reports ITEM_UNAVAILABLE with its own orderBean and leaves the
            // in-flight payload and order untouched.
            if (PreCheck.isNoneBlank(mDeveloperPayload)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "上笔订单正在处理中......");
                BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
                mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, null, orderBean,"");
                return;
            }
            // Stored before the async query so that onPurchasesUpdated can pair the eventual
            // result with this payload and order.
            mDeveloperPayload = developerPayload;
            mOrder = orderBean;
            // A one-element product list. billingType is used as the product type, the same kind
            // of value that checkOutAppPurchase passes as BillingClient.ProductType.INAPP.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(billingType)
                .build());

            querySkuDetailsAsync(productList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                    if (result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        // Passes the captured developerPayload argument rather than the field,
                        // then clears the in-flight state so a new purchase can start. A null
                        // result (the query failed locally) is passed on as it is.
                        mBillingUpdatesListener.onPurchasesUpdated(result, null,developerPayload,orderBean,"");
                        mDeveloperPayload = null;
                        mOrder = null;
                        return;
                    }
                    if (productDetailsList == null || productDetailsList.size() < 1) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG,"查询到的商品信息为空");
                        BillingResult billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build();
                        mBillingUpdatesListener.onPurchasesUpdated(billingResult,null,developerPayload,orderBean,"");
                        mDeveloperPayload = null;
                        mOrder = null;
                    } else {
                        // Only the first details entry is used, which matches the single product
                        // requested above.
                        initiateGooglePurchaseFlow(productDetailsList.get(0), userId, orderBean);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (mBillingUpdatesListener != null) {
                // The BillingResult passed here is null, so listeners must handle a null result.
                // This catch only covers exceptions thrown synchronously, not exceptions inside
                // the async callback. The in-flight state is cleared after the listener has been
                // told.
                mBillingUpdatesListener.onPurchasesUpdated(null,null,null,orderBean ,"");
            }
            mDeveloperPayload = null;
            mOrder = null;
        }


    }

    /**
     * 發起支付流程
     *  @param productDetails 商品的ProductDetails对象
     *
     * @param userId     用户ID
     * @param orderBean 订单对象
     */
    // 2. 調用 initiatePurchaseFlow() 後發起支付流程
    //    並回到onPurchasesUpdated 做帳單解析
    private void initiateGooglePurchaseFlow(final ProductDetails productDetails, final String userId, final OrderBean orderBean) {


        // Wrapped in executeServiceRequest, so if the connection has dropped by now the launch
        // starts a reconnect and runs only if it succeeds.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try{
                    SdkConfigManager sdkConfigManager = SdkConfigManager.getInstanse();
                    // Read on every launch, so a change to this setting in SdkConfigManager
                    // applies to the next purchase without rebuilding the manager.
                    boolean isGooglePayPersonalizationOpen = sdkConfigManager.isGooglePayPersonalizationOpen();
                    ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                .build()
                        );

                    BillingFlowParams billingFlowParams =
                        BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setIsOfferPersonalized(isGooglePayPersonalizationOpen)
                            .build();

                    // Launch the billing flow
                    BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    // An OK launch means only that the purchase flow was started. Its outcome
                    // later arrives in onPurchasesUpdated, which clears the in-flight state. Only
                    // a failed launch is reported here, with type "1" and the stored payload
                    // field.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "拉起谷歌支付失败");
                        mBillingUpdatesListener.onPurchasesUpdated(billingResult, null, mDeveloperPayload,orderBean,"1");
                        mDeveloperPayload = null;
                        mOrder = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (mBillingUpdatesListener != null) {
                        // An exception while building or launching is reported as a null
                        // BillingResult with a null payload and an empty type, the same as the
                        // synchronous catch in initiatePurchaseFlow.
                        mBillingUpdatesListener.onPurchasesUpdated(null,null,null,orderBean ,"");
                    }
                    mDeveloperPayload = null;
                    mOrder = null;
                }

            }
        });
    }

    /**
     * 請求拿取即時權威的商品資料。
     *
     * @param productList  要查询的商品列表
     * @param listener     透過此狀態來得知是否成功取得商品詳細資訊
     */
    public void querySkuDetailsAsync(final List<QueryProductDetailsParams.Product> productList,
                                     final ProductDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                try{
                    // The caller's list is copied into an ImmutableList for setProductList, so
                    // later changes to the caller's list do not affect this query.
                    ImmutableList immutableList = ImmutableList.copyOf(productList);
                    QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(immutableList)
                            .build();

                    mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener(){

                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                // The listener is optional here. With null, the query still runs
                                // and its result is dropped.
                                if (listener != null) {
                                    listener.onProductDetailsResponse(billingResult,productDetailsList);
                                }
                            }
                        }
                    );
                }catch (Exception e){
                    e.printStackTrace();
                    if (listener != null) {
                        // Exceptions while building or starting the query are reported as a null
                        // result and a null list, so listeners must accept both.
                        // initiatePurchaseFlow treats a null result as a failed query.
                        listener.onProductDetailsResponse(null,null);
                    }
                }

            }
        });
    }

    /**
     * 查詢先前交易紀錄
     *
     * @param productType  商品类型
     * @param listener     透過此狀態來得知多少購物帳單
     */
    public void queryBillingRecord(final String productType, PurchaseHistoryResponseListener listener) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // mBillingClient is null after onDestroy has ended a ready connection. The request
                // is then dropped with a log, and the listener is never called.
                if (mBillingClient == null) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "Billing client was null");
                    return;
                }

                QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                    QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(productType)
                        .build();
                mBillingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, new PurchaseHistoryResponseListener(){

                    @Override
                    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // The listener must not be null: it is called directly, with no check.
                        listener.onPurchaseHistoryResponse(result,purchaseHistoryRecordList);
                    }
                });
            }
        });
    }

    /**
     * 查询已购买未消费或已购单列表
     *
     */
    void queryBillingPurchasesRecord(final String productType, PurchasesResponseListener listener){
        // Forwards the raw result and purchase list of a query by product type. A null listener
        // drops them, and a null client ends the request with only a log.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "Billing client was null");
                    return;
                }
                QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();

                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener(){
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                        if (listener != null) {
                            listener.onQueryPurchasesResponse(result,list);
                        }
                    }
                });
            }
        });
    }


    /**
     * 消耗前一次的交易紀錄
     *
     * 消耗所有购物未处理、已处理的订单
     */
    public void consumeAllPurchases(final String productType, OrderBean orderBean) {

        // Built before the request is queued, so every onNotify from this call carries the same
        // pritatixNo and productId. With a null orderBean the map is empty.
        Map<String,String> reportMap = new HashMap<>();
        if (orderBean != null) {
            reportMap.put("pritatixNo",orderBean.getPritatixNo());
            reportMap.put("productId",orderBean.getProductId());
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Unlike the other queries, a null client here is also reported to the listener
                // through onNotify, together with the order's map.
                if (mBillingClient == null) {
                    String msg = "Billing client was null";
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, msg);
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onNotify(msg,reportMap);
                    }
                    return;
                }



                //先查出所有支付订单

                QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();

                // Queries purchases of productType. Each purchase returned is consumed separately,
                // so one call can produce several onConsumeFinished callbacks.
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener(){

                    @Override
                    public void onQueryPurchasesResponse(BillingResult result,
                                                         List<Purchase> list) {
                        // A non-OK result and an empty list both end the call with onNotify and no
                        // consume. Only a non-empty OK list reaches the loop.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            String msg = "result code (" + result.getResponseCode() + ") was bad - quitting";
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, msg);
                            if (mBillingUpdatesListener != null) {
                                mBillingUpdatesListener.onNotify(msg,reportMap);
                            }
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            String msg = "result [ list == null ]!!! or [ list isEmpty ]";
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, msg);
                            if (mBillingUpdatesListener != null) {
                                mBillingUpdatesListener.onNotify(msg,reportMap);
                            }
                            return;
                        }
                        for (Purchase purchase : list) {
                            // Every listed purchase gets the same orderBean. The single-purchase
                            // consumeAsync attaches it only where the product ids match.
                            consumeAsync(purchase, orderBean);
                        }
                    }
                });
            }
        });
    }


    /**
     * 消耗錢包的交易紀錄(应用外支付)
     *
     * @param purchaseToken 交易token
     */
    // 3. 消耗交易後記錄的商品，並回到onConsumeResponse處理帳單後續流程
    public void consumeAsync(final String purchaseToken) {
        // Generating Consume Response listener
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Consumes by token alone, so the listener gets a null purchase and a null order
                // with the tag 应用外支付.
                ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener(){

                    @Override
                    public void onConsumeResponse(BillingResult billingResult,
                                                     String purchaseToken) {
                        mBillingUpdatesListener.onConsumeFinished(billingResult, purchaseToken,null,null,"应用外支付");
                    }
                });

            }
        });
    }

    /**
     * 消耗錢包的交易紀錄(单笔订单)
     *
     * @param purchase 交易信息
     * @param orderBean 订单信息对象
     */
    void consumeAsync(final Purchase purchase, final OrderBean orderBean) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // purchase must not be null: its token is read here, and its original JSON is read
                // again in the callback.
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener(){

                    @Override
                    public void onConsumeResponse(BillingResult billingResult,
                                                     String purchaseToken) {
                        String productId = "";
                        OrderBean order = null;
                        String pritatixNo = "";
                        try {
                            // The product id comes from the purchase's original JSON.
                            // String.valueOf turns a missing key into the text "null". For
                            // example, JSON with productId "coin_60" and an order whose product id
                            // is "coin_60" attaches the order. If parsing throws, productId stays
                            // empty and order stays null, but the report and callback below still
                            // happen.
                            Map orderMap = JsonUtil.getInstance().fromJson(purchase.getOriginalJson(), Map.class);
                            productId = String.valueOf(orderMap.get("productId"));
                            // The order is attached only when its product id equals the consumed
                            // purchase's productId. Otherwise the listener gets a null order and
                            // an empty pritatixNo.
                            if (orderBean != null && productId.equals(orderBean.getProductId())) {
                                order = orderBean;
                                pritatixNo = orderBean.getPritatixNo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every result of this path, OK or not, is reported as
                        // ConsumeResultItemAlreadyOwned before the listener is told, and the
                        // listener always receives the tag ITEM_ALREADY_OWNED.
                        chargeReport(
                            "ConsumeResultItemAlreadyOwned",
                            pritatixNo
                            ,productId
                            ,purchase.getOriginalJson(),
                            billingResult
                        );
                        mBillingUpdatesListener.onConsumeFinished(billingResult, purchaseToken,purchase,order,"ITEM_ALREADY_OWNED");
                    }
                });

            }
        });
    }


    /**
     * 消耗錢包的交易紀錄(补单专用)
     *
     * @param purchaseToken 交易token
     */
    // 3. 消耗交易後記錄的商品，並回到onConsumeResponse處理帳單後續流程
    public void consumeAsyncForLostOrder(final String purchaseToken, final Purchase purchase, OrderBean orderBean,  BillingUpdatesListener billingUpdatesListener) {
        // Generating Consume Response listener
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener(){
                    @Override
                    public void onConsumeResponse(BillingResult billingResult,
                                                     String purchaseToken) {
                        // The result goes to the listener passed in rather than to
                        // mBillingUpdatesListener, tagged 补单. With a null listener it is dropped.
                        if (billingUpdatesListener != null) {
                            billingUpdatesListener.onConsumeFinished(billingResult, purchaseToken,purchase,orderBean,"补单");
                        }
                    }
                });

            }
        });
    }

    /**
     * 消耗錢包的交易紀錄
     *
     * @param purchase 交易信息
     */
    // 3. 消耗交易後記錄的商品，並回到onConsumeResponse處理帳單後續流程
    public void consumeAsync(final Purchase purchase, OrderBean order, ConsumeResponseListener listener) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // A caller-supplied listener replaces the default completely, so
                // mBillingUpdatesListener is not told. The default forwards the purchase and order
                // with the tag 应用内支付.
                if (listener != null) {
                    mBillingClient.consumeAsync(consumeParams, listener);
                } else {
                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener(){
                        @Override
                        public void onConsumeResponse(BillingResult billingResult,
                                                         String purchaseToken) {
                            mBillingUpdatesListener.onConsumeFinished(billingResult, purchaseToken,purchase,order,"应用内支付");
                        }
                    });
                }

            }
        });
    }

    /**
     * Queries owned in-app purchases and hands each one to onPurchasesOutApp without consuming it.
     * Failures are only logged, so the listener hears nothing when the query fails, finds no
     * purchases, or the client is null.
     */
    public void checkOutAppPurchase() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    String msg = "Billing client was null ";
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, msg );
                    return;
                }

                QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener(){

                    @Override
                    public void onQueryPurchasesResponse(BillingResult result,
                                                         List<Purchase> list) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            String msg = "result code (" + result.getResponseCode() + ") was bad - quitting";
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, msg);
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            String msg = "result [ getPurchasesList() == null ]!!! or [ getPurchasesList() isEmpty ]";
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, msg);
                            return;
                        }
                        for (Purchase purchase : list) {
                             mBillingUpdatesListener.onPurchasesOutApp(purchase);
                        }
                    }

                });

            }
        });
    }

    /**
     * 若無連接則開始連接
     * 可參閱官方文件：多縣程與連接結算服務
     * https://developer.android.com/google/play/billing/getting-ready?hl=zh-tw#multi
     *
     * @param runnable 連接成功後執行
     */

    // 當執行點選產品後流程時，判斷若無連接則開始連接
    private void executeServiceRequest(Runnable runnable) {
        // Without a connection while one is being set up, the runnable waits for it: a second
        // connect attempt would fail. The flag is true only after a setup result of OK.
        // Otherwise the runnable waits for a new connection. If that setup fails, the runnable
        // never runs and the caller gets no callback.
        synchronized (mPendingRequests) {
            if (isServiceConnecting && !isServiceConnected) {
                mPendingRequests.add(runnable);
                return;
            }
        }
        // After onBillingServiceDisconnected has cleared the connected flag, the next request
        // starts a new connection and runs as that connection's success action. Requests arriving
        // in the meantime queue behind it.
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * 上报谷歌支付结果
     *
     * @param eventName 事件名
     * @param pritatixNo 订单号
     * @param productId 商品ID
     * @param transactionReceipt 交易原始信息
     * @param result 结果
     */
    private void chargeReport(
        String eventName
        ,String pritatixNo
        ,String productId
        ,String transactionReceipt
        ,BillingResult result
    ) {
        // Passes the values through unchanged, with null as the last argument of
        // googleChargeReport.
        PayReportHelper.getInstance().googleChargeReport(mActivity,eventName,pritatixNo,productId,transactionReceipt,result,null);
    }
}
