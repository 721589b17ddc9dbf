/*
 * Blocking and AsyncTask-based HTTP helpers built on HttpURLConnection. Every get, post, asyncGet
 * and asyncPost overload narrows down, through handleParams for map parameters, to fetch or
 * handleAsyncTask, filling in null headers and the 5000 ms default timeouts where none are given.
 * fetch returns the response body as a String on HTTP 200 and a network-abnormal message
 * otherwise, so callers receive a String rather than an exception. httpPostJson parses that String
 * with Gson, and httpGetFile streams a GET response into a file. HTTPS connections get a hostname
 * verifier that delegates to the platform default.
 */
package com.pritatix.sdk.util;

import android.os.AsyncTask;

import com.google.gson.Gson;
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
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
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

public class HttpUtils {

    /**
     * Milliseconds: 5 * 1000 gives the 5000 ms connect timeout used by every overload that takes
     * no timeout arguments.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
    /**
     * Also 5000 ms, applied as the read timeout wherever the caller passes none.
     */
    private static int DEFAULT_READ_TIMEOUT = 5 * 1000;

    /**
     * Only static members are offered, so the constructor is private to stop instances.
     */
    private HttpUtils() {
    }

    /*
     *
     *POST
     *
     *
     * */
    public static String post(String url, Map<String, Object> params) {
        return post(url, params, null);
    }

    public static String post(String url, String params) {
        return post(url, params, null);
    }

    public static String post(String url, Map<String, Object> params, Map<String, String> headers) {
        // POST map parameters are joined without URL encoding (encode false), unlike the GET
        // overloads; a null or empty map becomes a null body, and fetch then writes no body.
        return post(url, handleParams(params, false), headers);
    }

