/*
 * Base of the SDK's reply and result beans: three string fields plus Gson serialization, which
 * subclasses inherit.
 */
package com.pritatix.sdk.bean;

import com.google.gson.Gson;

/**
 * Generic server reply {status, message, type}; subclasses add their fields. toString() is the JSON.
 */
public class BaseBean {
    private String status;
    private String message;
    private String type;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String objToStr() {
        // Gson reflects over the runtime class, so subclass fields are included, and fields still
        // null are left out of the JSON.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return objToStr();
    }
}
