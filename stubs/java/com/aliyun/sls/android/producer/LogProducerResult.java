// Stand-in for the Aliyun SLS Android SDK: result of adding a log.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    OK, INVALID
}
