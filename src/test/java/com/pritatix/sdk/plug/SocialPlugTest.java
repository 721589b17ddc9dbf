/*
 * Drives every social plug through Host.step script calls in one method. Each step is checked by
 * the intent it starts and by the newest line evaluated into script. Outcomes are fed back with
 * `result` steps, which answer the last activity started for a result. The installed LINE package
 * and the Games sign-in carry over to later steps, so the steps must stay in this order. The
 * helpers at the end peek at the pending intent, read the newest script line and build the
 * expected callback line.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.pritatix.Script;
import com.valnotor.android.javascript.AppApplication;

import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** share, request, invite and the Play Games calls, from script through the social plugs (one launch: the plugs keep the first activity). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class SocialPlugTest {
    /**
     * Every share answers through this script function; js wraps a JSON payload into a call of it.
     */
    private static final String SHARE = "PritatixSdk.onShareCallback";

    @Test
    public void shareRequestInviteAndGamesReachTheSocialPlugs() throws Exception {
        // The server URL is read only after Script.start, and the netPhoto shares below build
        // their photo URLs from it.
        Script.start();
        String server = backend.BackendServer.start().configUrl;

        // FacebookSocial: each share opens the dialog; its result comes back through the activity result
        Host.step("share FacebookSocial {\"type\":\"link\",\"linkUrl\":\"http://127.0.0.1/x\"}");
        // started() only peeks, so the intent stays queued. The following `result` step takes it
        // from the for-result queue and drops the matching plain entry as well.
        assertEquals("com.facebook.SHARE", started().getAction());
        Host.step("result OK");
        // Status "1" means success. The payload is compared as a quoted JSON string argument,
        // which is the form js builds.
        assertEquals(js(SHARE, "{\"status\":\"1\",\"message\":\"share success\"}"), last());
        Host.step("share FacebookSocial {\"type\":\"video\",\"videoUri\":\"/sdcard/v.mp4\"}");
        Host.step("result CANCELED");
        // A cancelled dialog answers status "2", not "-1".
        assertEquals(js(SHARE, "{\"status\":\"2\",\"message\":\"cancel share\"}"), last());
        Host.step("share FacebookSocial {\"type\":\"photo\",\"photoUri\":\"http://127.0.0.1/p.png\"}");
        Host.step("result OK error=denied");
        // An error extra on an OK result still gives status "2", with the error text after "Share
        // Fail: ", so an OK result code alone does not mean success.
        assertEquals(js(SHARE, "{\"status\":\"2\",\"message\":\"Share Fail: denied\"}"), last());
        // netPhoto: downloaded from the server into the share provider's folder, then shared
        Host.step("share FacebookSocial {\"type\":\"netPhoto\",\"photoUri\":\"" + server + "/language/fr/fr_text.json\"}");
        Host.step("result OK");
        assertEquals(js(SHARE, "{\"status\":\"1\",\"message\":\"share success\"}"), last());
        Host.step("share FacebookSocial {\"type\":\"netPhoto\",\"photoUri\":\"" + server + "/none.png\"}");
        // There is no result step: a download that fails answers "-1" at once, before any dialog
        // is opened.
        assertEquals(js(SHARE, "{\"status\":\"-1\",\"message\":\"share fail \"}"), last());
        Host.step("share FacebookSocial {\"type\":\"gif\"}");
        // An unknown type gets "-1" straight away, and nothing is started.
        assertEquals(js(SHARE, "{\"status\":\"-1\",\"message\":\"Facebook sharing is not available\"}"), last());

        Host.step("request FacebookSocial Come and play");
        // Everything after the plug name becomes the request's message extra.
        assertEquals("Come and play", started().getStringExtra("message"));
        Host.step("result OK");
        assertEquals(js("PritatixSdk.onRequestCallback", "{\"status\":\"1\",\"message\":\"success\"}"), last());
        List<String> invited = new ArrayList<>();
        // invite is called on the SDK directly with a collecting listener, so its answer arrives
        // as a raw JSON string in the list and not as a script line.
        PritatixSDK.getInstance().invite("FacebookSocial", "{\"appLinkUrl\":\"http://a\",\"previewImageUrl\":\"http://b\"}", invited::add);
        Host.step("result CANCELED");
        // A cancelled invite answers "-1", where a cancelled share answers "2".
        assertEquals("[{\"status\":\"-1\",\"message\":\"Cancel Invite\"}]", invited.toString());

        // SystemSocial: a send intent; a local photo goes out as a content URI
        Host.step("share SystemSocial {\"type\":\"link\",\"linkUrl\":\"http://127.0.0.1/x\"}");
        // The send intent has no result to wait for, so success is reported as soon as it is
        // started and no `result` step is needed.
        assertEquals("http://127.0.0.1/x", started().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(js(SHARE, "{\"status\":\"1\",\"message\":\"success\"}"), last());
        // The file only has to exist; one byte is enough because only its existence and the URI
        // scheme are checked.
        File photo = new File(Host.top().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(1); }
        Host.step("share SystemSocial {\"type\":\"photo\",\"photoUri\":\"" + photo + "\"}");
        // A local file path goes out as a content: URI, not as a file path.
        assertEquals("content", ((Uri) started().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals(js(SHARE, "{\"status\":\"1\",\"message\":\"success\"}"), last());
        Host.step("share SystemSocial {\"type\":\"photo\",\"photoUri\":\"/no/such.png\"}");
        assertEquals(js(SHARE, "{\"status\":\"-1\",\"message\":\"photo is not exists\"}"), last());

        // LineinsSocial needs LINE or Instagram installed
        Host.step("share LineinsSocial {\"type\":\"link\",\"linkUrl\":\"http://a\"}");
        // With neither app installed the plug refuses with "-1". Installing only LINE is enough
        // for the next share to succeed.
        assertEquals(js(SHARE, "{\"status\":\"-1\",\"message\":\"Line or ins is not installed\"}"), last());
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(Host.top().getPackageManager()).installPackage(line);
        Host.step("share LineinsSocial {\"type\":\"link\",\"linkUrl\":\"http://a\"}");
        assertEquals(js(SHARE, "{\"status\":\"1\",\"message\":\"success\"}"), last());

        // GoogleplaySocial: the first call signs in; the action runs once signed in
        Host.step("showLeaderboards GoogleplaySocial");
        // The first Games call starts the sign-in intent instead of the leaderboard one. The
        // leaderboard intent follows only once `result OK` supplies an id and a display name.
        assertEquals("com.google.android.gms.auth.SIGN_IN", started().getAction());
        Host.step("result OK id=g1 displayName=Player");
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", started().getAction());
        // These three run directly because sign-in has already happened. A step count of 0 unlocks
        // the achievement, while 3 increments it by 3, as the expected log lines show.
        Host.step("submitScore GoogleplaySocial board1 1200");
        Host.step("unlockAchievement GoogleplaySocial ach1 0");
        Host.step("unlockAchievement GoogleplaySocial ach2 3");
        // The assertion message lists the logs, so a failure shows what was actually logged.
        assertTrue(ShadowLog.getLogsForTag("Games").toString(), ShadowLog.getLogsForTag("Games").size() == 3
                && ShadowLog.getLogsForTag("Games").get(0).msg.equals("submitScore board1 1200")
                && ShadowLog.getLogsForTag("Games").get(1).msg.equals("unlock ach1")
                && ShadowLog.getLogsForTag("Games").get(2).msg.equals("increment ach2 3"));
        Host.step("showAchievements GoogleplaySocial");
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", started().getAction());
        Host.step("share GoogleplaySocial {\"linkUrl\":\"http://a\",\"description\":\"d\"}");
        Host.step("result CANCELED");
        // A cancelled Games share answers "2" with "Share Fail" and no cause after it.
        assertEquals(js(SHARE, "{\"status\":\"2\",\"message\":\"Share Fail\"}"), last());
    }

    /**
     * This peeks rather than takes, so the intent is still there for a `result` step.
     */
    private static Intent started() {
        return shadowOf(Host.top()).peekNextStartedActivity();
    }

    /**
     * Returns null when nothing has reached script yet, so an assertion fails on null instead of
     * on an index error.
     */
    private static String last() {
        List<String> l = Host.lines();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /**
     * For example, js(SHARE, "{\"status\":\"1\"}") gives
     * PritatixSdk.onShareCallback("{\"status\":\"1\"}"); because JSONObject.quote escapes the
     * inner quotes.
     */
    private static String js(String function, String json) {
        return function + "(" + JSONObject.quote(json) + ");";
    }
}
