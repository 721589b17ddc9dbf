// Stand-in for the Qiyu customer-service SDK: unread message count listener.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
