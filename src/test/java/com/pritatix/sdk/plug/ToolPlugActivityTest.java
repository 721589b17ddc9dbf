/*
 * Drives Community's external pages and OfficialSeaAd's rewarded video through script start calls
 * in one test. Answers are read from onStartCallBack lines with Script.answers and Script.last.
 * Started intents are taken one by one with ToolPlugTest.started. The installed Facebook package
 * and the IronSource.videoAvailable switch persist between steps and decide which path each later
 * step takes.
 */
package com.pritatix.sdk.plug;

import static com.pritatix.sdk.channel.pritatix.Script.answers;
import static com.pritatix.sdk.channel.pritatix.Script.last;
import static com.pritatix.sdk.plug.ToolPlugTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ironsource.mediationsdk.IronSource;
import com.pritatix.sdk.channel.pritatix.Script;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Plugs that act through the activity they were first set up with (Community's pages, OfficialSeaAd's video listener): one launch per JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ToolPlugActivityTest {
    @Test
    public void communityPagesAndRewardedVideoAds() throws Exception {
        Script.start();
        // Community's Facebook and Discord addresses are hidden (AesUtil.decrypt("")): only the parts the game passes show
        Host.step("start Community {\"method\":\"discord\",\"discordServer\":\"guild\"}");
        // started() removes the intent from the queue, so the next check sees the next intent.
        Intent discord = started();
        assertEquals(Intent.ACTION_VIEW, discord.getAction());
        // The data string carries the discordServer value the game passed, as a path.
        assertEquals("/guild", discord.getDataString());
        Host.step("start Community {\"method\":\"facebook\"}");
        // Status "4" here comes before the Facebook app is installed.
        assertEquals("4", last("onStartCallBack").getString("status"));
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 4000000;
        shadowOf(Host.top().getPackageManager()).installPackage(fb);
        Host.step("start Community {\"method\":\"facebook\",\"fansPageId\":\"valnotor\"}");
        assertEquals("fb://facewebmodal/f?href=valnotor", started().getDataString());
        Host.step("start Community {\"method\":\"forum\"}");
        // An unknown method answers status "3".
        assertEquals("3", last("onStartCallBack").getString("status"));

        IronSource.videoAvailable = false;
        Host.step("start OfficialSeaAd {\"adPlatform\":\"1\",\"adType\":\"1\",\"business\":\"1\"}");
        // With no video available, the play answers at once with code "0" in data.
        assertEquals("0", last("onStartCallBack").getJSONObject("data").getString("code"));
        IronSource.videoAvailable = true;
        // The lines are cleared so that answers() returns only this play's callbacks, in order.
        Host.lines().clear();
        Host.step("start OfficialSeaAd {\"adPlatform\":\"1\",\"adType\":\"1\",\"business\":\"2\",\"place\":\"shop\",\"sid\":\"100001\"}");
        List<String> codes = new ArrayList<>();
        for (String a : answers("onStartCallBack")) codes.add(new JSONObject(a).getJSONObject("data").getString("code"));
        assertEquals("opened, started, ended, rewarded, closed", List.of("3", "8", "7", "2", "5"), codes);
        // The rewarded play is also reported to the backend, with status 10 and the place it was
        // shown in.
        String reports = String.join("\n", BackendServer.start().reports);
        assertTrue(reports, reports.contains("\"status\":10") && reports.contains("\"place\":\"shop\""));

        // showAd starts the plug without a param, which OfficialSeaAd refuses
        Host.step("showAd OfficialSeaAd");
        // The refusal reaches script through onAdCallback with status "2".
        assertEquals("2", last("onAdCallback").getString("status"));
    }
}
