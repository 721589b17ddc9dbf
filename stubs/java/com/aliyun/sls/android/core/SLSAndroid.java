// Stand-in for the Aliyun SLS Android SDK entry point: keeps the credentials and the configuration.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;

public class SLSAndroid {
    public interface Setup {
        void apply(Configuration configuration);
    }

    public static Credentials credentials;
    public static Configuration configuration;

    /**
     * Only stores the settings and copies extensions; the real SDK also starts its enabled
     * features here.
     */
    public static void initialize(Context context, Credentials creds, Setup option) {
        credentials = creds;
        configuration = new Configuration();
        if (option != null) {
            option.apply(configuration);
        }
        NetworkDiagnosis.getInstance().updateExtensions(creds.getNetworkDiagnosisCredentials().extension);
    }
}
