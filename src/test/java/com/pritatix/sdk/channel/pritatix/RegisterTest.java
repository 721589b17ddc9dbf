/*
 * Exercises the register and find-password pages from script. Each input rule is checked by
 * tapping with bad input and reading the latest toast, then the server's account map and mail list
 * are checked. The pages show a countdown that keeps posting to the main looper, so await idles it
 * in bounded rounds instead of waiting for quiet. The server's mails list is shared by both flows
 * and grows with each mail sent.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valnotor.android.javascript.AppActivity;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** `sdk register` and `sdk findPwd`: the pages' input rules, the server's account and mails, the resend countdown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class RegisterTest {
    @Test
    public void registerAndFindPasswordCheckInputSendMailAndCountDownBeforeResend() throws Exception {
        // called before init ends, they open nothing
        Host.launch();
        Host.step("sdk register");
        Host.step("sdk findPwd");
        // Both calls were made before the policies were agreed, so the game's activity must still
        // be on top.
        assertTrue(Host.top() instanceof AppActivity);
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
        BackendServer server = BackendServer.start();

        Host.step("sdk register");
        tapExpecting("#confirm_account_btn", "Please read and agree to the Terms of Service");
        Host.step("tap #agree_checkbox");
        Host.step("type username ann.mail.com");
        tapExpecting("#confirm_account_btn", "Please enter a valid email address");
        Host.step("type username ann@mail.com");
        Host.step("tap #confirm_account_btn");
        Host.step("type register_password abc");
        // "abc" breaks the 6-32 rule with 3 characters; "secret_1" passes it with 8 letters,
        // digits and an underscore.
        tapExpecting("#register_submit_btn", "The password must be 6-32 letters, digits or underscores");
        Host.step("type register_password secret_1");
        Host.step("type confirm_password secret_2");
        tapExpecting("#register_submit_btn", "The passwords do not match");
        Host.step("type confirm_password secret_1");
        // The submit opens a page with a running countdown, so the test taps and then polls with
        // await instead of using a step.
        Host.tap("#register_submit_btn");
        await("success_page");
        // the success page alone: the account page under it stays hidden
        assertThrows(IllegalStateException.class, () -> Host.byId("confirm_account_btn"));
        assertEquals("secret_1", server.accounts.get("ann@mail.com").userpwd);
        assertEquals("[activate:ann@mail.com]", server.mails.toString());
        // the resend link waits for the countdown
        TextView countdown = (TextView) Host.byId("countdown_widget");
        assertTrue(countdown.getText().toString().matches("\\d+"));
        // Resend is tapped while the countdown still shows digits; after half a second the server
        // must still hold only the activation mail.
        Host.tap("#resend_text");
        Thread.sleep(500);
        assertEquals(1, server.mails.size());
        // After two backs, one per page opened by register, the game's activity is on top again.
        Host.step("back");
        Host.step("back");
        assertTrue(Host.top() instanceof AppActivity);

        Host.step("sdk findPwd");
        tapExpecting("#confirm_account_btn", "Please enter your email");
        Host.step("type username ann");
        tapExpecting("#confirm_account_btn", "Please enter a valid email address");
        Host.step("type username ann@mail.com");
        Host.tap("#confirm_account_btn");
        await("success_page");
        assertThrows(IllegalStateException.class, () -> Host.byId("confirm_account_btn"));
        // The mail arrives in the background, so the loop polls up to 100 times at 50 ms (about 5
        // s) for a second mail; index 1 is then the find-password mail after the activation one.
        for (int i = 0; i < 100 && server.mails.size() < 2; i++) Thread.sleep(50);
        assertEquals("findPwd:ann@mail.com", server.mails.get(1));
        assertTrue(((TextView) Host.byId("countdown_widget")).getText().toString().matches("\\d+"));
        // an email with no account: the server's refusal, and no success page
        Host.step("back");
        Host.step("type username bob@mail.com");
        tapExpecting("#confirm_account_btn", "Network error. Please try again later.");
        assertThrows(IllegalStateException.class, () -> Host.byId("success_page"));
    }

    private static void tapExpecting(String target, String toast) throws Exception {
        Host.step("tap " + target);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Runs the main looper until the view with the id shows (a page with a countdown never goes quiet). */
    private static void await(String id) throws InterruptedException {
        // Up to 100 rounds of idle plus a 50 ms sleep, about 5 s in all; the byId after the loop
        // throws the IllegalStateException again, so a timeout fails the test with that error.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Host.byId(id);
                return;
            } catch (IllegalStateException e) {
                Thread.sleep(50);
            }
        }
        Host.byId(id);
    }
}
