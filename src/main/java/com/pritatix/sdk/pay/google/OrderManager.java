/*
 * Recovers in-app purchases that were paid for but not yet credited. Order files saved per product
 * are loaded into a bounded deque. One dispatcher thread takes tasks from the deque and hands each
 * one to a cached thread pool. Each worker looks for a matching owned purchase through
 * BillingManager, falls back to purchase history, consumes the match and posts its data to the pay
 * server with retries. A "done" reply deletes the order file; other failures pass the task back
 * through addTask, which spends one attempt and gives up at zero. startDealOrdersTask must run
 * first, because it sets the BillingManager and creates the thread that addTask wakes.
 */
package com.pritatix.sdk.pay.google;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * 订单管理
 */
public class OrderManager {

    /**
     * Cached pool: every dequeued task runs on its own worker, so several tasks can be in flight
     * at once and the dispatcher never waits for them.
     */
    private ExecutorService mExecutor = null;
    /**
     * Handed to PayReportHelper by chargeReport; it stays null until setContext is called.
     */
    private Activity mActivity;

    /**
     * Capacity is 50. When the deque is full, offer returns false, while add and addFirst throw
     * IllegalStateException. For a retried task the inner catch in addTask turns that into
     * callable.call(false).
     */
    private volatile LinkedBlockingDeque<OrderTask> mComplementQueue = new LinkedBlockingDeque<>(50);
    //单例
    private static class OrderManagerHolder {
        /**
         * Holder idiom: the instance, with its pool and the config read in the constructor, is
         * built on the first getInstance call, and JVM class initialization makes that
         * thread-safe.
         */
        private final static OrderManager INSTANCE = new OrderManager();
    }
    //单例
    public static OrderManager getInstance() {
        return OrderManagerHolder.INSTANCE;
    }

