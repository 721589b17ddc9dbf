// Stand-in for the Play Billing purchase history query parameters (product type only).
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String type) {
            params.productType = type;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return params;
        }
    }
}
