package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.ResUtil;

/**
 * Reply of the account calls; its message may itself be the JSON of another HttpReturnBean.
 */
public class HttpReturnBean extends BaseBean {
    private String username, userpwd, sid, bind, cookie, token, timestamp;

    public String getUsername() { return username; }
    public String getUserpwd() { return userpwd; }
    public String getSid() { return sid; }
    public String getBind() { return bind; }
    public String getCookie() { return cookie; }
    public String getToken() { return token; }
    public String getTimestamp() { return timestamp; }

    /** The local text for a server status code ("" if none). */
    public static String getReturnMessage(String status) {
        return ResUtil.getLocalErrorcodeString(status);
    }
}
