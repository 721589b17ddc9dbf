package com.pritatix.sdk.channel.base;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pritatix.sdk.channel.pritatix.Script;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** eventReport from script, routed by plug name to the monitor plugs' SDKs (Adjust, AppsFlyer, Firebase) and to Shushu's server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class EventReportTest {
    private int adjust0, af0, fb0, shushu0;

    @Test
    public void eventsReachThePlugsTheNameRoutesThemTo() throws Exception {
        Script.start();

        // blank name: every monitor plug
        expect("eventReport \"\" level_up {\"type\":\"2\",\"level\":\"7\"}", "[level_up]", "[level_up]", "[level_up]", "[]");
        AdjustEvent event = Adjust.events.get(Adjust.events.size() - 1);
        assertEquals("7", event.callbackParameters.get("level"));
        assertEquals("7", AppsFlyerLib.getInstance().events.get(af0 - 1).getValue().get("level"));
        assertEquals("7", FirebaseAnalytics.events.get(fb0 - 1).getValue().getString("level"));

        // AF = "adjust,firebase"; a purchase (type 5) carries the price in cents as revenue
        expect("eventReport AF adj_buy,ga_buy {\"type\":\"5\",\"price\":\"699\",\"currency\":\"USD\"}", "[adj_buy]", "[]", "[ga_buy]", "[]");
        event = Adjust.events.get(Adjust.events.size() - 1);
        assertEquals(6.99, event.revenue, 1e-9);
        assertEquals("USD", event.currency);
        assertEquals(6.99, FirebaseAnalytics.events.get(fb0 - 1).getValue().getDouble("value"), 1e-9);
        // FF = "appsflyer,firebase"; FFS adds Shushu as the third part
        expect("eventReport FF af_e,ga_e {}", "[]", "[af_e]", "[ga_e]", "[]");
        expect("eventReport FFS af_s,ga_s,ss_s {\"type\":\"3\"}", "[]", "[af_s]", "[ga_s]", "[ss_s]");
        // a two-part FFS key reports the first two, then stops
        expect("eventReport FFS af_t,ga_t {}", "[]", "[af_t]", "[ga_t]", "[]");
        // a key without the comma is dropped
        expect("eventReport AF lonely {}", "[]", "[]", "[]", "[]");
        expect("eventReport Shushu chapter_done {\"chapter\":\"2\"}", "[]", "[]", "[]", "[chapter_done]");
        // a plug's own name: that plug only
        expect("eventReport LtAdjust adj_only {}", "[adj_only]", "[]", "[]", "[]");
        expect("eventReport AppsflyerLog af_only {}", "[]", "[af_only]", "[]", "[]");
        expect("eventReport NoSuchPlug x {}", "[]", "[]", "[]", "[]");

        // the role reports go to the channel, not to these plugs
        expect("loginReport {\"roleId\":\"1\"}", "[]", "[]", "[]", "[]");
        expect("levelUpReport {\"roleId\":\"1\"}", "[]", "[]", "[]", "[]");
        expect("createRoleReport {\"roleId\":\"1\"}", "[]", "[]", "[]", "[]");
        assertEquals("[]", Host.lines().toString());
    }

    /** Runs the step and checks what each SDK and the Shushu game report received. */
    private void expect(String step, String adjust, String appsflyer, String firebase, String shushu) throws Exception {
        adjust0 = Adjust.events.size();
        af0 = AppsFlyerLib.getInstance().events.size();
        fb0 = FirebaseAnalytics.events.size();
        shushu0 = shushu().size();
        Host.step(step);
        List<String> a = new ArrayList<>(), f = new ArrayList<>(), g = new ArrayList<>();
        for (AdjustEvent e : Adjust.events.subList(adjust0, Adjust.events.size())) a.add(e.eventToken);
        for (Map.Entry<String, ?> e : AppsFlyerLib.getInstance().events.subList(af0, AppsFlyerLib.getInstance().events.size())) f.add(e.getKey());
        for (Map.Entry<String, ?> e : FirebaseAnalytics.events.subList(fb0, FirebaseAnalytics.events.size())) g.add(e.getKey());
        af0 = AppsFlyerLib.getInstance().events.size();
        fb0 = FirebaseAnalytics.events.size();
        assertEquals(step, adjust + appsflyer + firebase + shushu, a.toString() + f + g + shushu().subList(shushu0, shushu().size()));
    }

    /** Event names of the game's Shushu reports the server accepted. */
    private static List<String> shushu() {
        List<String> names = new ArrayList<>();
        for (String r : new ArrayList<>(BackendServer.start().reports)) {
            if (r.startsWith("/shushu/sync_data ")) names.add(r.replaceAll(".*\"#event_name\":\"([^\"]*)\".*", "$1"));
        }
        return names;
    }
}
