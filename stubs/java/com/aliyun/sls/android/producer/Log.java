// Stand-in for the Aliyun SLS Android SDK: one log record.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> mContent = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        mContent.put(key, value);
    }

    public Map<String, String> getContent() {
        return mContent;
    }
}
