/*
 * Registers an email account directly through PritatixSdkUserLite, waits for the server to hold
 * it, then drives the email login dialog. A wrong password yields status 2, and the right one asks
 * to activate the game before logging in. The saved account fills the fields and can be deleted,
 * and a guest login over it asks to switch first. lastLogin requires the final host line to be an
 * onLoginCallback before unescaping it.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.CookieUtil;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** `sdk pritatixLogin`: the email login dialog (failure, game activation), its saved accounts (pick, delete) and its guest entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class EmailLoginTest {
    @Test
    public void emailLoginActivatesTheGameKeepsTheAccountForPickingAndDeletingAndOffersGuestPlay() throws Exception {
        Script.start();
        BackendServer server = BackendServer.start();
        UserBean u = new UserBean();
        u.setUsername("bo@mail.com");
        u.setUserpwd("secret1");
        // The cookie is built from the username and password joined by a pipe.
        u.setCookie(CookieUtil.encryptMsg("bo@mail.com|secret1", ""));
        PritatixSdkUserLite.emailRegister(u, null);
        // Registration finishes asynchronously, so this polls up to 100 times at 50 ms, about five
        // seconds, until the server holds the account.
        for (int i = 0; i < 100 && !server.accounts.containsKey("bo@mail.com"); i++) Thread.sleep(50);

        Host.step("sdk pritatixLogin");
        Host.step("tap #login");
        Host.step("type username bo@mail.com");
        Host.step("type password wrong1");
        Host.step("tap #login_submit_text");
        // Status 2 in the callback marks the failed login.
        assertTrue(lastLogin().contains("\"status\":\"2\""));
        Host.step("type password secret1");
        Host.step("tap #login_submit_text");
        Host.find("This account has not activated the game yet. Activate it now?");
        Host.step("tap OK");
        Host.step("tap OK");
        String sid = server.accounts.get("bo@mail.com").sid;
        assertTrue(lastLogin().contains("\"userId\":\"" + sid + "\""));

        Host.step("sdk pritatixLogin");
        Host.step("tap #login");
        // #push opens the saved-account list; tapping the address fills both fields.
        Host.step("tap #push");
        Host.step("tap bo@mail.com");
        assertEquals("bo@mail.com", ((EditText) Host.byId("username")).getText().toString());
        assertEquals("secret1", ((EditText) Host.byId("password")).getText().toString());
        Host.step("tap #push");
        // The delete icon goes through the adapter's confirmation, hence the OK; afterwards the
        // saved history is empty.
        Host.step("tap #user_delete");
        Host.step("tap OK");
        List<String> saved = PritatixUserManagerLite.getInstance().getUserHistoryList(Host.top());
        assertEquals("[]", saved.toString());

        // a guest replacing the logged-in email account asks first
        Host.step("sdk pritatixLogin");
        Host.step("tap Play as guest");
        Host.find("Switch to the other account?");
        Host.step("tap OK");
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
        Host.step("tap OK");
        assertTrue(lastLogin().contains("\"isGuest\":\"1\""));
    }

    private static String lastLogin() {
        List<String> l = Host.lines();
        String last = l.get(l.size() - 1);
        // Fails with the line itself as the message when the last host line is not a login
        // callback.
        assertTrue(last, last.startsWith("PritatixSdk.onLoginCallback("));
        return last.replace("\\\"", "\"");
    }
}
