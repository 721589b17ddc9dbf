/*
 * Couples the SDK order number with the Google Play product, the user and the purchase data and
 * signature from Play; productType has no getter and survives only through serialization.
 */
package com.pritatix.sdk.pay.google;

/**
 * A Google Play order, saved as JSON until the server has been notified.
 */
public class OrderBean {
    /**
     * The purchase data and signature must be kept exactly as received, because Play's signature
     * covers the raw purchase text.
     */
    private String pritatixNo, productId, productType, userId, googlePurchaseData, googleDataSignature;

    public String getPritatixNo() { return pritatixNo; }
    public void setPritatixNo(String pritatixNo) { this.pritatixNo = pritatixNo; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getGooglePurchaseData() { return googlePurchaseData; }
    public void setGooglePurchaseData(String googlePurchaseData) { this.googlePurchaseData = googlePurchaseData; }
    public String getGoogleDataSignature() { return googleDataSignature; }
    public void setGoogleDataSignature(String googleDataSignature) { this.googleDataSignature = googleDataSignature; }
}
