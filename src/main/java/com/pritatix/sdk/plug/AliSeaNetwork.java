/*
 * Wraps the Aliyun SLS Android SDK as a plug that runs network diagnostics on game-supplied
 * addresses and uploads a client error log. init reads base info and the plug config, sets up SLS
 * credentials with network diagnosis enabled, builds a log producer client and a cached thread
 * pool, and records whether all of that succeeded. start parses a JSON param, checks the open
 * switch and the init flag, and dispatches to getUid or checkAll. checkAll queues pings or TCP
 * pings, HTTP checks and a log upload on the pool; a poor ping result also queues an MTR trace.
 * Every reply reaches the caller through notifyGame as a JSON string with status, message and data
 * that echoes param.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.network_diagnosis.INetworkDiagnosis;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MapUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阿里网络检测
 */
public class AliSeaNetwork extends ToolPlug {


    /**
     * Context from init; notifyGame casts it to Activity to post replies on the UI thread, so init
     * must be given an Activity for callbacks to run there.
     */
    private Context mActivity;
    /**
     * Values of the "method" key in the start param that the switch dispatches on; any other value
     * gets a "-1" reply.
     */
    private final String METHOD_GET_UID = "getUid";
    private final String METHOD_CHECK_ALL = "checkAll";
    /**
     * Set false only when the plug config has aliSwitch "0"; start checks it before anything else
     * and replies status "30".
     */
    private boolean mIsOpen = true;

    //阿里网络检测参数
    private static final String ALI_NET_SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String ALI_NET_ENDPOINT = "https://ap-southeast-1.log.aliyuncs.com";
    private static final String ALI_NET_PROJECT = "client-network-log-os";
    private static final String ALI_NET_ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ALI_NET_ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    /**
     * Effective SLS settings: they start from the class defaults above and are overwritten in init
     * by any non-blank value from the "aliSeaNetwork" plug config.
     */
    private String mSecretKey = "";
    private String mEndpoint = "";
    private String mProject = "";
    private String mAccessKeyId = "";
    private String mAccessKeySecret = "";
    private static final String ALI_NET_LOG_PROJECT = "client-network-log-os";
    private static final String ALI_NET_LOG_STORE = "client-log";
    /**
     * Project and logstore used only by the log producer client; the diagnosis credentials use
     * mProject instead.
     */
    private String mLogProject;
    private String mLogStore ;
    /**
     * Device id sent as the user_id extension; read in init, and read again in checkAll when it is
     * still blank.
     */
    private String mUid;
    private String mGame;
    private String mChannelNo;
    /**
     * Built in init and used by reportLog on pool threads; start dispatches no method before init
     * has set mInitSuccess, so it is not touched before then.
     */
    private LogProducerClient mLogClient;
    /**
     * Cached pool: each queued diagnostic or upload runs on an idle thread or a new one, so checks
     * over several addresses run concurrently and finish in no set order.
     */
    private ExecutorService mExecutorService;
    /**
     * True only when every step in init's try block completed; start refuses every method while it
     * is false.
     */
    private boolean mInitSuccess = false;

