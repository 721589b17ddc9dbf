// Stand-in for the Aliyun SLS Android SDK's log producer: logs are kept in memory (LOGS), nothing is uploaded.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LogProducerClient {
    public static final List<Log> LOGS = Collections.synchronizedList(new ArrayList<Log>());
    public final LogProducerConfig config;
    private final LogProducerCallback mCallback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        mCallback = callback;
    }

    public LogProducerResult addLog(Log log, int flush) {
        if (log == null) {
            return LogProducerResult.INVALID;
        }
        LOGS.add(log);
        // The callback runs at once with result 0 and raw size as compressed size; the real client
        // answers after sending.
        if (mCallback != null) {
            int bytes = log.getContent().toString().length();
            mCallback.onCall(0, UUID.randomUUID().toString(), "", bytes, bytes);
        }
        return LogProducerResult.OK;
    }
}
