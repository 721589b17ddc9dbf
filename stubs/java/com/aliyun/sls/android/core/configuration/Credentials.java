// Stand-in for the Aliyun SLS Android SDK: access credentials.
package com.aliyun.sls.android.core.configuration;

import java.util.HashMap;
import java.util.Map;

public class Credentials {
    public static class NetworkDiagnosisCredentials {
        public String secretKey, endpoint, project, accessKeyId, accessKeySecret;
        public final Map<String, String> extension = new HashMap<>();
    }

    private final NetworkDiagnosisCredentials mNetworkDiagnosis = new NetworkDiagnosisCredentials();

    public NetworkDiagnosisCredentials getNetworkDiagnosisCredentials() {
        return mNetworkDiagnosis;
    }
}
