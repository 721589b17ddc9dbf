/*
 * Sends HTTP GET and POST requests through HttpURLConnection, either directly or on an AsyncTask,
 * and downloads a URL into a file. Each overload ends in one of two paths. Map parameters are
 * first turned into AES-encrypted JSON by handleParams, then fetch opens the connection, applies
 * headers and timeouts, writes any body and returns the response text or a network-error message.
 * The async variants run that same fetch inside handleAsyncTask and pass the resulting string to a
 * Callable on the main thread. Every https connection gets the shared static DO_HOST_VERIFY, and
 * the header-building variants tag each request with the game id and SDK version read from
 * PropertiesUtil.
 */
package com.pritatix.sdk.util;

import android.os.AsyncTask;
import android.util.Log;

import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Http工具
 *
 */

public class HttpUtilsNew {
    /**
     * Timeouts are in milliseconds, so the defaults allow 5 seconds to connect and 5 seconds
     * between reads. Every overload without explicit timeouts uses these values.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static int DEFAULT_READ_TIMEOUT = 5000;

    /**
     * HostnameVerifier
     */
    private static HostnameVerifier DO_HOST_VERIFY = createDefaultHostnameVerifier();

    private static String[] VERIFY_HOST_NAME_ARRAY = new String[0];

    private HttpUtilsNew() {
    }

    /**
     * Sends content as a JSON body with the SDK's identifying headers: Lt_aid carries the GAME
     * property, Lt_kid the SDK version name, and Lt_uid is fixed at "0". The content is posted as
     * given, without going through handleParams, so callers must pass a ready body.
     */
    public static String postNew(String url, String content) {
        Map<String, String> header = new HashMap<String, String>();
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String kid = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        header.put("Lt_aid", game);
        header.put("Lt_uid", "0");
        header.put("Lt_kid", kid);
        header.put("Content-Type", "application/json");
        return post(url, content, header);
    }


    public static String post(String url, Map<String, Object> params) {
        return post(url, params, null);
    }

    public static String post(String url, String params) {
        return post(url, params, null);
    }


    /**
     * handleParams serializes and AES-encrypts the map without URL-encoding. If that fails it
     * returns null, and fetch then sends the request with no body.
     */
    public static String post(String url, Map<String, Object> params,
                              Map<String, String> header) {
        return post(url, handleParams(params, false), header);
    }