    public static String post(String url, String params, Map<String, String> headers) {
        return post(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String post(String url, Map<String, Object> params, Map<String, String> headers,
                              int httpTimeOut, int readTimeout) {
        return post(url, handleParams(params, false), headers, httpTimeOut, readTimeout);
    }

    public static String post(String url, String params, Map<String, String> headers,
                              int httpTimeOut, int readTimeout) {
        // The string params is written as the request body exactly as given, so any encoding is
        // the caller's job.
        return fetch("POST", url, params, headers, httpTimeOut, readTimeout);
    }

    /*
     *
     *
     * GET
     * */
    public static String get(String url, Map<String, Object> params) {
        return get(url, params, null);
    }

    public static String get(String url, String params) {
        return get(url, params, null);
    }

    public static String get(String url, Map<String, Object> params, Map<String, String> headers) {
        // GET map parameters are URL-encoded as UTF-8 before being joined into the query string.
        return get(url, handleParams(params, true), headers);
    }

    public static String get(String url, String params, Map<String, String> headers) {
        return get(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String get(String url, Map<String, Object> params, Map<String, String> headers,
                             int httpTimeOut, int readTimeout) {
        return get(url, handleParams(params, true), headers, httpTimeOut, readTimeout);
    }

    public static String get(String url, String params, Map<String, String> headers,
                             int httpTimeOut, int readTimeout) {
        // "?" is appended unless params is null (no parameters), so url must not already carry a
        // query string.
        return fetch("GET", null == params ? url : url + "?" + params, null, headers, httpTimeOut, readTimeout);
    }

    /*
     *Async POST
     *
     *
     * */
    public static AsyncTask asyncPost(String url, Map<String, Object> params, Callable<String> callable) {
        return asyncPost(url, params, null, callable);
    }

    public static AsyncTask asyncPost(String url, String params, Callable<String> callable) {
        return asyncPost(url, params, null, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Map<String, String> headers,
                                      Callable<String> callable) {
        // Like the blocking POST, map parameters here are not URL-encoded.
        return asyncPost(url, handleParams(params, false), headers, callable);
    }

    public static AsyncTask asyncPost(String url, String params, Map<String, String> headers,
                                      Callable<String> callable) {
        return asyncPost(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncPost(String url, Map<String, Object> params, Map<String, String> headers,
                                      int httpTimeOut, int readTimeout, Callable<String> callable) {
        return asyncPost(url, handleParams(params, false), headers, httpTimeOut, readTimeout, callable);
    }

    public static AsyncTask asyncPost(String url, String params, Map<String, String> headers,
                                      int httpTimeOut, int readTimeout, final Callable<String> callable) {
        return handleAsyncTask("POST", url, params, headers, httpTimeOut, readTimeout, callable);
    }

    /*
     *
     * Async GET
     * */
    public static AsyncTask asyncGet(String url, Map<String, Object> params, Callable<String> callable) {
        return asyncGet(url, params, null, callable);
    }

    public static AsyncTask asyncGet(String url, String params, Callable<String> callable) {
        return asyncGet(url, params, null, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Map<String, String> headers,
                                     Callable<String> callable) {
        // Map parameters are URL-encoded here, matching the blocking GET.
        return asyncGet(url, handleParams(params, true), headers, callable);
    }

    public static AsyncTask asyncGet(String url, String params, Map<String, String> headers,
                                     Callable<String> callable) {
        return asyncGet(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callable);
    }

    public static AsyncTask asyncGet(String url, Map<String, Object> params, Map<String, String> headers,
                                     int httpTimeOut, int readTimeout, Callable<String> callable) {
        return asyncGet(url, handleParams(params, true), headers, httpTimeOut, readTimeout, callable);
    }

    public static AsyncTask asyncGet(String url, String params, Map<String, String> headers, int httpTimeOut,
                                     int readTimeout, final Callable<String> callable) {
        // The query string is built the same way as the blocking get; the full URL goes to
        // handleAsyncTask and the body slot is null.
        return handleAsyncTask("GET", null == params ? url : url + "?" + params, null, headers, httpTimeOut, readTimeout, callable);
    }


    public static <T> T httpPostJson(Class<T> tclass, String strUrl, String strBody) {
        return httpPostJson(tclass, strUrl, strBody, null, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * Any exception, including a Gson failure on a network-abnormal message or a malformed body,
     * is printed and turned into null, so null covers both failures and input that Gson maps to
     * null.
     */
    public static <T> T httpPostJson(Class<T> tclass, String strUrl, String strBody, Map<String, String> headMap, int connectTimeout, int readTimeout) {
        try {
            String ret = post(strUrl, strBody, headMap, connectTimeout, readTimeout);
            // The raw response is logged before parsing, which helps when the parse fails.
            BaseUtil.logDebugMsg(ConstantUtil.TAG, ret);
            Gson gson = new Gson();
            return gson.fromJson(ret, tclass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static AsyncTask handleAsyncTask(String method, String url, String params, Map<String, String> headers,
                                             int connectTimeout, int readTimeout, final Callable<String> callable) {
        // Parameters are passed as Object and result is a String; the Integer progress type is
        // never published.
        AsyncTask<Object, Integer, String> asyncTask = new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... objects) {
                // The six arguments arrive in the exact order given to executeOnExecutor below:
                // method, url, body, headers, connect timeout, read timeout. Reordering either
                // side breaks these casts.
                return fetch(String.valueOf(objects[0]), String.valueOf(objects[1]),
                        (String) objects[2], (Map<String, String>) objects[3],
                        (Integer) objects[4], (Integer) objects[5]);
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                // onPostExecute runs on the main thread, so callable.call runs there; when the
                // callback is null or the task was cancelled, the result is simply dropped.
                if (callable != null && !isCancelled()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, res);
                    callable.call(res);
                }
            }
        };
        // Each call creates a new cached thread pool instead of using AsyncTask's shared executor,
        // so several requests can run at once; the int timeouts are autoboxed to match the Integer
        // casts above. The returned task can be cancelled to suppress the callback.
        asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), method,
                url, params, headers, connectTimeout, readTimeout);
        return asyncTask;
    }

    /**
     * Joins a map into key=value pairs separated by "&". With encode true, {"a": 1, "b": "x y"}
     * becomes "a=1&b=x+y", since URLEncoder turns a space into "+".
     */
    private static String handleParams(Map<String, Object> params, boolean encode) {
        try {
            // A null or empty map yields null rather than "", which makes get skip the "?" and
            // fetch skip the body.
            if (params == null || params.size() < 1) {
                return null;
            } else {
                // The flag puts "&" before every pair but the first, so no separator trails the
                // result.
                boolean isFirst = true;
                StringBuilder paramBuilder = new StringBuilder();
                Set<String> keys = params.keySet();
                // Pair order follows the map's key iteration: insertion order for a LinkedHashMap,
                // unspecified for a HashMap.
                for (String key : keys) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        paramBuilder.append("&");
                    }
                    // String.valueOf turns a null value into the text "null", so that key is still
                    // sent.
                    String value = String.valueOf(params.get(key));
                    if (encode) {
                        // Keys and values are encoded separately, so reserved characters inside
                        // them (such as "&" or "=") cannot split a pair.
                        key = URLEncoder.encode(key, "UTF-8");
                        value = URLEncoder.encode(value, "UTF-8");

                    }
                    paramBuilder.append(key).append("=").append(value);
                }
                return paramBuilder.toString();
            }
        } catch (Exception e) {
            // Any failure is treated like no parameters, and the request goes out without them.
            return null;
        }
    }

    /**
     * Performs one request and always returns a String: the body on 200, the abnormal message plus
     * the status code on other codes, or the bare message on any exception. Headers are added
     * before the body is written, because both must be set before the request is sent.
     */
    private static String fetch(String type, String url, String params,
                                Map<String, String> headers, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        // Logs the URL and body on every call, including requests with no body.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, url + "\n" + params);
        try {
            URL urlConn = new URL(url);
            // The prefix check is case-sensitive, so only URLs starting with lowercase "https" get
            // the custom hostname verifier.
            if (url.startsWith("https")) {
                HttpsURLConnection connHttps = (HttpsURLConnection) urlConn.openConnection();
                connHttps.setHostnameVerifier(DO_HOST_VERIFY);
                conn = connHttps;
            } else {
                conn = (HttpURLConnection) urlConn.openConnection();
            }
            // Redirects are not followed, so a 3xx response takes the non-200 branch and returns
            // the message with its code.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(type);
            conn.setDoInput(true);
            if (headers != null) {
                Set<String> keySets = headers.keySet();
                for (String key : keySets) {
                    conn.addRequestProperty(key, headers.get(key));
                }
            }
            // A body is sent only when params is non-blank; GET always passes null, so it never
            // writes one.
            if (!PreCheck.isAnyBlankOrNull(params)) {
                // Output must be enabled before getOutputStream is called, or the stream cannot be
                // opened.
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                // getBytes() with no argument encodes using the platform's default charset.
                os.write(params.getBytes());
                os.flush();
                os.close();
            }
            // getResponseCode sends the request and blocks until the status line arrives or the
            // read timeout expires.
            int responseCode = conn.getResponseCode();
            // Only exactly 200 counts as success; for example, a 204 returns the abnormal message
            // followed by "：204".
            if (HttpsURLConnection.HTTP_OK == responseCode) {
                is = conn.getInputStream();
                return StringUtil.is2Str(is);
            } else {
                return SdkConstant.LT_NETWORK_ABNORMAL_MSG + "：" + responseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions such as a timeout, an unknown host or a malformed URL return the message
            // without a code.
            return SdkConstant.LT_NETWORK_ABNORMAL_MSG;
        } finally {
            // The finally block releases the streams and the connection on every path, including
            // the early returns above.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    private static String[] VERIFY_HOST_NAME_ARRAY = new String[0];
    /**
     * Built once when the class loads and shared by fetch and httpGetFile for every HTTPS
     * connection.
     */
    private static HostnameVerifier DO_HOST_VERIFY = createDefaultHostnameVerifier();

    private static void checkTrust(HttpsURLConnection https) {

        try {
            TrustManager[] tm = {new X509TrustManager() {
                @Override
                public void checkClientTrusted(
                        X509Certificate[] certificates, String str) {
                }

                @Override
                public void checkServerTrusted(
                        X509Certificate[] certificates, String str) {
                    if (certificates == null) {
                        throw new IllegalArgumentException("");
                    }
                    for (X509Certificate cert : certificates) {
                        try {
                            cert.checkValidity();
                            cert.verify(cert.getPublicKey());
                        } catch (CertificateExpiredException ced) {

                        } catch (CertificateNotYetValidException venv) {
                        } catch (NoSuchAlgorithmException e) {
                        } catch (InvalidKeyException e) {
                        } catch (NoSuchProviderException e) {
                        } catch (SignatureException e) {

                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                    }


                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tm, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final HostnameVerifier createDefaultHostnameVerifier() {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Looks up the default verifier on every check, so a later change to the platform
                // default takes effect for connections that already hold this verifier.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };
    }

    /**
     * Downloads strUrl with GET into strFilePath and returns that File, or null on a non-200
     * status or any exception. The single timeout applies to both connecting and reading.
     */
    public static File httpGetFile(String strFilePath, String strUrl, int timeoutMilliseconds) {

        int byteread = 0;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = null;
            // The protocol is lowercased before the comparison, so "HTTPS" URLs also get the
            // shared verifier here.
            if (url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(DO_HOST_VERIFY);
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            conn.setConnectTimeout(timeoutMilliseconds);
            conn.setReadTimeout(timeoutMilliseconds);
            conn.setRequestProperty("Accept-Encoding", "identity");//防止服务器对其返回的时候使用gzip压缩。
            conn.setRequestMethod("GET");
            conn.connect();
            // Unlike fetch, any status other than 200 gives no file at all.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream inStream = conn.getInputStream();
                File file = new File(strFilePath);
                // FileOutputStream creates the file or truncates an existing one; its parent
                // directory must already exist, or an exception leads to null.
                FileOutputStream fs = new FileOutputStream(file);
                byte[] buffer = new byte[1024];

                // Reads 1024-byte chunks until read returns -1 and writes only the byteread bytes
                // filled, so a short final chunk is copied exactly.
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.close();
                inStream.close();
                if (conn != null) {
                    conn.disconnect();
                }
                return file;
            } else {
                // After logging, control falls through to the final return null.
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "网络读取失败");
                conn.disconnect();
            }
        } catch (SSLPeerUnverifiedException e) {
            // Both kinds of exception are reported the same way, as the URL and the exception
            // message joined by a comma.
            ExceptionReportUtil.report(strUrl + "," + e.getMessage());
        } catch (Exception e) {
            ExceptionReportUtil.report(strUrl + "," + e.getMessage());
        }

        return null;
    }

}
