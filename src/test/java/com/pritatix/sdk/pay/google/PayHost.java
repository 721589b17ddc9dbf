package com.pritatix.sdk.pay.google;

import static com.pritatix.sdk.channel.pritatix.Script.last;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pritatix.sdk.channel.pritatix.Script;

import host.Host;

import java.io.File;
import java.util.Collections;

/** What the pay tests share: a logged-in guest, pay calls from script, and the store's side of a purchase. */
final class PayHost {
    static String userId;

    /** Launches the app, agrees to the policies and logs in as a guest; returns the user id the game got. */
    static String login() throws Exception {
        Script.start();
        Host.step("login");
        Host.step("tap OK");
        return userId = last("onLoginCallback").getString("userId");
    }

    /** A pay call from script, after the 2 s the SDK holds off repeated clicks for. */
    static void pay(String productId, String gameOrder) throws Exception {
        Thread.sleep(2100);
        Host.step("pay {\"productId\":\"" + productId + "\",\"money\":\"60\",\"currency\":\"USD\",\"orderId\":\"" + gameOrder
                + "\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"1\",\"productName\":\"Gems\",\"userId\":\"" + userId + "\"}");
    }

    static Purchase purchase(String productId, String token, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":" + state + "}", "c2ln+bmF0/dXJl=");
    }

    /** The store's purchase screen for the next flow: the user buys p (now owned) instead of cancelling. */
    static void sell(Purchase p) {
        PurchasesUpdatedListener app = BillingClient.listener;
        BillingClient.listener = (result, none) -> {
            BillingClient.listener = app;
            BillingClient.owned.add(p);
            app.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(p));
        };
    }

    /** The local order files of the logged-in user. */
    static String[] orderFiles() {
        String[] f = new File(Host.top().getFilesDir(), "ltSeaOrder/valnotor/310001/" + userId).list();
        return f == null ? new String[0] : f;
    }
}
