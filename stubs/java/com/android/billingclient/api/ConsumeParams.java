// Stand-in for the Play Billing consume parameters.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        /**
         * An unset token passes here, but Play Billing throws IllegalArgumentException.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
