/*
 * Runs one session in order against the shared BackendServer. After a guest login, connect for
 * Twitter first binds and then signs in, and disconnect follows. The switch-account page then
 * creates a new account for an unknown Google user, so bindAccount with that same Google user
 * shows the already-bound message.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.PritatixSDK;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** `connect`/`disconnect`, `showSwitchAccountPage` and `bindAccount`: Twitter bound then signed in, a new Google account, a Google account bound already. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ConnectTest {
    @Test
    public void connectBindsThenSwitchesAndASwitchToAnUnknownGoogleUserCreatesItsAccount() throws Exception {
        Script.start();
        Host.step("login");
        Host.step("tap OK");
        BackendServer server = BackendServer.start();
        BackendServer.Account guest = server.accounts.get(PritatixUserManagerLite.getInstance().getLoginUser().getUsername());
        // Collects each integer passed to the connect and disconnect callbacks, in arrival order.
        List<Integer> connected = new ArrayList<>();

        // not bound yet: connect binds Twitter to the guest
        PritatixSDK.getInstance().connect("twitter", connected::add);
        // The result step answers the pending sign-in with these values, and OK confirms the bind.
        Host.step("result OK userId=77 userName=tw token=77 secret=s");
        Host.step("tap OK");
        assertEquals("{4=77}", guest.binds.toString());
        // bound: connect signs in with Twitter, to the same account
        PritatixSDK.getInstance().connect("twitter", connected::add);
        Host.step("result OK userId=77 userName=tw token=77 secret=s");
        assertTrue(lastLogin().contains("\"userId\":\"" + guest.sid + "\""));
        PritatixSDK.getInstance().disconnect("twitter", connected::add);
        // One value per call, in call order: bind, sign-in, disconnect.
        assertEquals("[2, 1, 0]", connected.toString());

        Host.step("sdk showSwitchAccountPage");
        Host.step("tap Google");
        Host.step("result OK id=g1 displayName=Gina idToken=g1");
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
        Host.step("tap OK");
        String sid = PritatixUserManagerLite.getInstance().getLoginUser().getSid();
        // A different sid shows that the unknown Google user got its own account instead of the
        // guest's.
        assertNotEquals(guest.sid, sid);
        assertTrue(lastLogin().contains("\"userId\":\"" + sid + "\""));

        // the Google user has its own account now: binding it elsewhere is refused
        Host.step("sdk bindAccount");
        Host.step("result OK id=g1 displayName=Gina idToken=g1");
        Host.find("This account is already bound to another game account. Unbind it in Account center-Unbind account first.");
    }

    private static String lastLogin() {
        List<String> l = Host.lines();
        // Unescapes \" so the JSON in the last host line can be searched with plain quotes.
        return l.get(l.size() - 1).replace("\\\"", "\"");
    }
}
