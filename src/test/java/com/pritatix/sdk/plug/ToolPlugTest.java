/*
 * Each test calls Script.start, then drives the tool plugs through start(call, data) and its
 * shortcut script calls. Answers are read from the onStartCallBack or obbDownloadCallback lines.
 * The tests also check what reached the backend server, the log client's LOGS or the started
 * intents. started() takes intents off the queue and is shared with ToolPlugActivityTest. writeZip
 * builds an expansion file of an exact size for the OBB verification test.
 */
package com.pritatix.sdk.plug;

import static com.pritatix.sdk.channel.pritatix.Script.answers;
import static com.pritatix.sdk.channel.pritatix.Script.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.google.android.vending.expansion.downloader.Helpers;
import com.pritatix.sdk.channel.pritatix.Script;
import com.pritatix.sdk.flying.FlyingADLogHelper;
import com.pritatix.sdk.util.NetworkCheckUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** start(call, data) and its shortcuts: the Tips dialog, the policy pages, support and the tool plugs the shipped settings list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ToolPlugTest {
    /**
     * Unlike SocialPlugTest's helper, this takes the intent rather than peeking, so repeated calls
     * walk through the started intents in order.
     */
    static Intent started() {
        return shadowOf(Host.top()).getNextStartedActivity();
    }

    @Test
    public void tipsPolicyPagesSupportAndAnUnknownPlug() throws Exception {
        Script.start();
        // With btnCount "2" the dialog also has a Cancel button. Tapping it answers "0", and the
        // later OK answers "1".
        Host.step("start Tips {\"title\":\"Notice\",\"tips\":\"Update ready\",\"btnCount\":\"2\"}");
        Host.find("Notice");
        Host.step("tap Cancel");
        // Host turns `""` into an empty string, so Tips gets no parameters and shows its default
        // title.
        Host.step("start Tips \"\"");
        Host.find("温馨提示");
        Host.step("tap OK");
        assertEquals(List.of("0", "1"), answers("onStartCallBack"));

        Host.step("showPrivacy");
        // The page URL carries lang=en from the current language. `back` closes the page so the
        // next lookup reads the new top activity.
        assertEquals("http://127.0.0.1:18321/protocol/privacy?lang=en", Host.top().getIntent().getStringExtra("url"));
        Host.step("back");
        Host.step("showLicense");
        assertEquals("http://127.0.0.1:18321/protocol/agreement?lang=en", Host.top().getIntent().getStringExtra("url"));
        Host.step("back");

        // The three arguments open the support intent, whose title and app key come from the
        // settings.
        Host.step("helper 1 2 3");
        Intent qiyu = started();
        assertEquals("com.qiyukf.unicorn.OPEN_SERVICE", qiyu.getAction());
        assertEquals("Contact support", qiyu.getStringExtra("title"));
        assertEquals("local-qiyu-app", qiyu.getStringExtra("appKey"));

        // A plug missing from the settings answers status "10" and echoes the param back in data.
        Host.step("start Aihelp {\"a\":1}");
        JSONObject none = last("onStartCallBack");
        assertEquals("10", none.getString("status"));
        assertEquals("{\"a\":1}", none.getJSONObject("data").getString("param"));
    }

    @Test
    public void networkPlugsAnswerFromTheBackend() throws Exception {
        Script.start();
        Host.step("start AliSeaNetwork {\"method\":\"getUid\"}");
        // getUid answers with the same value PhoneUtil.getAliUid computes for the activity.
        assertEquals(PhoneUtil.getAliUid(Host.top()), last("onStartCallBack").getJSONObject("data").getString("uid"));
        // Checking the backend's own host succeeds with status "1" and sends a log holding the
        // game's log text along with configured values.
        Host.step("start AliSeaNetwork {\"method\":\"checkAll\",\"url\":[\"127.0.0.1:18321\"],\"log\":\"lag\"}");
        assertEquals("1", last("onStartCallBack").getString("status"));
        String log = LogProducerClient.LOGS.get(LogProducerClient.LOGS.size() - 1).getContent().toString();
        assertTrue(log, log.contains("lag") && log.contains("valnotor") && log.contains("310001"));
        // An unknown method answers "-1".
        Host.step("start AliSeaNetwork {\"method\":\"ping\"}");
        assertEquals("-1", last("onStartCallBack").getString("status"));

        Host.step("start IPAnalyze \"\"");
        assertEquals("LOCAL", last("onStartCallBack").getJSONObject("data").getString("country"));

        BackendServer server = BackendServer.start();
        // The calls are cleared so the count below covers only the two GraphicMatch steps.
        server.calls.clear();
        Host.step("start GraphicMatch \"\"");
        Host.step("start GraphicMatch \"\"");
        // Index 4 is the first GraphicMatch answer, after getUid, checkAll, ping and IPAnalyze at
        // indexes 0 to 3.
        assertEquals(List.of("gles3", "gles3"), List.of(new JSONObject(answers("onStartCallBack").get(4)).getJSONObject("data").getString("graphic"),
                last("onStartCallBack").getJSONObject("data").getString("graphic")));
        assertEquals("the second answer comes from the stored whitelist", 1, server.calls.size());
    }

    @Test
    public void twoNetworkChecksAtOnceEachGetTheirAnswer() throws Exception {
        Script.start();
        // Synchronized because the two answers may be added from different worker threads.
        List<String> told = Collections.synchronizedList(new ArrayList<>());
        NetworkCheckUtil.getInstance().checkNetWorkStatus(Host.top(), told::add);
        NetworkCheckUtil.getInstance().checkNetWorkStatus(Host.top(), told::add);
        // past the 6 s timeout of the checks
        for (long end = System.currentTimeMillis() + 7000; System.currentTimeMillis() < end; ) Host.settle();
        assertEquals(Collections.nCopies(2, "{\"networkStatus\":\"0\"}"), told);
    }

    @Test
    public void cloudTranslationTranslatesAndPassesServerRefusalsOn() throws Exception {
        Script.start();
        // The backend's French table turns "Cancel" into "Annuler".
        Host.step("start CloudTranslation {\"content\":\"Cancel\",\"targetLanguage\":\"fr\",\"sid\":\"7\"}");
        JSONObject ok = last("onStartCallBack");
        assertEquals("1", ok.getString("status"));
        assertEquals("Annuler", ok.getJSONObject("data").getString("content"));
        // The server refuses the 5001-character content, and its refusal code is passed on as the
        // status.
        Host.step("start CloudTranslation {\"content\":\"" + "a".repeat(5001) + "\",\"targetLanguage\":\"fr\",\"sid\":\"7\"}");
        assertEquals("40002", last("onStartCallBack").getString("status"));
        // Leaving out sid gives an error message in place of a translation.
        Host.step("start CloudTranslation {\"content\":\"Cancel\",\"targetLanguage\":\"fr\"}");
        assertEquals("sid为空！", last("onStartCallBack").getString("message"));
    }

    @Test
    public void flyingAdLogReportsSignedToTheBackend() throws Exception {
        Script.start();
        // The report's account is "310001" followed by the sid "100001".
        Host.step("start FlyingAdLog {\"status\":1,\"adPlatform\":\"1\",\"adType\":\"1\",\"place\":\"shop\",\"sid\":\"100001\"}");
        assertEquals("1", last("onStartCallBack").getString("status"));
        String report = BackendServer.start().reports.get(BackendServer.start().reports.size() - 1);
        assertTrue(report, report.startsWith("/ad/report ") && report.contains("\"place\":\"shop\"") && report.contains("\"account\":\"310001100001\""));
        // Without a sid the plug answers status "2".
        Host.step("start FlyingAdLog {\"status\":1,\"adPlatform\":\"1\",\"adType\":\"1\",\"place\":\"shop\"}");
        assertEquals("2", last("onStartCallBack").getString("status"));
    }

    @Test
    public void flyingAdLogHelperTellsItsCallerTheReportWentThrough() throws Exception {
        Script.start();
        List<Object> told = new ArrayList<>();
        FlyingADLogHelper.getInstance().sdkReport(Host.top(), "{\"status\":1,\"adPlatform\":\"1\",\"adType\":\"1\",\"place\":\"shop\",\"sid\":\"100001\"}", told::add);
        // The report runs off the main thread; settle waits until the listener has been told.
        Host.settle();
        assertEquals(List.of(true), told);
    }

    @Test
    public void obbDownloadAsksOnMobileDataThenVerifiesTheExpansionFile() throws Exception {
        Script.start();
        // The first attempt asks before using mobile data. Cancel answers "8", while Continue
        // answers "1" and then "3" when the download fails.
        Host.step("obbDownload Googleplaydownloader");
        Host.step("tap Cancel");
        Host.step("obbDownload Googleplaydownloader");
        Host.step("tap Continue");
        // the download service stand-in has no store to fetch from and reports failure
        assertEquals(List.of("{\"status\":\"8\"}", "{\"status\":\"1\"}", "{\"status\":\"3\"}"), answers("obbDownloadCallback"));

        // The expansion file name follows main.<version>.<package>.obb, here with version 1.
        String name = "main.1." + Host.top().getPackageName() + ".obb";
        writeZip(new File(Helpers.generateSaveFileName(Host.top(), name)), 1048576);
        Host.lines().clear();
        // The first call verifies the file, answering "4", then progress "100", then "7" with the
        // name. The second call answers "7" again.
        Host.step("obbDownload Googleplaydownloader");
        Host.step("obbDownload Googleplaydownloader");
        List<String> a = answers("obbDownloadCallback");
        assertEquals("{\"status\":\"4\"}", a.get(0));
        // The progress answer comes just before the two final answers, hence size minus 3.
        assertEquals("{\"status\":\"5\",\"progress\":\"100\"}", a.get(a.size() - 3));
        String done = "{\"status\":\"7\",\"obbName\":[\"" + name + "\"]}";
        assertEquals("verified, then taken from the stored result", List.of(done, done), a.subList(a.size() - 2, a.size()));
    }

    @Test
    public void obbDownloadReportsStorageFullAndNeedWifiAsFailures() throws Exception {
        Script.start();
        Host.step("obbDownload Googleplaydownloader");
        Host.step("tap Continue");
        // The plug is fetched after the download has started, so the download service's state
        // changes can be fed to it directly.
        Googleplaydownloader plug = (Googleplaydownloader) PlugManager.getInstance().getToolPlug("Googleplaydownloader", Host.top());
        Host.lines().clear();
        // what the download service reports when storage is full, then when it waits for Wi-Fi
        plug.onDownloadStateChanged(17);
        plug.onDownloadStateChanged(11);
        // settle lets the answers from both state changes reach script before they are read.
        Host.settle();
        assertEquals(List.of("{\"status\":\"3\"}", "{\"status\":\"3\"}"), answers("obbDownloadCallback"));
    }

    /** A zip of exactly SIZE bytes: one stored entry, sized after an empty one. */
    private static void writeZip(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        // Two passes. The first writes an archive with an empty entry to learn its overhead, and
        // the second fills the entry so the file totals SIZE. If the empty archive came to 150
        // bytes, the entry gets 1048426 bytes, and the fixed-width stored headers keep the total
        // at 1048576.
        for (int data : new int[]{0, -1}) {
            // f.length() is read before the second stream truncates the file, so it still holds
            // the empty archive's length.
            byte[] b = new byte[data < 0 ? size - (int) f.length() : 0];
            CRC32 crc = new CRC32();
            crc.update(b);
            ZipEntry e = new ZipEntry("data.bin");
            // A STORED entry needs its size and CRC set before putNextEntry, and it adds no
            // compression that would change the length.
            e.setMethod(ZipEntry.STORED);
            e.setSize(b.length);
            e.setCrc(crc.getValue());
            try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
                z.putNextEntry(e);
                z.write(b);
            }
        }
    }
}
