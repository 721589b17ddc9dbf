// Stand-in for the Qiyu customer-service SDK: server push message listener.
package com.qiyukf.unicorn.api.msg;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public interface OnPushMessageListener {
    void onReceive(IMMessage message, PushMessageExtension extension);
}