    /**
     * Must run before start. Any exception in the steps below leaves mInitSuccess false, so later
     * start calls reply "-1" without touching the SLS objects. When the switch is off it returns
     * before any SLS setup, and start then replies "30".
     */
    @Override
    public void init(Context context) {
        super.init(context);
        mActivity = context;
        try {
            /*1.读取基础信息**/
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            mUid = PhoneUtil.getAliUid(context);
            /*2.读取前台配置信息**/
            mSecretKey = ALI_NET_SECRET_KEY ;
            mEndpoint = ALI_NET_ENDPOINT;
            mProject = ALI_NET_PROJECT;
            mAccessKeyId = ALI_NET_ACCESS_KEY_ID;
            mAccessKeySecret = ALI_NET_ACCESS_KEY_SECRET;
            mLogProject = ALI_NET_LOG_PROJECT;
            mLogStore = ALI_NET_LOG_STORE;
            // The plug config may be null or empty, in which case the defaults assigned above stay
            // in force.
            Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("aliSeaNetwork");
            if(plugConfig != null  && plugConfig.size() > 0){
                String aliSwitch = String.valueOf(plugConfig.get("aliSwitch"));
                // Only a value whose string form is exactly "0" turns the plug off; any other
                // value, including a missing key, leaves it open.
                if("0".equals(aliSwitch)){
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "AliSeaNetwork | 阿里网络检测工具插件已关闭");
                    mIsOpen = false;
                    return;
                }
                mIsOpen = true;
                // Each key overrides its default only if PreCheck judges it non-blank, so a
                // partial config mixes config values with defaults.
                String secretKey = String.valueOf(plugConfig.get("secretKey"));
                if(!PreCheck.isAnyBlankOrNull(secretKey))  mSecretKey  = secretKey;
                String endpoint = String.valueOf(plugConfig.get("endpoint"));
                if(!PreCheck.isAnyBlankOrNull(endpoint))  mEndpoint  = endpoint;
                String project = String.valueOf(plugConfig.get("project"));
                if(!PreCheck.isAnyBlankOrNull(project))  mProject  = project;
                String accessKeyId = String.valueOf(plugConfig.get("accessKeyId"));
                if(!PreCheck.isAnyBlankOrNull(accessKeyId))  mAccessKeyId  = accessKeyId;
                String accessKeySecret = String.valueOf(plugConfig.get("accessKeySecret"));
                if(!PreCheck.isAnyBlankOrNull(accessKeySecret))  mAccessKeySecret  = accessKeySecret;
                String logProject = String.valueOf(plugConfig.get("logProject"));
                if(!PreCheck.isAnyBlankOrNull(logProject))  mLogProject  = logProject;
                String logStore = String.valueOf(plugConfig.get("logStore"));
                if(!PreCheck.isAnyBlankOrNull(logStore))  mLogStore  = logStore;
            }

            // The diagnosis credentials take mProject, while the log client below takes
            // mLogProject; the user_id extension tags diagnosis reports with the device id read
            // above.
            Credentials credentials = new Credentials();
            Credentials.NetworkDiagnosisCredentials networkDiagnosisCredentials = credentials.getNetworkDiagnosisCredentials();
            networkDiagnosisCredentials.secretKey = mSecretKey;
            networkDiagnosisCredentials.endpoint  = mEndpoint;
            networkDiagnosisCredentials.project   = mProject;
            networkDiagnosisCredentials.accessKeyId = mAccessKeyId;
            networkDiagnosisCredentials.accessKeySecret = mAccessKeySecret;

            //补充uid信息
            networkDiagnosisCredentials.extension.put("user_id", mUid);

            // The lambda turns on network diagnosis, which the NetworkDiagnosis.getInstance()
            // calls made later in the pool tasks depend on.
            SLSAndroid.initialize(context, credentials, (Configuration configuration) -> configuration.enableNetworkDiagnosis = true);

            // Separate producer client for reportLog, writing to mLogProject and mLogStore with
            // the same key pair and endpoint.
            LogProducerConfig config = new LogProducerConfig(context);
            config.setAccessKeyId(mAccessKeyId);
            config.setAccessKeySecret(mAccessKeySecret);
            config.setEndpoint(mEndpoint);
            config.setProject(mLogProject);
            config.setLogstore(mLogStore);
            // The callback only logs the upload outcome; nothing is retried or reported to the
            // game.
            mLogClient = new LogProducerClient(config, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "AlisSeaNetwork | LogProducerCallback:" + String.format("%s, %s, %s, %s, %s", resultCode, reqId, errorMessage, logBytes, compressedBytes));
                }
            });
            mExecutorService = Executors.newCachedThreadPool();
            // Reached only when every step above has completed without an exception.
            mInitSuccess = true;
        }catch (Exception e){
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "AliSeaNetwork | 初始化异常");
            mInitSuccess = false;
            e.printStackTrace();
        }
    }

    @Override
    public void start(final Context context, final Callable<Object> callable, final String param) {

        try{
            if(!mIsOpen){
                notifyGame("30","阿里网络检测工具插件已关闭",param,callable);
                return;
            }
            if(!mInitSuccess){
                notifyGame("-1","阿里网络检测sdk未初始化成功",param,callable);
                return;
            }
            //1.参数验证
            if(PreCheck.isAnyBlankOrNull(param)){
                notifyGame("-1","param 参数不能为空！",param,callable);
                return;
            }
            //获取参数
            Map<String, Object> mapParam = MapUtil.getInstance().getMapParams(param);
            if(!(mapParam != null && mapParam.size() >= 1)){
                notifyGame("-1","解析参数失败",param, callable);
                return;
            }
            String method = String.valueOf(mapParam.get("method"));
            if(PreCheck.isAnyBlankOrNull(method)){
                notifyGame("-1","method 不能为空！",param,callable);
                return;
            }
            //2.分发任务
            switch (method){
                // Unknown method names fall to the default branch and get a "-1" reply rather than
                // an exception.
                case METHOD_GET_UID :
                    getUid(context, param, callable);
                    break;
                case METHOD_CHECK_ALL :
                    checkAll(context, mapParam, param, callable);
                    break;
                default:
                    notifyGame("-1","该方法正在开发中",param,callable);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
            notifyGame("-1","调用start异常",param,callable);
        }
    }

    /**
     * Reads the device id again rather than reusing mUid, and returns it as data.uid with status
     * "1"; the reply data also carries the original param.
     */
    private void getUid(Context context, final String param, Callable callable){
        try{
            String aliUid = PhoneUtil.getAliUid(context);
            Map<String, Object> data = new HashMap<>();
            data.put("uid", aliUid);
            notifyGame("1","success", param, data, callable);
        }catch (Exception e){
            e.printStackTrace();
            notifyGame("-1","获取uid失败",param, callable);
        }
    }

    private void checkAll(Context context, Map<String, Object> mapParam, final String param, Callable callable){
        try{
            // protocol is trimmed and lower-cased, so "UDP" or " udp " selects the ping path;
            // anything else, including a missing key, uses TCP.
            String protocol = String.valueOf(mapParam.get("protocol")).trim().toLowerCase(Locale.ROOT);
            String url = String.valueOf(mapParam.get("url"));
            String log = String.valueOf(mapParam.get("log"));
            if(PreCheck.isAnyBlankOrNull(url) || PreCheck.isAnyBlankOrNull(log)){
                notifyGame("-1","fail:未传入检测的链接或者上报的错误信息",param, callable);
                return;
            }
            // Parsed with a raw List type; the loops below treat each element as a string address.
            final List<String> urlList = JsonUtil.getInstance().fromJson(url, List.class);
            if(urlList == null  || urlList.size() < 1){
                notifyGame("-1","检测地址解析失败，解析为空",param, callable);
                return;
            }
            //当UID为空则补救
            if (PreCheck.isAnyBlankOrNull(mUid)) {
                // If init got no device id, it is fetched again here and pushed into the diagnosis
                // extensions so that later reports carry user_id.
                mUid = PhoneUtil.getAliUid(context);
                NetworkDiagnosis.getInstance().updateExtensions(new HashMap<String, String>(){{
                    put("user_id", PhoneUtil.getAliUid(context));
                }});
            }

            //udp检查
            if("udp".equals(protocol)){
                // udp runs a plain ping per address; every other protocol runs a TCP ping plus an
                // HTTP check.
                udpCheck(urlList);
            }else{
                tcpCheck(urlList);
            }
            //上报日志
            if(!PreCheck.isAnyBlankOrNull(log)){
                // The raw url JSON string, not a single address, is uploaded together with the log
                // text.
                reportLog(context, url, log);
            }
            //回调
            notifyGame("1","success",param, callable);
        }catch (Exception e){
            e.printStackTrace();
            notifyGame("-1","执行checkAll异常",param, callable);
        }
    }

    /**
     * Queues one ping per address. Each result is parsed as JSON on the SDK callback, and when
     * isNeedMtrPing judges the link poor, a trace to the host_ip from that result is queued. A
     * parse error is printed and only that address is dropped.
     */
    private void udpCheck(List<String> urlList){
        for(final String u : urlList){
            aliPing(u, new Callable<String>() {
                @Override
                public void call(String result) {
                    try{
                        Map<String, Object> pingResult = JsonUtil.getInstance().fromJson(result, Map.class);
                        if(pingResult != null && pingResult.size() > 0){
                            String host_ip = String.valueOf(pingResult.get("host_ip"));
                            if(isNeedMtrPing(pingResult)){
                                aliMtr(u, host_ip);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as udpCheck but with a TCP ping, and each address also queues an HTTP check that
     * does not depend on the ping result.
     */
    private void tcpCheck(List<String> urlList){
        for(final String u : urlList){
            aliTcpPing(u, new Callable<String>() {
                @Override
                public void call(String result) {
                    try{
                        Map<String, Object> tcpPingResult = JsonUtil.getInstance().fromJson(result, Map.class);
                        if(tcpPingResult != null && tcpPingResult.size() > 0){
                            String host_ip = String.valueOf(tcpPingResult.get("host_ip"));
                            if(isNeedMtrPing(tcpPingResult)){
                                aliMtr(u, host_ip);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Runs on the caller's thread, so the HTTP check is queued without waiting for the TCP
            // ping to finish.
            if(isNeedHttpCheck(u)){
                aliHttpCheck(u);
            }
        }
    }

    /**
     * 阿里ping
     * @param url
     * @param resultCallback
     */
    private void aliPing(final String url, final Callable<String>resultCallback){
        // The host comes from getUri, so a bare host or host:port gets an http scheme first. A
        // blank or unparseable url is logged and skipped without calling back, so resultCallback
        // fires only when the SDK returns a response.
        try{
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(PreCheck.isAnyBlankOrNull(url)){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, String.format("AliSeaNetwork | aliPing 传入检测的url为空{%s}",url));
                            return;
                        }
                        URI uri = getUri(url.trim());
                        if(uri == null){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "AliSeaNetwork | aliPing 获取uri为空");
                            return;
                        }
                       String domain = uri.getHost();
                        INetworkDiagnosis.PingRequest pingRequest = new INetworkDiagnosis.PingRequest();
                        pingRequest.domain = domain;
                        // The response content is handed to resultCallback as it is; udpCheck
                        // expects JSON with host_ip, loss, count and avg.
                        NetworkDiagnosis.getInstance().ping(pingRequest, response -> {
                            try{
                                String content = response.content;
                                resultCallback.call(content);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 阿里tcp ping
     * @param url
     * @param resultCallback
     */
    private void aliTcpPing(final String url, final Callable<String>resultCallback){
        try{
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(PreCheck.isAnyBlankOrNull(url)){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "AliSeaNetwork | aliTcpPing 传入检测的url为空");
                            return;
                        }
                        URI uri = getUri(url);
                        if(uri == null){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "AliSeaNetwork | aliTcpPing 获取uri为空");
                            return;
                        }
                        String domain = uri.getHost();
                        int port = uri.getPort();
                        if(port == -1){
                            // Tests the caller's url, not the normalised one, and the marker may
                            // appear anywhere in the string.
                            if(url.contains("https://") || url.contains("wss://")){
                                port = 443;
                            }else{
                                port = 80;
                            }
                        }
                        INetworkDiagnosis.TcpPingRequest request = new INetworkDiagnosis.TcpPingRequest();
                        request.domain = domain;
                        request.port = port;
                        // 执行tcpPing
                        NetworkDiagnosis.getInstance().tcpPing(request, response -> {
                            try{
                                String content = response.content;
                                resultCallback.call(content);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queues an MTR trace toward the IP taken from a ping result, and the response is ignored. A
     * blank host_ip is logged and skipped.
     */
    private void aliMtr(final String url, final String host_ip){
        try{
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(PreCheck.isAnyBlankOrNull(host_ip )){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "AliSeaNetwork | aliMtr 传入检测的host_ip为空");
                            return;
                        }
                        INetworkDiagnosis.MtrRequest mtrRequest = new INetworkDiagnosis.MtrRequest();
                        mtrRequest.domain = host_ip; // 线路追踪的ip，取自ping结果
                        NetworkDiagnosis.getInstance().mtr(mtrRequest, response -> {});
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 阿里http请求
     * @param url
     */
    private void aliHttpCheck(final String url){
        try{
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(PreCheck.isAnyBlankOrNull(url)){
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "aliHttpCheck 传入检测的url为空");
                            return;
                        }
                        INetworkDiagnosis.HttpRequest httpRequest = new INetworkDiagnosis.HttpRequest();
                        // The whole url, scheme and path included, goes into the domain field,
                        // unlike the ping paths, which pass only the host.
                        httpRequest.domain = url;
                        NetworkDiagnosis.getInstance().http(httpRequest, response -> {});
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private URI getUri(String url){
        try{
            StringBuilder sb = new StringBuilder();
            if(!(url.contains("http://") || url.contains("https://") || url.contains("ws://") || url.contains("wss://"))){
                sb.append("http://");
            }
            sb.append(url.trim());
            url = sb.toString().trim();
          return   URI.create( url);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The upload runs on the pool. Device id, time, OS version and free memory are read when the
     * task runs, not when checkAll was called; game and channel come from init.
     */
    private void reportLog(final Context context, final String url, final String log){
        try{
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        Log logEntry = new Log();
                        logEntry.putContent("url", url);
                        logEntry.putContent("log", log);
                        // Read fresh from PhoneUtil rather than from mUid, so it holds whatever id
                        // is available at upload time.
                        logEntry.putContent("uid", PhoneUtil.getAliUid(context));
                        logEntry.putContent("time", DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        logEntry.putContent("game", mGame);
                        logEntry.putContent("channel", mChannelNo);
                        logEntry.putContent("osVer", PhoneUtil.getOsVersion());
                        // The size from PhoneUtil is sent as text with a "KB" suffix appended
                        // here.
                        logEntry.putContent("freeDisk", PhoneUtil.getAvailableMemorySize() + "KB");
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "阿里上报日志参数：" + logEntry.getContent().toString());
                        LogProducerResult addResult = mLogClient.addLog(logEntry, 1);
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "阿里上报日志结果：" + addResult );
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //传入的data为空时使用
    private void notifyGame(final String status, final String message, final String param, final Callable<Object> callable){
        // For replies that carry no payload; data then holds only the echoed param.
        notifyGame(status, message, param, null, callable);
    }

    //等待调用者传入body信息
    private void notifyGame(final String status, final String message, final String param, final Object data, final Callable<Object> callable){
        // Builds a map with status, message and data and passes its JSON to callable on the UI
        // thread. data is the payload converted by MapUtil plus a "param" entry, and a blank
        // message becomes "". If mActivity is not an Activity, the cast throws and the catch
        // replies directly on the current thread with status "-1", whatever status was requested.
        try{
            ((Activity)mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    resultMap.put("status", status);
                    if(PreCheck.isAnyBlankOrNull(message)){
                        resultMap.put("message", "");
                    }else{
                        resultMap.put("message", message);
                    }
                    Map<String, Object> dataMap = null;
                    if(data != null){
                        dataMap = MapUtil.getInstance().getMapParams(data);
                    }
                    if(dataMap == null){
                        dataMap = new HashMap<>();
                    }
                    // param is always added, so the caller can match a reply to its request even
                    // when there is no payload.
                    dataMap.put("param", param);
                    resultMap.put("data", dataMap);
                    if(callable != null){
                        callable.call(JsonUtil.getInstance().toJson(resultMap));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("status", "-1");
            resultMap.put("message", "回调异常，请检查传入的context是否是Activity或者重试");
            Map<String, Object> dataMap = MapUtil.getInstance().getMapParams(data);
            if(dataMap == null){
                dataMap = new HashMap<>();
            }
            dataMap.put("param", param);
            resultMap.put("data", dataMap);
            if(callable != null){
                callable.call(JsonUtil.getInstance().toJson(resultMap));
            }
        }
    }

    /**
     * 是否有http请求
     * @return
     */
    private boolean isNeedHttpCheck(String url){
        // Returns true for any scheme beginning with http or ws. Because getUri prefixes http to
        // strings without a marker, a bare host also yields true. Returns false for a null uri or
        // a blank scheme.
        try {
            URI uri = getUri(url);
            if(uri == null){
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "AliSeaNetwork | isNeedHttpCheck 获取uri为空");
                return false;
            }
            String scheme = uri.getScheme();
            if(PreCheck.isAnyBlankOrNull(scheme)){
                return false;
            }
            if(scheme.startsWith("http") || scheme.startsWith("ws")){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decides whether a ping result calls for a trace: true when loss is above 0, count is below
     * 10, or avg is above 600. Example: loss 0, count 10, avg 45 gives false; count 5 or avg 700
     * gives true. A missing or unparseable count stays 0, which alone makes the result true.
     */
    private boolean isNeedMtrPing(Map<String, Object> pingResult){
        double loss = 0;
        double count = 0;
        double avg;
        try{
            String lossStr = String.valueOf(pingResult.get("loss"));
            if(!PreCheck.isAnyBlankOrNull(lossStr)){
                loss = Double.parseDouble(lossStr);
            }
            String countStr = String.valueOf(pingResult.get("count"));
            if(!PreCheck.isAnyBlankOrNull(countStr)){
                count = Double.parseDouble(countStr);
            }
            avg = 0;
            String avgStr = String.valueOf(pingResult.get("avg"));
            if(!PreCheck.isAnyBlankOrNull(avgStr)){
                avg = Double.parseDouble(avgStr);
            }
        }catch (NumberFormatException e){
            // Fields parsed before the failure keep their values and later ones keep 0; avg is
            // reset to 0 so it cannot trigger the trace.
            e.printStackTrace();
            avg = 0;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, String.format("AliSeaNetwork | isNeedMtrPing loss={%s} , count={%s} , avg={%s}",loss,count,avg));
        return loss > 0 || count < 10 || avg > 600;
    }

    /**
     * Leaves the pool, the log client and the SLS state as init created them.
     */
    @Override
    public void close() {
    }

    /**
     * Does nothing; the plug is set up only through init.
     */
    @Override
    public void initOnApplication(Context context) {

    }
}