    public static String post(String url, String content,
                              Map<String, String> header) {
        return post(url, content, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String post(String url, Map<String, Object> params,
                              Map<String, String> header, int timeout, int readtimeout) {
        return post(url, handleParams(params, false), header, timeout, readtimeout);
    }

    public static String post(String url, String content, Map<String, String> header,
                              int timeout, int readtimeout) {
        return fetch("POST", url, content, header, timeout, readtimeout);
    }

    //-------------------get-----------------------------------

    public static String get(String url, Map<String, Object> params) {
        return get(url, params, null);
    }

    public static String get(String url, String params) {
        return get(url, params, null);
    }

    /**
     * The encrypted parameters are appended after "?" without URL-encoding. If handleParams
     * returns null, only url itself is requested.
     */
    public static String get(String url, Map<String, Object> params, Map<String, String> header) {
        return get(url, handleParams(params, false), header);
    }

    public static String get(String url, String content,
                             Map<String, String> header) {
        return get(url, content, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String get(String url, Map<String, Object> params,
                             Map<String, String> header, int timeout, int readtimeout) {
        // Here handleParams URL-encodes each key and value before serializing and encrypting, so a
        // value "a b" enters the JSON as "a+b".
        return get(url, handleParams(params, true), header, timeout, readtimeout);
    }

    public static String get(String url, String content, Map<String, String> header,
                             int timeout, int readtimeout) {
        // content becomes the query string, e.g. url "a/b" with content "x" requests "a/b?x"; a
        // null content requests url alone. No body is sent.
        return fetch("GET", null == content ? url : url + "?" + content, null, header, timeout, readtimeout);
    }

    //----------------------异步请求--------------------

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Callable<String> callable) {
        return asyncPost(url, params, null, callable);
    }

    /**
     * Uses the same identifying headers as postNew but sets no Content-Type, so the encrypted body
     * goes out without an explicit content type.
     */
    public static AsyncTask asyncPostNew(String url, Map<String, Object> params, Callable<String> callable) {
        Map<String, String> headerMap = new HashMap<String, String>();
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

        String kid = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        headerMap.put("Lt_aid", game);
        headerMap.put("Lt_uid", "0");
        headerMap.put("Lt_kid", kid);
        return asyncPost(url, params, headerMap, callable);
    }



    /**
     * Like asyncPostNew, but also declares the body as application/json. The map still passes
     * through handleParams, so the body is the encrypted string, not plain JSON.
     */
    public static AsyncTask asyncPostJson(String url, Map<String, Object> params, Callable<String> callable) {
        Map<String, String> headerMap = new HashMap<String, String>();
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String kid = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        headerMap.put("Lt_aid", game);
        headerMap.put("Lt_uid", "0");
        headerMap.put("Lt_kid", kid);
        headerMap.put("Content-Type", "application/json");
        return asyncPost(url, params, headerMap, callable);
    }

    /**
     * Takes an already-prepared string body, so unlike asyncPostJson nothing passes through
     * handleParams.
     */
    public static AsyncTask asyncPostPay(String url, String params, Callable<String> callable) {
        Map<String, String> headerMap = new HashMap<String, String>();
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);

        String kid = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        headerMap.put("Lt_aid", game);
        headerMap.put("Lt_uid", "0");
        headerMap.put("Lt_kid", kid);
        headerMap.put("Content-Type", "application/json");
        return asyncPost(url,params,headerMap,DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT,callable);
    }

    public static AsyncTask asyncPost(String url, String params, Callable<String> callable) {
        return asyncPost(url, params, null, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Map<String, String> header, Callable<String> callable) {
        return asyncPost(url, handleParams(params, false), header, callable);
    }

    public static AsyncTask asyncPost(String url, String params, Map<String, String> header, Callable<String> callable) {
        return asyncPost(url, params, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Map<String, String> header, int timeout, int readtimeout, Callable<String> callable) {
        return asyncPost(url, handleParams(params, false), header, timeout, readtimeout, callable);
    }

    public static AsyncTask asyncPost(String url, String params, Map<String, String> header, int timeout, int readtimeout, final Callable<String> callable) {
        return handleAsyncTask("POST", url, params, header, timeout, readtimeout, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Callable<String> callable) {
        return asyncGet(url, params, null, callable);
    }

    public static AsyncTask asyncGet(String url, String params, Callable<String> callable) {
        return asyncGet(url, params, null, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Map<String, String> header, Callable<String> callable) {
        return asyncGet(url, handleParams(params, false), header, callable);
    }

    public static AsyncTask asyncGet(String url, String params, Map<String, String> header, Callable<String> callable) {
        return asyncGet(url, params, header, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Map<String, String> header, int timeout, int readtimeout, Callable<String> callable) {
        return asyncGet(url, handleParams(params, true), header, timeout, readtimeout, callable);
    }

    /**
     * As with get, params are placed after "?" and no body is passed. The null content later
     * becomes the text "null" in doInBackground, and fetch treats that text as no body.
     */
    public static AsyncTask asyncGet(String url, String params, Map<String, String> header, int timeout, int readtimeout, final Callable<String> callable) {
        return handleAsyncTask("GET", null == params ? url : url + "?" + params, null, header, timeout, readtimeout, callable);
    }


    /**
     * Runs fetch off the main thread and hands its string to callable. The arguments travel
     * through executeOnExecutor's varargs and are unpacked by position in doInBackground, so the
     * order method, url, content, header, timeout, readtimeout must match on both sides. Each call
     * creates a new cached thread pool. Callers can cancel the returned task, and a cancelled task
     * never reaches callable.
     */
    private static AsyncTask handleAsyncTask(final String method,
                                             final String url,
                                             final String content,
                                             final Map<String, String> header,
                                             final int timeout,
                                             final int readtimeout,
                                             final Callable<String> callable) {

        AsyncTask asyncTask = new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... p) {
                String method = String.valueOf(p[0]);
                String url = String.valueOf(p[1]);
                // String.valueOf turns a null content into the text "null". fetch skips the body
                // for exactly that text, so GET requests stay bodiless.
                String content = String.valueOf(p[2]);
                Map<String, String> header = (Map<String, String>) p[3];
                // These unboxing casts depend on executeOnExecutor having boxed the int timeouts
                // as Integer in this position.
                int timeout = (int) p[4];
                int readtimeout = (int) p[5];
                return fetch(method, url, content, header, timeout, readtimeout);

            }

            // Runs on the main thread. callable is skipped when it is absent or the task was
            // cancelled; otherwise it receives fetch's response text or network-error message.
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (null != callable) {
                    if (isCancelled()) {
                        return;
                    }
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, s);
                    callable.call(s);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), method, url, content, header, timeout, readtimeout);

        return asyncTask;
    }


    /**
     * Returns the JSON of params AES-encrypted by AesUtil, or null if any step throws. With
     * urlencode, each key and value is URL-encoded as UTF-8 into a new map; the caller's map is
     * left as it is.
     */
    private static String handleParams(
            Map<String, Object> params, boolean urlencode) {

        try {
            if (urlencode) {
                Map<String, Object> encoded = new LinkedHashMap<String, Object>();
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    String val = String.valueOf(params.get(key));
                    if (urlencode) {
                        key = URLEncoder.encode(key, "UTF-8");
                        val = URLEncoder.encode(val, "UTF-8");
                    }
                    encoded.put(key, val);
                }
                params = encoded;
            }
            String content = JsonUtil.getInstance().toJson(params);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "加密前的参数：" + content);
            //AES加密
            content = AesUtil.encrypt(content);

            return content;
        } catch (Exception e) {
            // Any failure lands here and yields null. That includes a null params map when
            // urlencode is true, because keySet then throws.
            return null;
        }
    }

    /**
     * Performs one request on the calling thread. For a 200 response it returns the body read by
     * StringUtil.is2Str. Any other status returns LT_NETWORK_ABNORMAL_MSG plus "：" and the code,
     * so a 404 gives the message followed by "：404". If anything throws, it returns the bare
     * message. Streams and the connection are released in finally on every path.
     */
    private static String fetch(String method, String url, String content,
                                Map<String, String> header, int timeout, int readtimeout) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream out = null;
        try {

            BaseUtil.logDebugMsg(ConstantUtil.TAG, url + "\n" + content);

            // The https branch is chosen by a plain prefix test on the url text. Anything not
            // starting with "https" gets a plain HttpURLConnection.
            URL mUrl = new URL(url);
            if (url.startsWith("https")) {
                // Hostname checking for https goes through DO_HOST_VERIFY, which defers to the
                // platform default verifier.
                conn = (HttpsURLConnection) mUrl.openConnection();
                ((HttpsURLConnection) conn).setHostnameVerifier(DO_HOST_VERIFY);
            } else {
                conn = (HttpURLConnection) mUrl.openConnection();
            }

            // 添加配置
            conn.setInstanceFollowRedirects(false);
            // Redirects were just disabled, so a 301 or 302 is not followed. It falls through to
            // the non-200 branch and returns the error message with that code.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(readtimeout);
            conn.setRequestMethod(method);
            conn.setDoInput(true);

            // addRequestProperty adds to any existing value rather than replacing it, and headers
            // are applied in the iteration order of the given map.
            if (null != header) {
                for (String key : header.keySet()) {
                    conn.addRequestProperty(key, header.get(key));
                }
            }
            // 传输内容
            if (null != content && !"null".equals(content)) {
                // getBytes uses the platform default charset, which on Android is UTF-8. The body
                // is written before getResponseCode, which completes the exchange.
                conn.setDoOutput(true);
                out = conn.getOutputStream();
                out.write(content.getBytes());
                out.flush();
                out.close();
            }

            // 服务器返回结果
            int responseCode = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                is = conn.getInputStream();
                return StringUtil.is2Str(is);
            }
            // Any status other than 200 is reported as text rather than thrown, so callers must
            // compare the string to tell failure from success.
            return SdkConstant.LT_NETWORK_ABNORMAL_MSG + "：" + responseCode;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // After a successful write out is already closed. This second close covers a write
            // that threw partway.
            if (null != out) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (null != conn) {
                conn.disconnect();
            }
        }
        // Reached only after an exception was caught, because both branches inside the try return.
        return SdkConstant.LT_NETWORK_ABNORMAL_MSG;
    }

