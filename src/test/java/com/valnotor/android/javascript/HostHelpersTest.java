/*
 * Checks, in one test, the host's own script calls and what the activity forwards. Ads are
 * switched through IronSource.videoAvailable, and TP2 messages go through TP2Sdk.receiver.
 * Clipboard and device helpers return their values directly. Lifecycle events and activity results
 * reach a registered plug listener. The global listener is set before Script.start so it hears the
 * notifications sent during startup.
 */
package com.valnotor.android.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ironsource.mediationsdk.IronSource;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.pritatix.Script;
import com.pritatix.sdk.plug.PlugManager;
import com.tencent.tersafe2.TP2Sdk;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The host's own script calls: rewarded ads, TP2, clipboard and device helpers, properties, lifecycle forwarding, the global listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class HostHelpersTest {
    @Test
    public void hostHelpersAdsTp2LifecycleAndGlobalListener() throws Exception {
        // a listener set before the SDK starts hears the messaging token and the ad availability
        List<Object> global = new ArrayList<>();
        PritatixSDK.setGlobalNotificationListener(global::add);
        IronSource.videoAvailable = false;
        Script.start();
        // contains is used because the order of the startup notifications is not checked.
        assertTrue(global.toString(), global.contains("{\"cType\":\"AdIronsourceVideoNotify\",\"available\":false}")
                && global.contains("{\"firebaseToken\":\"" + FirebaseMessaging.token + "\",\"cType\":\"OverseasFirebaseTokenCallback\"}"));
        // This is the live list of lines evaluated into script, so clearing it leaves only the
        // lines from later steps.
        List<String> lines = Host.lines();

        // rewarded ads: nothing without a video; with one, script gets the extra data back
        Host.step("initAdvertSdk ironsource {} media1");
        // Without a video the user id is still set, but nothing reaches script.
        Host.step("playAd user7 {\"place\":\"Home\",\"n\":1} x");
        assertEquals("user7", IronSource.dynamicUserId);
        assertEquals("[]", lines.toString());
        IronSource.videoAvailable = true;
        Host.step("playAd user7 {\"place\":\"Home\",\"n\":2} x");
        // With a video, the extra JSON comes back quoted inside AdvertSdk.advertPlayEnd.
        assertEquals("[AdvertSdk.advertPlayEnd(\"{\\\"place\\\":\\\"Home\\\",\\\"n\\\":2}\");]", lines.toString());
        lines.clear();

        // TP2: the login goes to TP2; its info of type 1 reaches script
        Host.step("userLogin 3 4 hero lv=9");
        // From "3 4 hero lv=9", the second value becomes the zone and the third the user name.
        assertEquals("hero", TP2Sdk.userName);
        assertEquals(4, TP2Sdk.zoneId);
        // Type 2 is dropped, and so is type 1 with "-1". Only the third message reaches script,
        // with its quotes escaped.
        TP2Sdk.receiver.onReceive(2, "other");
        TP2Sdk.receiver.onReceive(1, "-1");
        TP2Sdk.receiver.onReceive(1, "scan \"ok\"");
        Host.settle();
        assertEquals("[MtpSdk.onReceive(\"scan \\\"ok\\\"\");]", lines.toString());

        // helpers that return to script
        Host.step("copyToClipBoard code 42");
        assertEquals("code 42", AppActivity.getCopyString());
        ((ClipboardManager) Host.top().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("image", Uri.parse("content://media/external/images/media/1")));
        // A clip holding a URI instead of text gives an empty string.
        assertEquals("", AppActivity.getCopyString());
        assertEquals("en_US", AppActivity.getLanguage());
        assertTrue(AppActivity.checkAppInstalled("com.valnotor.android.javascript"));
        assertFalse(AppActivity.checkAppInstalled("com.example.absent"));
        assertEquals("2", AppActivity.getExeVersion());
        assertEquals("valnotor", AppActivity.getProperties("game"));
        // An unknown key falls back to "310001".
        assertEquals("310001", AppActivity.getProperties("noSuchKey"));
        String device = AppActivity.getProperties("androidId");
        assertTrue(device, device.contains("\"osVer\":\"15\"") && device.contains("\"terminInfo\":\"robolectric\""));
        // The androidId property and getDeviceInfo("system") give the same device JSON.
        assertEquals(device, PritatixSDK.getInstance().getDeviceInfo("system"));

        // lifecycle and activity results go on to the plugs' listeners (and to TP2 and ironSource)
        List<String> seen = new ArrayList<>();
        // The listener is registered after the launch, so the initial start and resume are not
        // recorded.
        PlugManager.getInstance().registerActivityActionListener(new PlugManager.IActivityActionListener() {
            public void onStart() { seen.add("start"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            public void onDestroy() { seen.add("destroy"); }
            public boolean onNewIntent(Intent intent) { seen.add("intent " + intent.getAction()); return false; }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.add("result " + requestCode + " " + data.getStringExtra("k")); }
        });
        Host.controller.pause();
        // Pausing the activity also pauses TP2 and ironSource, and resuming it undoes both.
        assertTrue(TP2Sdk.paused && IronSource.paused);
        Host.controller.stop().start().resume();
        assertFalse(TP2Sdk.paused || IronSource.paused);
        Host.controller.newIntent(new Intent("open.from.push"));
        // The request code 77 comes back to the listener with the extra from the `result` step.
        Host.top().startActivityForResult(new Intent("pick"), 77);
        Host.step("result OK k=v");
        assertEquals("[pause, stop, start, resume, intent open.from.push, result 77 v]", seen.toString());
    }
}
