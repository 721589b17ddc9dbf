/*
 * Tests language switching from script and from the SDK. Each switch is checked through the game's
 * saved client_lan key, getCurrentLanguage, a ResUtil text and the last global notification. The
 * backend offers en and fr. A switch with no activity must report failure without crashing a
 * thread, and HttpUtils' short GETs must encode their values the way the server reads them back.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.channel.pritatix.Script;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** switchLanguage from script to the server's second language, the SDK's language calls, and the GETs of HttpUtils they fetch with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class LanguageTest {
    /**
     * This key's English and French texts differ, so a successful switch shows in the text.
     */
    private static final String KEY = "lt_android_activate_game_fail_msg";

    @Test
    public void switchingToTheServersSecondLanguageChangesTheTexts() throws Exception {
        Script.start();
        IChannelService sdk = PritatixSDK.getInstance();
        List<Object> global = new ArrayList<>();
        // The last notification collected is checked after each switch.
        PritatixSDK.setGlobalNotificationListener(global::add);
        assertEquals("en", sdk.getCurrentLanguage());
        assertEquals("en", sdk.getSystemLanguage());
        assertEquals("Activation failed", ResUtil.getLocalString(KEY));
        List<String> types = new ArrayList<>();
        sdk.getLanguageTypes(types::add);
        // getLanguageTypes answers from a worker, and settle waits for it.
        Host.settle();
        assertEquals("[[{\"code\":\"en\",\"name\":\"English\"},{\"code\":\"fr\",\"name\":\"Français\"}]]", types.toString());

        Host.step("switchLanguage fr");
        assertEquals("fr", Cocos2dxHelper.getStringForKey("client_lan", ""));
        assertEquals("fr", sdk.getCurrentLanguage());
        assertEquals("Échec de l'activation", ResUtil.getLocalString(KEY));
        String told = global.get(global.size() - 1).toString();
        assertTrue(told, told.contains("\"cType\":\"LocalizationLanguageCallback\"") && told.contains("\"status\":\"1\"") && told.contains("\"result\":\"fr\""));

        // a language the server lacks: the choice is saved for the game, the SDK keeps its texts and says it failed
        Host.step("switchLanguage de");
        assertEquals("de", Cocos2dxHelper.getStringForKey("client_lan", ""));
        // The SDK keeps fr even though the game's key now says de.
        assertEquals("fr", sdk.getCurrentLanguage());
        assertEquals("Échec de l'activation", ResUtil.getLocalString(KEY));
        told = global.get(global.size() - 1).toString();
        assertTrue(told, told.contains("\"status\":\"0\"") && told.contains("\"result\":\"de\""));
    }

    @Test
    public void aSwitchWhoseActivityIsGoneReportsTheErrorWithoutCrashing() throws Exception {
        Script.start();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // The handler replacement catches exceptions thrown on worker threads, which would
        // otherwise pass unnoticed. The finally block restores the previous handler for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            List<String> told = new ArrayList<>();
            // the activity the switch keeps (weakly) is gone by the time its worker reads it
            LocalLanguageUtil.getInstance().switchLanguage(null, "fr", told::add);
            Host.settle();
            // Exactly one answer must arrive, with status "0".
            assertTrue(told.toString(), told.size() == 1 && told.get(0).contains("\"status\":\"0\""));
            assertEquals(List.of(), crashes);
            // The texts stay English after the failed switch.
            assertEquals("Activation failed", ResUtil.getLocalString(KEY));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void theShortGetsEncodeTheirValuesAsTheTimeoutOverloadDoes() throws Exception {
        // No Script.start is needed, only the backend that records the calls.
        BackendServer server = BackendServer.start();
        // The "&" would split the query if it were not encoded, so each overload must deliver the
        // value intact.
        Map<String, Object> params = Map.of("roleName", "Tom & Jerry");
        HttpUtils.get("http://127.0.0.1:18321/echo", params);
        HttpUtils.asyncGet("http://127.0.0.1:18321/echo", params, null);
        Host.settle();
        List<String> sent = new ArrayList<>();
        // Only /echo calls are kept, since the server records other calls too.
        for (BackendServer.Call c : server.calls) if (c.path().equals("/echo")) sent.add(c.params().get("roleName"));
        assertEquals(List.of("Tom & Jerry", "Tom & Jerry"), sent);
    }
}
