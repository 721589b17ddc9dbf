/*
 * Checks the pay call's refusals and its guard against repeated clicks, then how BillingManager
 * behaves once destroyed. The first test logs in through PayHost, so PayHost.userId holds the id
 * the pay JSON carries; payResult sleeps past the 2 s guard before each pay and reads the last
 * resultMsg. The store's answer is held back by swapping the static BillingClient.listener and
 * replayed later, which lets the test click while a purchase is still open. The second test builds
 * a BillingManager directly on a bare activity and never logs in.
 */
package com.pritatix.sdk.pay.google;

import static com.pritatix.sdk.channel.pritatix.Script.count;
import static com.pritatix.sdk.channel.pritatix.Script.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.valnotor.android.javascript.AppActivity;
import com.valnotor.android.javascript.AppApplication;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PayRulesTest {
    @Test
    public void badInputFailsWithTheCodesFailuresAndRepeatedClicksAreHeldOff() throws Exception {
        PayHost.login();
        BackendServer server = BackendServer.start();

        // A missing productId gives -101 and an empty one -105, and neither creates a server
        // order.
        assertEquals("Payment failed[-101]", payResult("{\"money\":\"60\",\"orderId\":\"g1\",\"userId\":\"" + PayHost.userId + "\"}"));
        assertEquals("Payment failed[-105]", payResult("{\"productId\":\"\",\"money\":\"60\",\"orderId\":\"g1\",\"userId\":\"" + PayHost.userId + "\"}"));
        // without the userId the game got at login, the order goes to user "null"
        assertTrue(payResult("{\"productId\":\"gem_60\",\"money\":\"60\",\"orderId\":\"g1\"}").endsWith("(unknown user)[-210]:0"));
        assertEquals(0, server.orders.size());

        // A productInfo list holding an empty id is expected to fail with -98, and a request using
        // the key products instead of productInfo with -99.
        Host.step("getChannelExtInfo googleplay {\"productInfo\":[\"\"]}");
        assertEquals("-98", last("onGetChannelExtInfo").getString("code"));
        Host.step("getChannelExtInfo googleplay {\"products\":[\"gem_60\"]}");
        assertEquals("-99", last("onGetChannelExtInfo").getString("code"));

        // two clicks at once: one order, one result
        Thread.sleep(2100);
        String pay = "{\"productId\":\"gem_60\",\"money\":\"60\",\"orderId\":\"g2\",\"userId\":\"" + PayHost.userId + "\"}";
        // Later checks are relative to this count: +1 after the pair, still +1 while the store
        // holds its answer, +2 once the held answer is replayed.
        long results = count("onPayCallback");
        AppActivity.pay(pay);
        AppActivity.pay(pay);
        Host.settle();
        assertEquals(results + 1, count("onPayCallback"));
        assertEquals(1, server.orders.size());

        // a click 2 s later while the store has not answered yet: no second order
        PurchasesUpdatedListener app = BillingClient.listener;
        Runnable[] answer = new Runnable[1];
        BillingClient.listener = (r, l) -> answer[0] = () -> app.onPurchasesUpdated(r, l);
        PayHost.pay("gem_60", "g3");
        // PayHost.pay sleeps 2.1 s, so the time guard has passed for g4; the orders rise to 2 (g2,
        // g3), so g4 is held off by the open purchase alone.
        PayHost.pay("gem_120", "g4");
        assertEquals(2, server.orders.size());
        assertEquals(results + 1, count("onPayCallback"));
        // The app's listener is put back before replaying, so later purchases reach it; running
        // answer[0] delivers the held result and brings the second callback.
        BillingClient.listener = app;
        answer[0].run();
        Host.settle();
        assertEquals(results + 2, count("onPayCallback"));

        // With every account banned, the server refuses the next pay with -210 and the app shows
        // the ban notice.
        for (BackendServer.Account a : server.accounts.values()) a.banned = true;
        assertTrue(payResult(pay).endsWith("(account banned)[-210]:0"));
        Host.find("This account made an invalid payment and cannot pay now. Please contact support.");
    }

    @Test
    public void aPurchaseStartedAfterBillingEndedFailsAndHoldsOffNoLaterOne() throws Exception {
        List<String> results = new ArrayList<>();
        // The listener records each purchase result's response code, or "null" when the result
        // itself is null.
        BillingManager billing = new BillingManager(Robolectric.buildActivity(Activity.class).setup().get(), new BillingManager.BillingUpdatesListener() {
            public void onPurchasesUpdated(BillingResult r, List<Purchase> p, String payload, OrderBean order, String type) {
                results.add(r == null ? "null" : String.valueOf(r.getResponseCode()));
            }
            public void onConsumeFinished(BillingResult r, String token, Purchase p, OrderBean order, String info) {}
            public void onBillingClientSetupFinished() {}
            public boolean onPurchasesOutApp(Purchase p) { return false; }
            public void onNotify(Object msg, Map param) {}
        });
        // Idling the main looper lets any work the constructor queued run before onDestroy.
        shadowOf(Looper.getMainLooper()).idle();
        billing.onDestroy();
        billing.initiatePurchaseFlow("gem_60", BillingClient.ProductType.INAPP, "u1", "n1", new OrderBean());
        billing.initiatePurchaseFlow("gem_60", BillingClient.ProductType.INAPP, "u1", "n2", new OrderBean());
        // each ends with the local failure (no result), the second is not refused as one in progress
        assertEquals("[null, null]", results.toString());
    }

    /**
     * Sleeps 2.1 s to get past the 2 s repeat guard, then returns only the message text of the
     * newest pay callback.
     */
    private static String payResult(String json) throws Exception {
        Thread.sleep(2100);
        Host.step("pay " + json);
        return last("onPayCallback").getString("resultMsg");
    }
}
