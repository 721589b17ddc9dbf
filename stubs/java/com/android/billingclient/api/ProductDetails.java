// Stand-in for Play Billing product details, made by the client stand-in from the product id.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Title, name and description all return the product id here, while the library returns the
     * texts set for the product in the Play Console.
     */
    public String getTitle() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return "$0.99";
        }

        public long getPriceAmountMicros() {
            return 990000L;
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }
    }
}
