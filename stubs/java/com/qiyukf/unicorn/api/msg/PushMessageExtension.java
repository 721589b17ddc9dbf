// Stand-in for the Qiyu customer-service SDK: extra data of a push message.
package com.qiyukf.unicorn.api.msg;

public class PushMessageExtension {
}
