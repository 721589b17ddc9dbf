// Stand-in for the Play Billing result (response code and debug message).
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;
    /**
     * Always empty here, because this builder has no setDebugMessage, unlike the library's.
     */
    private String debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.responseCode = code;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