    private static void checkTrust() {
        try {
            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    if (x509Certificates == null) {
                        throw new IllegalArgumentException("");
                    }
                    for (X509Certificate x509Certificate : x509Certificates) {
                        try {
                            x509Certificate.checkValidity();
                            x509Certificate.verify(x509Certificate.getPublicKey());
                        } catch (CertificateExpiredException e) {

                        } catch (CertificateNotYetValidException e) {

                        } catch (CertificateException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {

                        } catch (InvalidKeyException e) {
                        } catch (NoSuchProviderException e) {
                        } catch (SignatureException e) {

                        }
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};

            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned verifier looks up HttpsURLConnection's default verifier on each verify call,
     * not when it is created. A later change to the process-wide default therefore also applies to
     * connections that use DO_HOST_VERIFY.
     */
    public static final HostnameVerifier createDefaultHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Downloads strUrl into strFilePath, overwriting any existing file, and uses nTimeout
     * milliseconds for both connect and read. It returns the file only for a 200 response. Any
     * other status or any exception gives null, and exceptions are reported through
     * ExceptionReportUtil as "url,message".
     */
    public static File httpGetFile(String strFilePath, String strUrl, int nTimeout) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn;
            // Starting the download process
            if (url.getProtocol().toLowerCase().equals("https")) {
                // Unlike fetch, this reads the scheme from the parsed URL and compares it
                // case-insensitively.
                conn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) conn).setHostnameVerifier(DO_HOST_VERIFY);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(nTimeout);
            conn.setReadTimeout(nTimeout);
            // Requesting identity encoding keeps the server from compressing the body, so the
            // bytes saved are the file itself.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestMethod("GET");

            // 链接
            conn.connect();

            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

                InputStream in = conn.getInputStream();

                File file = new File(strFilePath);
                FileOutputStream out = new FileOutputStream(file);
                // 缓冲数据
                byte[] bytes = new byte[1024];
                // Copies in 1024-byte chunks. read returns -1 at end of stream, and only cnt bytes
                // of each chunk are written, so a short final read adds no padding.
                int cnt = 0;
                // 开始读取
                while ((cnt = in.read(bytes)) != -1) {
                    out.write(bytes, 0, cnt);
                }
                // 关闭流
                out.close();
                in.close();

                if (conn != null) {
                    conn.disconnect();
                }

                return file;
            } else {
                // On a non-200 status nothing is written to disk and the method returns null.
                Log.d(ConstantUtil.TAG, "网络读取失败");
                conn.disconnect();
            }
        } catch (SSLPeerUnverifiedException e) {
            ExceptionReportUtil.report(strUrl + "," + e.getMessage());
        } catch (Exception e) {
            ExceptionReportUtil.report(strUrl + "," + e.getMessage());
        }
        return null;
    }
}
