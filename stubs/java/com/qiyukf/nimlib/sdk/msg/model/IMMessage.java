// Stand-in for the Qiyu customer-service SDK: a chat message.
package com.qiyukf.nimlib.sdk.msg.model;

public interface IMMessage {
    String getContent();
}
