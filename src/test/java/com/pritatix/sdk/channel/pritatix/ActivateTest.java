/*
 * Checks the activation dialog against the in-process BackendServer. An empty code is refused
 * locally with a toast, and an unknown code is refused by the server. A known code is recorded
 * against the logged-in user's sid and triggers a second login callback with the same userId.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;
import com.valnotor.android.javascript.AppApplication;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ActivateTest {
    @Test
    public void theDialogRefusesAnEmptyCodeTheServerAnUnknownOneAndAKnownCodeLogsIn() throws Exception {
        BackendServer server = BackendServer.start();
        Script.start();
        Host.step("login");
        Host.step("tap OK");
        String sid = Script.last("onLoginCallback").getString("userId");

        Host.step("activate");
        Host.step("tap Activate");
        assertEquals("Please enter the activation code", ShadowToast.getTextOfLatestToast());
        Host.step("type lt_activate_edit NOPE-0000");
        Host.step("tap Activate");
        assertEquals("invalid activation code", ShadowToast.getTextOfLatestToast());
        // Still one callback: the failed attempts did not log in again.
        assertEquals(1, Script.count("onLoginCallback"));

        Host.step("type lt_activate_edit VALNOTOR-BETA-0001");
        Host.step("tap Activate");
        // The server's codes map records which sid redeemed each code.
        assertEquals(sid, server.codes.get("VALNOTOR-BETA-0001"));
        assertEquals(2, Script.count("onLoginCallback"));
        assertEquals(sid, Script.last("onLoginCallback").getString("userId"));
    }
}
