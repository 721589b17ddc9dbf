// Stand-in for the Aliyun SLS Android SDK's network diagnosis: probes run here (resolve, reach, TCP connect, HTTP GET) and answer through the callback; nothing is uploaded.
package com.aliyun.sls.android.network_diagnosis;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NetworkDiagnosis {
    private static final NetworkDiagnosis sInstance = new NetworkDiagnosis();
    private static final int COUNT = 10;
    private static final int TIMEOUT = 1000;
    public final Map<String, String> extensions = new HashMap<>();

    public static NetworkDiagnosis getInstance() {
        return sInstance;
    }

    public synchronized void updateExtensions(Map<String, String> ext) {
        extensions.putAll(ext);
    }

    /**
     * The probe runs on the calling thread and the callback fires before this returns; the real
     * SDK probes in the background.
     */
    public void ping(INetworkDiagnosis.PingRequest request, INetworkDiagnosis.Callback callback) {
        answer(callback, probe("PING", request.domain, -1));
    }

    public void tcpPing(INetworkDiagnosis.TcpPingRequest request, INetworkDiagnosis.Callback callback) {
        answer(callback, probe("TCPPING", request.domain, request.port));
    }

    /** Route tracing needs raw sockets; this probes the last hop only. */
    public void mtr(INetworkDiagnosis.MtrRequest request, INetworkDiagnosis.Callback callback) {
        answer(callback, probe("MTR", request.domain, -1));
    }

    public void http(INetworkDiagnosis.HttpRequest request, INetworkDiagnosis.Callback callback) {
        Map<String, Object> r = result("HTTP");
        String url = request.domain.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        } else if (url.startsWith("ws")) {
            url = "http" + url.substring(2);
        }
        r.put("url", url);
        long t0 = System.nanoTime();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3 * TIMEOUT);
            conn.setReadTimeout(3 * TIMEOUT);
            r.put("code", conn.getResponseCode());
            conn.disconnect();
            r.put("time", (System.nanoTime() - t0) / 1000000);
        } catch (IOException | RuntimeException e) {
            r.put("error", e.toString());
        }
        answer(callback, r);
    }

    private Map<String, Object> probe(String method, String domain, int port) {
        Map<String, Object> r = result(method);
        r.put("host", domain);
        try {
            InetAddress addr = InetAddress.getByName(Objects.requireNonNull(domain, "no host"));
            r.put("host_ip", addr.getHostAddress());
            int ok = 0;
            long total = 0;
            for (int i = 0; i < COUNT; i++) {
                long t0 = System.nanoTime();
                boolean reached;
                if (port < 0) {
                    // Without ICMP rights, isReachable may try the TCP echo port instead, so
                    // losses can differ from a real ping.
                    reached = addr.isReachable(TIMEOUT);
                } else {
                    try (Socket s = new Socket()) {
                        s.connect(new InetSocketAddress(addr, port), TIMEOUT);
                        reached = true;
                    } catch (IOException e) {
                        reached = false;
                    }
                }
                if (reached) {
                    ok++;
                    total += System.nanoTime() - t0;
                }
            }
            r.put("count", COUNT);
            r.put("loss", (COUNT - ok) / (double) COUNT);
            r.put("avg", ok == 0 ? 0 : total / ok / 1e6);
        } catch (IOException | RuntimeException e) {
            r.put("error", e.toString());
        }
        return r;
    }

    private synchronized Map<String, Object> result(String method) {
        Map<String, Object> r = new HashMap<>();
        r.put("method", method);
        r.put("extensions", new HashMap<>(extensions));
        return r;
    }

    private static void answer(INetworkDiagnosis.Callback callback, Map<String, Object> r) {
        if (callback != null) {
            INetworkDiagnosis.Response response = new INetworkDiagnosis.Response();
            response.content = new JSONObject(r).toString();
            callback.onComplete(response);
        }
    }
}
