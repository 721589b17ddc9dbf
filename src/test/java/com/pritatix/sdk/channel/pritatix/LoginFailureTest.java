/*
 * Checks that each kind of refused login reaches script as a failed onLoginCallback, in one test
 * whose steps all act on a single backend account. The first guest login creates that account, and
 * later steps change its banned, token and userpwd fields in place and restore them, so each step
 * expects the previous change to be undone. The static PhoneUtil.mArea is set to "0" and back to
 * "1" around the region step. The backend's HttpServer is stopped last, so no step can follow that
 * one.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;

import backend.BackendServer;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.PhoneUtil;
import com.sun.net.httpserver.HttpServer;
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
public class LoginFailureTest {
    @Test
    public void bannedWrongPasswordRegionAndServerDownReachScriptAsFailures() throws Exception {
        Script.start();
        Host.step("login");
        Host.step("tap OK");
        // The guest login above has already reached the backend, so start is expected to hand back
        // the running server with that account in it; iterator().next() takes its first account.
        BackendServer.Account guest = BackendServer.start().accounts.values().iterator().next();

        // the stored user's auto login is refused: the ban notice, then the failure
        guest.banned = true;
        Script.login();
        Host.find("This account made an invalid payment and cannot log in. Please contact support.");
        assertEquals("Login,This account is banned(account banned)", Script.last("onLoginCallback").getString("memo"));
        Host.step("tap OK");
        guest.banned = false;

        // the stored session has expired: a guest login is offered, with no failure reported besides
        guest.token = "expired";
        // The count is taken before the expired-token login so the assertion can show that no
        // callback was sent while the offer dialog is showing.
        int logins = Script.count("onLoginCallback");
        Script.login();
        Host.find("Automatic login failed. Log in as a new guest?");
        assertEquals(logins, Script.count("onLoginCallback"));
        Host.step("tap OK");
        // Tapping OK accepts the offer and logs in as a new guest, which reports status "1".
        assertEquals("1", Script.last("onLoginCallback").getString("status"));

        // the stored guest's password no longer matches
        Host.step("logout");
        // The real password is kept so that it can be restored before the region step, leaving
        // that step refused for the region alone.
        String pwd = guest.userpwd;
        guest.userpwd = "changed";
        Script.login();
        JSONObject failed = Script.last("onLoginCallback");
        assertEquals("2", failed.getString("status"));
        assertEquals("wrong username or password", failed.getString("memo"));

        // mainland area (as the area probe would set it): the region notice, reported to the plugs as a guest, then the failure
        List<String> plugLogins = new ArrayList<>();
        // The listener records the login data the plugs receive; the region step expects them to
        // get a guest login even though script gets status "2".
        PlugManager.getInstance().registerLoginListener(new IOnLoginListener() {
            public void onLogin(String data) { plugLogins.add(data); }
            public void onLogout(String data) { }
        });
        guest.userpwd = pwd;
        PhoneUtil.mArea = "0";
        Script.login();
        Host.find("This game is not available in your region.");
        assertEquals("1", new JSONObject(plugLogins.get(0)).getString("isGuest"));
        assertEquals("2", Script.last("onLoginCallback").getString("status"));
        // The area goes back to "1" so that the server-down step is not refused by region first.
        PhoneUtil.mArea = "1";

        ((HttpServer) System.getProperties().get("backend.server")).stop(0);
        Script.login();
        assertEquals("-3", Script.last("onLoginCallback").getString("status"));
    }
}
