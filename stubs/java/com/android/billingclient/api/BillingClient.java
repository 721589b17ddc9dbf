// Stand-in for the Play Billing client, answering as the store does for an unpaid user; only tests make a user paid, through the public statics below.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers arrive on the main looper. Products: one per id asked, title/name/description = id, price 0.99 USD.
 * A purchase flow ends USER_CANCELED, or ITEM_ALREADY_OWNED when {@link #owned} holds the product.
 * Main code only registers {@link #listener}; tests may add to {@link #owned} and call the listener.
 */
public class BillingClient {
    /** The PurchasesUpdatedListener the app registered last. */
    public static volatile PurchasesUpdatedListener listener;
    /** Purchases owned and not yet consumed; queries answer from here, consuming removes. */
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static final List<Purchase> consumed = new CopyOnWriteArrayList<>();

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener updatesListener;

        public Builder setListener(PurchasesUpdatedListener l) {
            updatesListener = l;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            listener = updatesListener;
            return new BillingClient();
        }
    }

    private boolean ready;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Always reports OK on the main looper with no service behind it, so setup never fails and
     * onBillingServiceDisconnected is never called, while the real client binds to the Play Store
     * and can report setup errors.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> {
            ready = true;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /**
     * No purchase screen is shown: the only answers are ITEM_ALREADY_OWNED or USER_CANCELED,
     * posted with a null purchase list, and the returned result is always OK, while the real
     * client opens the Play purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String id = params.productDetailsParamsList.get(0).productDetails.getProductId();
        boolean has = false;
        for (Purchase p : owned) has |= id.equals(p.productId());
        final int code = has ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
        final PurchasesUpdatedListener l = listener;
        post(() -> l.onPurchasesUpdated(result(code), null));
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            if (p.productId != null && !p.productId.isEmpty()) list.add(new ProductDetails(p.productId, p.productType));
        }
        post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>(owned);
        post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase p : owned) list.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
        for (Purchase p : consumed) list.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
        post(() -> l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken) && owned.remove(p)) {
                consumed.add(p);
                code = BillingResponseCode.OK;
            }
        }
        final int c = code;
        post(() -> l.onConsumeResponse(result(c), params.purchaseToken));
    }
}
