/*
 * Walks one guest through a first login, a relogin after logout and an auto login after a
 * relaunch, all against one backend whose accounts map and calls list the assertions read. The
 * guest's sid from the first callback is the value each later login must return. The final quit is
 * expected to report status "1".
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.valnotor.android.javascript.AppActivity;
import com.valnotor.android.javascript.AppApplication;
import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class LoginTest {
    @Test
    public void guestLoginWithBirthYearThenStoredGuestAndAutoLogin() throws Exception {
        BackendServer server = BackendServer.start();
        // the game calls login before init ends (the first-run policies not yet agreed): it goes on once init ends
        Host.launch();
        Host.step("tap #iv_agreement_btn");
        // The login call lands between the checkbox tap and the OK that ends init, so the
        // birth-year dialog can only appear after that OK.
        AppActivity.login();
        Host.step("tap OK");
        Host.find("Select your birth year");
        Host.step("tap OK");
        JSONObject login = Script.last("onLoginCallback");
        assertEquals("1", login.getString("status"));
        assertEquals("1", login.getString("isGuest"));
        String sid = login.getString("userId");
        BackendServer.Account guest = server.accounts.values().iterator().next();
        assertEquals(sid, guest.sid);
        // Picking a birth year is expected to store it on the server account.
        assertNotNull(guest.birth);
        assertEquals("Welcome, Guest", Script.welcome());

        Host.step("logout");
        assertEquals("1", Script.last("onLogoutCallback").getString("status"));
        Script.login();
        assertEquals(sid, Script.last("onLoginCallback").getString("userId"));
        // Relogin after logout reuses the stored guest: the same sid comes back and the server
        // still has one account.
        assertEquals(1, server.accounts.size());

        Host.relaunch();
        Script.login();
        // Three callbacks by now: the first login, the relogin and the one after relaunch; the
        // call to sdkCheckLogin.do shows the last one went through the stored-session check.
        assertEquals(3, Script.count("onLoginCallback"));
        assertEquals(sid, Script.last("onLoginCallback").getString("userId"));
        assertTrue(server.calls.stream().anyMatch(c -> c.path().equals("/login/sdkCheckLogin.do")));

        Host.step("quit");
        assertEquals("1", Script.last("onQuitCallback").getString("status"));
    }
}
