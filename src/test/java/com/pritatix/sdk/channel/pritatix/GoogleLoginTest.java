package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.valnotor.android.javascript.AppApplication;
import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class GoogleLoginTest {
    @Test
    public void googleSignInCreatesABoundAccountAndANewAccountAgreesToThePolicies() throws Exception {
        BackendServer server = BackendServer.start();
        Script.start();
        Host.step("sdk openNoFeelLogin false");
        Host.step("login");
        Host.step("result OK id=g-1 displayName=Ann idToken=g-1");
        Host.step("tap OK");
        JSONObject ann = Script.last("onLoginCallback");
        assertEquals("0", ann.getString("isGuest"));
        assertEquals("1", ann.getString("bind"));
        assertEquals("g-1", server.accounts.values().stream().filter(a -> a.sid.equals(ann.optString("userId"))).findFirst().get().binds.get("1"));
        assertEquals("Welcome, Ann", Script.welcome());

        // another Google account: a new account, which is asked to agree to the policies first
        Host.step("logout");
        Script.login();
        Host.step("result OK id=g-2 displayName=Bo idToken=g-2");
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
        Host.step("tap OK");
        String bo = Script.last("onLoginCallback").getString("userId");
        assertNotEquals(ann.getString("userId"), bo);

        Host.step("switchAccount");
        Host.step("result OK id=g-1 displayName=Ann idToken=g-1");
        assertEquals(ann.getString("userId"), Script.last("onLoginCallback").getString("userId"));
        assertEquals(3, Script.count("onLoginCallback"));

        // a cancelled sign-in falls back to a (new) guest login
        Host.step("logout");
        Script.login();
        Host.step("result CANCELED");
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
        Host.step("tap OK");
        Host.step("tap Later"); // the bind prompt for a guest when no-feel login is off
        assertEquals("1", Script.last("onLoginCallback").getString("isGuest"));
        // its first bind, to a Google account without a name, welcomes it too
        Host.step("sdk showBindAccountPage");
        Host.step("tap Google");
        Host.step("result OK id=g-3 idToken=g-3");
        Host.step("tap OK");
        assertEquals("Welcome, ", Script.welcome());

        // the app reopened: a pay reaches the store from the new activity (unpaid here)
        Host.relaunch();
        Script.login();
        Thread.sleep(2100);
        Host.step("pay {\"productId\":\"gem_60\",\"money\":\"60\",\"currency\":\"USD\",\"orderId\":\"g1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"1\",\"productName\":\"Gems\",\"userId\":\""
                + Script.last("onLoginCallback").getString("userId") + "\"}");
        assertTrue(Script.last("onPayCallback").getString("resultMsg").endsWith("[-114])"));

        Host.step("quit");
        assertEquals("3", Script.last("onQuitCallback").getString("status"));
    }
}
