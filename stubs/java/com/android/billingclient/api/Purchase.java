// Stand-in for a Play Billing purchase: the store's purchase JSON (productId, orderId, purchaseToken, purchaseState 0 = purchased) and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) throws JSONException {
        new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private String field(String name) {
        try {
            return new JSONObject(originalJson).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Package-private and single-valued here, while the library's Purchase exposes its product ids
     * publicly as a list through getProducts().
     */
    String productId() {
        return field("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return field("orderId");
    }

    public String getPurchaseToken() {
        return field("purchaseToken");
    }

    public int getPurchaseState() {
        String state = field("purchaseState");
        return state.isEmpty() || state.equals("0") ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }
}
