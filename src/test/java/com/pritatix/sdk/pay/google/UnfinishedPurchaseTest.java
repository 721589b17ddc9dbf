/*
 * Covers purchases that a pay flow leaves open. The first test buys gem_60 as pending (state 2),
 * which leaves a local order file; the store then reports it bought (state 0), and the next,
 * unrelated pay finishes it. An out-of-app purchase sent through BillingClient.listener is
 * expected to raise an outAppPayNotify notice and is then settled by a pay marked isOutAppPay. The
 * second test writes 51 saved order files and runs startDealOrdersTask on its own thread with a 10
 * s limit.
 */
package com.pritatix.sdk.pay.google;

import static com.pritatix.sdk.channel.pritatix.Script.count;
import static com.pritatix.sdk.channel.pritatix.Script.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.ChannelService;
import com.valnotor.android.javascript.AppApplication;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Purchases the pay flow did not finish: a pending one completed later, and one bought outside the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class UnfinishedPurchaseTest {
    @Test
    public void aLaterPurchaseIsFinishedByTheNextPayAndAnOutOfAppOneByItsPay() throws Exception {
        PayHost.login();
        BackendServer server = BackendServer.start();

        // Purchase state 2 is expected to fail the pay with -112 and leave gem_60.json in the
        // user's order folder.
        PayHost.sell(PayHost.purchase("gem_60", "t1", 2));
        PayHost.pay("gem_60", "g1");
        assertTrue(last("onPayCallback").getString("resultMsg").endsWith("(purchase state:2)[-112]"));
        assertEquals("[gem_60.json]", java.util.Arrays.toString(PayHost.orderFiles()));
        // owned is replaced with the same token now in state 0, as the store lists it once the
        // pending payment completes.
        BillingClient.owned.clear();
        BillingClient.owned.add(PayHost.purchase("gem_60", "t1", 0));

        // No sell is set up for gem_120, so this pay ends unpaid (-114), yet it finishes the saved
        // g1 order: paid on the server with t1, consumed from owned and its file removed.
        PayHost.pay("gem_120", "g2");
        assertTrue(last("onPayCallback").getString("resultMsg").endsWith("[-114])"));
        BackendServer.Order g1 = server.orders.values().stream().filter(o -> "g1".equals(o.gameOrderNo)).findFirst().get();
        assertTrue(g1.paid);
        assertTrue(g1.purchase.contains("\"t1\""));
        assertTrue(BillingClient.owned.isEmpty());
        assertEquals(0, PayHost.orderFiles().length);

        List<Object> notes = new ArrayList<>();
        ((ChannelService) PritatixSDK.getInstance()).setGlobalNotificationListener(notes::add);
        Purchase rew = PayHost.purchase("coin.rew", "t2", 0);
        BillingClient.owned.add(rew);
        // The purchase goes to the app's listener directly, with no pay in progress, as one bought
        // outside the app would arrive.
        BillingClient.listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(rew));
        assertEquals("{\"gpOrderId\":\"GPA.t2\",\"productId\":\"coin.rew\",\"cType\":\"outAppPayNotify\"}", notes.get(1));

        // The pay with isOutAppPay "1" and the same productId is expected to give exactly one
        // callback with gameOrder g3, a paid server order and an empty owned list.
        long results = count("onPayCallback");
        Thread.sleep(2100);
        Host.step("pay {\"productId\":\"coin.rew\",\"money\":\"60\",\"orderId\":\"g3\",\"userId\":\"" + PayHost.userId + "\",\"isOutAppPay\":\"1\"}");
        assertEquals(results + 1, count("onPayCallback"));
        assertEquals("g3", last("onPayCallback").getString("gameOrder"));
        assertTrue(server.orders.get(last("onPayCallback").getString("pritatixNo")).paid);
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void moreThanFiftySavedOrdersDoNotHoldUpTheLostOrderStart() throws Exception {
        // The folder follows the same path pattern PayHost.orderFiles reads, for user u51; the
        // loop writes gem_0.json to gem_50.json, 51 files.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ltSeaOrder/valnotor/310001/u51");
        dir.mkdirs();
        for (int i = 0; i < 51; i++) {
            Files.write(new File(dir, "gem_" + i + ".json").toPath(), ("{\"productId\":\"gem_" + i + "\",\"pritatixNo\":\"n" + i + "\"}").getBytes());
        }
        // the pay's start of lost-order processing, on a thread of its own so that a hang shows as one
        Thread start = new Thread(() -> OrderManager.getInstance().startDealOrdersTask(null, dir.getPath()));
        start.start();
        start.join(10000);
        assertFalse(start.isAlive());
    }
}
