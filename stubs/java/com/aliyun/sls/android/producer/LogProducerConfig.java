// Stand-in for the Aliyun SLS Android SDK: log producer settings.
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    public final Context context;
    public String accessKeyId, accessKeySecret, endpoint, project, logstore;

    public LogProducerConfig(Context context) {
        this.context = context;
    }

    public void setAccessKeyId(String v) {
        accessKeyId = v;
    }

    public void setAccessKeySecret(String v) {
        accessKeySecret = v;
    }

    public void setEndpoint(String v) {
        endpoint = v;
    }

    public void setProject(String v) {
        project = v;
    }

    public void setLogstore(String v) {
        logstore = v;
    }
}
