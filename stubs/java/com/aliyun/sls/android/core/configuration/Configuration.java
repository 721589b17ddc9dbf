// Stand-in for the Aliyun SLS Android SDK: feature switches.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableNetworkDiagnosis;
}
