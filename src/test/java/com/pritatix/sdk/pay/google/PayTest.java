/*
 * Runs a store pay end to end against the backend and the billing stub: product info, an unpaid
 * purchase, a bought one and order status queries. switchAccount serves as a probe: the action of
 * the sign-in activity it starts is recorded before any pay and compared after, showing the pay
 * left the login channel unchanged. PayHost.sell swaps BillingClient.listener so that the next
 * purchase flow returns a bought purchase. The status list collects each getPayOrderStatus answer
 * in call order.
 */
package com.pritatix.sdk.pay.google;

import static com.pritatix.sdk.channel.pritatix.Script.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.pritatix.sdk.util.MD5Util;
import com.valnotor.android.javascript.AppApplication;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PayTest {
    private final List<String> status = new ArrayList<>();

    @Test
    public void payFailsUnpaidAndSucceedsWhenBoughtWithProductInfoAndOrderStatus() throws Exception {
        PayHost.login();
        BackendServer server = BackendServer.start();
        Host.step("switchAccount");
        // peekNextStartedActivity reads the intent switchAccount started without consuming it, and
        // result CANCELED then closes that sign-in.
        String signIn = shadowOf(Host.top()).peekNextStartedActivity().getAction();
        Host.step("result CANCELED");

        // The channel is named "Googleplay" here; the answer lists products in request order, so
        // index 1 is gem_120.
        Host.step("getChannelExtInfo Googleplay {\"productInfo\":[\"gem_60\",\"gem_120\"]}");
        JSONObject info = last("onGetChannelExtInfo");
        assertEquals("0", info.getString("code"));
        assertEquals("gem_120", info.getJSONArray("productInfo").getJSONObject(1).getString("productId"));
        assertEquals(990000, info.getJSONArray("productInfo").getJSONObject(0).getLong("price_amount_micros"));

        // With no sell set up the store flow ends unpaid, with status "2" and a message ending
        // "(1,[-114])"; the server still records the order, and no local order file is left
        // behind.
        PayHost.pay("gem_60", "g1");
        JSONObject failed = last("onPayCallback");
        assertEquals("2", failed.getString("status"));
        assertTrue(failed.getString("resultMsg"), failed.getString("resultMsg").endsWith("(1,[-114])"));
        assertEquals(1, server.orders.size());
        assertEquals(0, PayHost.orderFiles().length);
        // the pay went through the pay proxy (Googleplay), and the current channel stays
        Host.step("switchAccount");
        assertEquals(signIn, shadowOf(Host.top()).peekNextStartedActivity().getAction());
        Host.step("result CANCELED");

        // A purchase in state 0 with token t1, which the next flow will buy.
        PayHost.sell(PayHost.purchase("gem_60", "t1", 0));
        PayHost.pay("gem_60", "g2");
        JSONObject paid = last("onPayCallback");
        assertEquals("1", paid.getString("status"));
        assertEquals("g2", paid.getString("gameOrder"));
        // pritatixNo from the callback keys the server's order, which must be paid, tied to g2 and
        // hold the purchase JSON with t1; owned being empty shows the purchase was consumed.
        BackendServer.Order order = server.orders.get(paid.getString("pritatixNo"));
        assertTrue(order.paid);
        assertEquals("g2", order.gameOrderNo);
        assertTrue(order.purchase.contains("\"t1\""));
        assertTrue(BillingClient.owned.isEmpty());
        assertEquals(0, PayHost.orderFiles().length);

        // Three queries in order: g1 (unpaid), g2 (paid) and nope (unknown). Only the paid one
        // gets status "1" and a sign, the MD5 of its server order number followed by "g2"; the
        // other two get just status "2".
        orderStatus("g1");
        orderStatus("g2");
        orderStatus("nope");
        assertEquals("[{\"status\":\"2\"}, {\"status\":\"1\",\"sign\":\"" + MD5Util.getMD5(order.pritatixNo + "g2")
                + "\"}, {\"status\":\"2\"}]", status.toString());
        // The g1 order must still be unpaid on the server after g2's purchase.
        assertFalse(server.orders.values().stream().anyMatch(o -> "g1".equals(o.gameOrderNo) && o.paid));
    }

    private void orderStatus(String gameOrder) throws Exception {
        // Host.settle runs the query's pending work, so each answer is in status before the next
        // query starts.
        com.pritatix.sdk.PritatixSDK.getInstance().getPayOrderStatus(gameOrder, status::add);
        Host.settle();
    }
}
