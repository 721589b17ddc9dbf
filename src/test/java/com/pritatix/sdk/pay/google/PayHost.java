package com.pritatix.sdk.pay.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** What the pay tests share: a logged-in guest, pay calls from script, and the store's side of a purchase. */
final class PayHost {
    static String userId;

    /** Launches the app, agrees to the policies and logs in as a guest; returns the user id the game got. */
    static String login() throws Exception {
        Host.launch();
        for (String s : new String[]{"tap #iv_agreement_btn", "tap OK", "login", "tap OK"}) Host.step(s);
        return userId = last("onLoginCallback").get("userId").getAsString();
    }

    /** A pay call from script, after the 2 s the SDK holds off repeated clicks for. */
    static void pay(String productId, String gameOrder) throws Exception {
        Thread.sleep(2100);
        Host.step("pay {\"productId\":\"" + productId + "\",\"money\":\"60\",\"currency\":\"USD\",\"orderId\":\"" + gameOrder
                + "\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"1\",\"productName\":\"Gems\",\"userId\":\"" + userId + "\"}");
    }

    /** The argument of the last script call NAME, as JSON. */
    static JsonObject last(String name) {
        List<String> l = Host.lines();
        for (int i = l.size() - 1; i >= 0; i--) {
            String s = l.get(i);
            if (s.startsWith("PritatixSdk." + name + "(")) {
                String literal = s.substring(s.indexOf('(') + 1, s.lastIndexOf(')'));
                return JsonParser.parseString(JsonParser.parseString(literal).getAsString()).getAsJsonObject();
            }
        }
        throw new AssertionError("no " + name + " in " + l);
    }

    static long count(String name) {
        return Host.lines().stream().filter(s -> s.startsWith("PritatixSdk." + name + "(")).count();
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
