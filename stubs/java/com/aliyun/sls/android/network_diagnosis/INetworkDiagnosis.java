// Stand-in for the Aliyun SLS Android SDK: network diagnosis requests, results and callback.
package com.aliyun.sls.android.network_diagnosis;

public interface INetworkDiagnosis {
    class Request {
        public String domain;
    }

    class PingRequest extends Request {
    }

    class TcpPingRequest extends Request {
        public int port;
    }

    class MtrRequest extends Request {
    }

    class HttpRequest extends Request {
    }

    class Response {
        /** JSON text: host, host_ip, count, loss, avg (ms) for probes; url, code, time for http; error on failure. */
        public String content;
    }

    interface Callback {
        void onComplete(Response response);
    }
}