    /** 谷歌订单默认失败补单次数 */
    public static int DEFAULT_FAIL_TIMES = 3;
    /** 表示是否正在补单中 */
    public static volatile boolean isOrderTaskRunning = false;
    /**
     * Dispatcher thread. The first startDealOrdersTask creates it; after that it is only unparked.
     */
    private Thread mTaskThread;
    /**
     * Set once. Later setBillingManager calls leave it unchanged.
     */
    private BillingManager mBillingManager;
    /**
     * Loop condition of engineComplementOrders. Setting it false ends the loop at its next check,
     * which a parked dispatcher reaches only after it wakes.
     */
    private boolean mTaskSwitchOpen = true;
    private String mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    private String mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);


    private OrderManager() {
        mExecutor = Executors.newCachedThreadPool();
        // Replaces the static default of 3 with the configured count, so tasks loaded from files
        // start with that value.
        DEFAULT_FAIL_TIMES = SdkConfigManager.getInstanse().getGooglePayDefaultFailTimes();
    }

    public void setContext(Activity context){
        this.mActivity = context;
    }
    /**
     * 设置BillingManager,仅在尚未设置时生效
     */
    public void setBillingManager(BillingManager manager){
        // Only the first non-null manager is kept; passing null leaves the field open for a later
        // call.
        if(mBillingManager == null){
            this.mBillingManager = manager;
        }
    }

    /**
     * 设置总开关
     * @param sw
     */
    public void setSwitch(boolean sw) {
        // Turning the switch off stops dispatching; tasks already queued stay in the deque.
        this.mTaskSwitchOpen = sw;
    }

    /**
     * 初始化开始补单,将未处理的补单读入内存,进行补单
     * @param orderDirPath  订单补单文件存放路径
     */
    public void startDealOrdersTask(BillingManager manager, String orderDirPath) {
        // The flag is set before any work and cleared by the dispatcher when it finds the deque
        // empty.
        isOrderTaskRunning = true;
        setBillingManager(manager);
        // Each call reads every file in the directory again, so a file whose task is still queued
        // is queued once more.
        loadOrders(orderDirPath);
        // The first call starts the dispatcher; later calls only wake it so it sees the newly
        // loaded tasks.
        if(mTaskThread == null) {
            mTaskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    engineComplementOrders();
                }
            });
            mTaskThread.start();
        }else{
            LockSupport.unpark(mTaskThread);
        }
    }

    /**
     * 补单核心引擎
     */
    private void engineComplementOrders() {
        try {

            while (mTaskSwitchOpen) {
                try {
                    // With nothing queued, the thread clears the running flag and parks until
                    // addTask or startDealOrdersTask unparks it; continue re-checks the switch and
                    // the size after any wakeup, spurious ones included.
                    if(mComplementQueue.size() < 1){
                        isOrderTaskRunning = false;
                        // The argument is only the blocker object shown in thread dumps; park
                        // always blocks the calling thread.
                        LockSupport.park(mTaskThread);
                        continue;
                    }

                    // Returns null only after two seconds with nothing to take, and the loop then
                    // starts over.
                    OrderTask orderTask = mComplementQueue.poll(2, TimeUnit.SECONDS);
                    if (orderTask == null) continue;

                    isOrderTaskRunning = true;
                    mExecutor.execute(new ComplementOrderRunnable(orderTask));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOrderTaskRunning = false;
        }
    }

    /**
     * 补单任务: 查询已购买记录并消耗对应订单
     */
    class ComplementOrderRunnable implements Runnable {

        /**
         * The same object travels through both billing queries and into consumeOrder, and every
         * failure path hands it back to addTask.
         */
        OrderTask task;
        ComplementOrderRunnable(OrderTask task){
            this.task = task;
        }
        @Override
        public void run() {
            try{
                // A null task is dropped without calling any callable.
                if(task == null){
                    return;
                }
                // The listener runs asynchronously, so exceptions inside it are handled by its own
                // catch, not by the one below.
                mBillingManager.queryBillingPurchasesRecord(BillingClient.ProductType.INAPP,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                                try {
                                    // Any response code other than OK re-queues the task with one
                                    // attempt spent.
                                    if(result.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                        boolean orderExist = false;
                                        if(purchases != null && purchases.size() > 0){
                                            // Matching is by productId only: the first owned
                                            // purchase of the same product is consumed. Example:
                                            // for a task on product "p2" with owned purchases
                                            // [A:"p1", B:"p2"], B is consumed with fromHistory
                                            // false.
                                            for (Purchase purchase : purchases) {
                                                Map<String, Object> mapParams = MapUtil.getInstance().getMapParams(purchase.getOriginalJson());
                                                // A purchase whose JSON cannot be parsed ends the
                                                // whole scan and re-queues, even if a later purchase
                                                // would have matched.
                                                if(mapParams != null){
                                                    String productId = String.valueOf(mapParams.get("productId"));
                                                    String purchaseToken = String.valueOf(mapParams.get("purchaseToken"));
                                                    // A null productId in the task throws
                                                    // NullPointerException here, which the catch turns
                                                    // into a re-queue.
                                                    if(task.getOrderInfo().getProductId().equals(productId)){
                                                        consumeOrder(purchaseToken, purchase, task, false);
                                                        orderExist = true;
                                                        break;
                                                    }
                                                }else{
                                                    addTask(task);
                                                    return;
                                                }
                                            }
                                        }

                                        // No owned match, including an empty or null list, moves
                                        // the search on to purchase history.
                                        if(!orderExist){
                                            pollPurchaseHistory();
                                        }
                                    }else{
                                        addTask(task);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    addTask(task);
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
                addTask(task);
            }
        }

        /** 查找历史购买记录 */
        private void pollPurchaseHistory() {
            // History records are checked only after the owned-purchase list had no match for this
            // product.
            mBillingManager.queryBillingRecord(BillingClient.ProductType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list) {
                    try{
                        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            boolean orderExist = false;
                            if(list != null && list.size() > 0){
                                for (PurchaseHistoryRecord record : list) {
                                    Map<String, Object> mapParams = MapUtil.getInstance().getMapParams(record.getOriginalJson());
                                    // As in the owned-purchase scan, one unparsable record ends
                                    // the scan and re-queues the task.
                                    if(mapParams == null){
                                        addTask(task);
                                        return;
                                    }
                                    // Rebuilds a Purchase so consumeOrder gets the same argument
                                    // type as on the owned path; malformed JSON makes the
                                    // constructor throw JSONException, which leads to a re-queue.
                                    Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                                    String productId = String.valueOf(mapParams.get("productId"));
                                    String purchaseToken = String.valueOf(mapParams.get("purchaseToken"));
                                    if(task.getOrderInfo().getProductId().equals(productId)){
                                        //找到了对应的订单数据,按历史订单消耗
                                        consumeOrder(purchaseToken, purchase, task, true);
                                        orderExist = true;
                                        break;
                                    }
                                }
                                // No record for this product in history means there is nothing to
                                // recover. The file is deleted, and the task's callable receives
                                // the deletion result.
                                if(!orderExist){
                                    deleteOrderFile(task);
                                }
                            }else{
                                // An OK response with an empty history is handled the same way as
                                // having no match.
                                deleteOrderFile(task);
                            }
                        }else{
                            // Only a non-OK history response gives the task another attempt.
                            addTask(task);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        addTask(task);
                    }
                }
            });
        }

    }


    /**
     * 消耗内购订单,并向服务端发送通知
     * @param purchaseToken
     * @param purchase
     * @param task 订单任务
     * @param fromHistory 是否为历史订单
     */
    private void consumeOrder(String purchaseToken, Purchase purchase, final OrderTask task, boolean fromHistory) {
        // With no BillingManager nothing can be consumed, so the task goes back to the deque.
        if(mBillingManager == null){
            addTask(task);
            return;
        }

        // Only onConsumeFinished acts on the outcome; the other listener methods do nothing.
        mBillingManager.consumeAsyncForLostOrder(purchaseToken, purchase, task.getOrderInfo(),
                new BillingManager.BillingUpdatesListener() {
                    @Override
                    public void onConsumeFinished(BillingResult result, String consumeToken, Purchase purchase, OrderBean orderBean, String notifyInfo) {
                        try{
                            Map<String,Object> reportMap = new HashMap<>();
                            reportMap.put("productId", orderBean.getProductId());
                            reportMap.put("pritatixNo", orderBean.getPritatixNo());
                            reportMap.put("extendMsg", "补单消耗结果");
                            // Every consume result is reported, success or not, before the branch
                            // below.
                            chargeReport("GoogleComplementConsumeResult", reportMap, null, result);

                            // ITEM_NOT_OWNED is handled like OK, so the server notification still
                            // goes out.
                            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK ||
                                    result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED){
                                String originalJson = purchase.getOriginalJson();
                                String signature = purchase.getSignature();
                                // For history purchases, the data and signature saved in the order
                                // bean win when both are present; otherwise the record's own
                                // values are used. Here, purchase is the callback's parameter.
                                if(fromHistory && !PreCheck.isAnyBlankOrNull(orderBean.getGooglePurchaseData())){
                                    originalJson = orderBean.getGooglePurchaseData();
                                    signature = orderBean.getGoogleDataSignature();
                                }
                                String pritatixNo = orderBean.getPritatixNo();
                                // Lower-case MD5 hex of order number + signature +
                                // BaseConstantUtil.G_1, taken before URL-encoding, so the hash
                                // covers the raw signature.
                                String token = MD5Util.getMD5(pritatixNo + signature + BaseConstantUtil.G_1).toLowerCase();

                                // Encoding keeps characters such as '+', '/' and '=' intact in the
                                // &-joined body; the report string below gets the encoded value
                                // too.
                                signature = URLEncoder.encode(signature, "UTF-8");

                                // originalJson goes in unquoted as a JSON object, and the
                                // signature goes in as a quoted string; this string is used only
                                // as report data.
                                String purchaseInfoStr = String.format(
                                        "{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", originalJson, signature);
                                StringBuilder notifyParamsBuilder = new StringBuilder();
                                // The body is key=value pairs joined by '&', and only the
                                // signature in it is URL-encoded.
                                notifyParamsBuilder.append("data=").append(originalJson).append("&");
                                notifyParamsBuilder.append("sign=").append(signature).append("&");
                                notifyParamsBuilder.append("developerPayload=").append(pritatixNo).append("&");
                                notifyParamsBuilder.append("token=").append(token);

                                // Posts up to GOOGLE_PAY_NOTIFY_REPUSH_TIMES times, and the
                                // callback below receives "done" or "not_done".
                                seaPayNotifyToServerNoTips(
                                        pritatixNo,
                                        orderBean.getProductId(),
                                        notifyParamsBuilder.toString(), purchaseInfoStr, PayConstant.GOOGLE_PAY_NOTIFY_REPUSH_TIMES,
                                        new Callable<String>() {
                                            @Override
                                            public void call(String arg) {
                                                try{
                                                    //服务端已处理,移除补单文件;否则重新放入队列
                                                    if("done".equals(arg)){
                                                        task.setDone(true);
                                                        deleteOrderFile(task);
                                                    }else{
                                                        addTask(task);
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    addTask(task);
                                                }
                                            }
                                        });

                            }else{
                                // Consume codes other than OK and ITEM_NOT_OWNED re-queue the
                                // task.
                                addTask(task);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            addTask(task);
                        }
                    }

                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, String developerPayload, OrderBean orderInfo, String type) {
                    }

                    @Override
                    public void onBillingClientSetupFinished() {}

                    @Override
                    public boolean onPurchasesOutApp(Purchase purchase) {
                        return false;
                    }
                    @Override
                    public void onNotify(final Object object, Map map) {
                    }
                });
    }

    /**
     * 通知服务端补单,失败时按次数重试
     * @param pritatixNo    订单号
     * @param productId    商品id
     * @param notifyParams  通知服务端的内容 (诸如 data=xxx&sign=xxx&developerPayload=xxx&token=xxx)
     * @param reportData   上报数据
     * @param times        重试次数
     * @param payAction    回调支付结果
     */
    private void seaPayNotifyToServerNoTips(final String pritatixNo, final String productId, final String notifyParams,
                                              final String reportData,  int times,  final Callable<String> payAction) {
        try{
            String baseUrl = SdkConfigManager.getInstanse().getPayUrl();
            // The target is the configured pay base URL followed by the notify path constant.
            String completeUrl = baseUrl + PayConstant.GOOGLE_PAY_NOTIFY_URL;

            boolean isSuccess = false;
            // Retries only while an attempt returns false. With times = 3: false, false, true
            // makes three posts; three falses lead to one "not_done" below. On a true result the
            // callback has already been called inside doSeaGooglePayNotifyNoTips.
            while (times > 0){
                isSuccess = doSeaGooglePayNotifyNoTips(pritatixNo, productId, notifyParams, completeUrl, reportData, payAction);
                if(isSuccess){
                    break;
                }
                times--;
            }

            if(!isSuccess){
                payAction.call("not_done");
            }

        }catch (Exception e){
            e.printStackTrace();
            if (payAction != null) {
                payAction.call("not_done");
            }
        }

    }

    /**
     * 通知服务端支付送金
     * @return 是否成功
     */
    private boolean doSeaGooglePayNotifyNoTips(final String pritatixNo, final String productId,
                                               final String notifyParams,  String completeUrl,
                                               final String reportData,  final Callable<String> payAction)
    {
        // Holds the request, and later the response, for every report made during this attempt;
        // isLostOrder "1" tags the reports as recovery traffic.
        Map<String, Object> reportParams = new HashMap<>();
        reportParams.put("notifyParams",notifyParams);
        reportParams.put("reportData",reportData);
        reportParams.put("url",completeUrl);
        reportParams.put("isLostOrder", "1");

        Map<String,Object> reportMap = new HashMap<>();
        reportMap.put("productId", productId);
        reportMap.put("pritatixNo", pritatixNo);
        try {
            Map<String,Object> requestReportMap = new HashMap<>();
            requestReportMap.put("productId", productId);
            requestReportMap.put("pritatixNo", pritatixNo);
            requestReportMap.put("extendMsg", "(补单)调用服务端校验充值接口");
            // The attempt is reported before the request goes out.
            chargeReport("PayNotifyServer", requestReportMap, reportParams, null);

            // Posts notifyParams as the body and parses the reply into a Map. A null reply counts
            // as a failed attempt, which the caller retries.
            Map<String, Object> resultMap = HttpUtils.httpPostJson(Map.class, completeUrl, notifyParams);
            reportParams.put("response", resultMap);
            if(resultMap == null){

                reportMap.put("failInfo", "服务端返回status[无]");
                reportMap.put("extendMsg", "(补单)校验通知结果[-401]");
                chargeReport("PayNotifyServerResult", reportMap, reportParams, null);
                return false;
            }
            // A non-String status throws ClassCastException, and the catch turns that into a
            // failed attempt.
            String status = (String) resultMap.get(BaseConstantUtil.STATUS);
            reportMap.put("failInfo", String.format("服务端返回status[%s]",status));
            // A blank status or "error" returns false, so the caller retries.
            if(PreCheck.isAnyBlank(status) || "error".equals(status)){
                //status为空或error, 校验失败
                reportMap.put("extendMsg", "(补单)校验通知结果[-402]");
                chargeReport("PayNotifyServerResult", reportMap, reportParams, null);
                return false;
            }

            Bundle param = new Bundle();
            // Status mapping: "success", STATUS_SUCCESS and "70018" give "done"; "20015" gives
            // "done"; "30001" and "70007" give "not_done"; any other status gives "done". All four
            // branches return true, which stops the caller's retries.
            if (("success".equals(status) || BaseConstantUtil.STATUS_SUCCESS.equals(status)
                    || "70018".equals(status) ) ) {
                //支付成功
                if (!TextUtils.isEmpty(reportData)) {
                    param.putString("reportData", reportData);
                }

                reportMap.put("extendMsg", "(补单)校验通知结果[成功]");
                chargeReport("PayNotifyServerResult", reportMap, reportParams, null);
                if (payAction != null) {
                    payAction.call("done");
                }
                return true;
            }else if("20015".equals(status)){
                reportMap.put("extendMsg", "(补单)校验通知结果[-403]");
                chargeReport("PayNotifyServerResult", reportMap, reportParams, null);
                if (payAction != null) {
                    payAction.call("done");
                }
                return true;
            } else if("30001".equals(status) || "70007".equals(status)){
                reportMap.put("extendMsg", "(补单)校验通知结果[-404]");
                chargeReport("PayNotifyServerResult", reportMap, reportParams, null);
                if (payAction != null) {
                    // "not_done" re-queues the task through addTask, while the true result still
                    // ends the retry loop.
                    payAction.call("not_done");
                }
                return true;
            }else {
                reportMap.put("extendMsg", "(补单)校验通知结果[-405]");
                chargeReport("PayNotifyServerResult", reportMap, reportParams, null);
                if (payAction != null) {
                    payAction.call("done");
                }
                return true;
            }

        } catch (Exception e) {
            // Network or parse exceptions return false without calling payAction, so this counts
            // as one spent attempt.
            e.printStackTrace();

            reportMap.put("extendMsg", "(补单)校验通知结果[-406]");
            chargeReport("PayNotifyServerResult", reportMap, reportParams, null);
            return false;
        }
    }


    /**
     * 保存购买信息
     * @param dirPath  保存路径
     * @param orderBean 订单信息
     */
    public void saveOrder(String dirPath, OrderBean orderBean) {
        try {
            // The file name depends only on productId, so two orders for one product share a file
            // name.
            String key = orderBean.getProductId();
            String value = JsonUtil.getInstance().toJson(orderBean);
            FileUtil.saveDataNew(value, dirPath, key + ".json");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除购买信息
     * @param dirPath
     * @param orderBean
     */
    public void deleteOrder(String dirPath, OrderBean orderBean) {
        try {
            // Builds the same "<productId>.json" name that saveOrder writes, with a slash before
            // the directory.
            String filePath = String.format("/%s/%s.json", dirPath, orderBean.getProductId());
            FileUtil.deleteFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 移除补单文件
     * @param task
     */
    private void deleteOrderFile(OrderTask task) {
        // A null task is ignored without calling any callable.
        if(task == null){
            return;
        }
        String fileDirPath = task.getFileDirPath();
        String fileName = task.getFileName();
        Callable callable = task.getCallable();

        boolean isRemovedFile = false;
        // A blank directory skips deletion, and the callable is then called with false.
        if(!PreCheck.isAnyBlankOrNull(fileDirPath)){
            isRemovedFile = FileUtil.deleteFile(fileDirPath, fileName);
        }
        // Gets the Boolean deletion result; this is the only path that can pass true to a task's
        // callable.
        if(callable != null){ callable.call(isRemovedFile); }
    }


    /**
     * 获取未完成补单子项并返回
     * @param orderDirPath
     */
    public List<File> getUntreatedOrderFiles(String orderDirPath) {
        // Returns null when listing fails, so callers must check for null, as loadOrders does.
        List<File> orderFiles = null;
        try {
            orderFiles = FileUtil.getDirAllFiles(orderDirPath);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "OrderManager | 获取未处理的订单文件列表 fail");
            e.printStackTrace();
        }
        return orderFiles;
    }


    /**
     * 补单任务放入队列,并唤醒补单线程
     * @param task
     */
    public void addTask(OrderTask task) {
        try {
            if(mComplementQueue == null){
                return;
            }

            if(task != null){
                // A new task goes to the head of the deque once, without spending an attempt;
                // clearing the flag makes its later failures count.
                if(task.isNewTask()){
                    mComplementQueue.addFirst(task); //追加到头
                    task.setIsNewTask(false);
                }else{
                    Callable callable = null;
                    try{
                        callable = task.getCallable();
                        // Worked example for a loaded task with 3 attempts: the first failure
                        // leaves 2 and re-queues at the tail, the second leaves 1, the third
                        // reaches 0 and calls callable.call(false). The order file is not deleted,
                        // so the next load picks it up again.
                        int failTimes = task.getFailTimes();
                        failTimes--;
                        task.setFailTimes(failTimes);
                        if(failTimes > 0){
                            mComplementQueue.add(task); //追加到尾
                        }else{
                            if(callable != null){ callable.call(false); }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        if(callable != null){ callable.call(false); }
                    }
                }
            }

            // Wakes the dispatcher whenever anything is queued; before startDealOrdersTask there
            // is no thread, and tasks simply wait in the deque.
            if(mComplementQueue.size() > 0 && mTaskThread != null){
                LockSupport.unpark(mTaskThread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将未处理的订单加载进入task请求队列
     * @param orderDirPath 订单补单文件存放路径
     */
    private void loadOrders(String orderDirPath) {
        // A null or empty listing loads nothing; a bad file is skipped by packOrderTaskWithFile's
        // own catch.
        List<File> files = getUntreatedOrderFiles(orderDirPath);
        try {
            if(files != null && files.size() > 0 ){
                for (File file : files) {
                    packOrderTaskWithFile(orderDirPath, file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件内容 恢复补单操作
     * @param orderDirPath 文件路径
     * @param orderFile 文件
     */
    private void packOrderTaskWithFile(String orderDirPath, File orderFile) {
        try {
            String filePath = orderFile.getAbsolutePath();
            String fileData = FileUtil.loadDataWithPath(filePath);
            // Blank files are skipped and left on disk.
            if (PreCheck.isAnyBlank(fileData)) {
                return;
            }

            // The file content is parsed as JSON into an OrderBean with Gson through a TypeToken.
            OrderBean orderInfo = JsonUtil.getInstance().fromJson(fileData, new TypeToken<OrderBean>(){}.getType());
            OrderTask orderTask = new OrderTask();
            orderTask.setOrderInfo(orderInfo);
            // isNewTask stays false, so the first failure already spends an attempt, which gives
            // DEFAULT_FAIL_TIMES runs in total.
            orderTask.setFailTimes(DEFAULT_FAIL_TIMES);
            // The name is taken from disk rather than rebuilt from productId, so deleteOrderFile
            // removes exactly the file that was loaded.
            orderTask.setFileName(orderFile.getName());
            orderTask.setFileDirPath(orderDirPath);
            // offer never blocks: beyond the queue's 50 tasks the files stay for a later start.
            mComplementQueue.offer(orderTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void chargeReport(String elementName, Map<String, Object> baseMap, Map<String, Object> reportParamsMap, BillingResult result){
        // When a caller passes a map, this method adds the billingResult keys to that same map.
        if(reportParamsMap == null){
            reportParamsMap = new HashMap<>();
        }

        if(result != null){
            reportParamsMap.put("billingResult", result);
            reportParamsMap.put("responseCode", result.getResponseCode());
            reportParamsMap.put("responseMessage", result.getDebugMessage());
        }else{
            reportParamsMap.put("billingResult", "billingResult is null");
        }

        // The Activity may be null if setContext was never called.
        PayReportHelper.getInstance().googleChargeReport(mActivity, elementName, baseMap, reportParamsMap);

    }

}
