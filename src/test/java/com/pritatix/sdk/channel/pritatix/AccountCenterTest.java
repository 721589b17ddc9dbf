/*
 * Drives one scripted session through Host steps and checks the toasts, the started activities and
 * the BackendServer account of the logged-in user. The steps depend on their order: the first
 * accountCenter call comes before login to reach the log-in prompt. The account record read after
 * login is the one whose binds map the Facebook bind later changes.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.valnotor.android.javascript.AppApplication;

import backend.BackendServer;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** `accountCenter` from AppActivity: its id and version, support rows, policies, and binding Facebook from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class AccountCenterTest {
    @Test
    public void accountCenterShowsTheUserOpensSupportAndPoliciesAndBindsFacebook() throws Exception {
        Script.start();
        Host.step("accountCenter");
        // Without a login, the call ends in this toast.
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        Host.step("login");
        Host.step("tap OK");
        String user = PritatixUserManagerLite.getInstance().getLoginUser().getUsername();
        // The server keys accounts by username; sid is the id the center displays.
        BackendServer.Account account = BackendServer.start().accounts.get(user);

        Host.step("accountCenter");
        Host.find("ID: " + account.sid);
        Host.find("1.0.0");
        Host.find("Guest");
        // with the QiyuHelper plug, support, unbind and delete requests all open the helper
        for (String row : new String[]{"Contact support", "Unbind account", "Delete account"}) {
            Host.step("tap " + row);
            // Each row must start an activity with this action; getNextStartedActivity takes
            // intents in order, one per row.
            assertEquals("com.qiyukf.unicorn.OPEN_SERVICE", shadowOf(Host.top()).getNextStartedActivity().getAction());
        }
        Host.step("tap Privacy policy");
        Host.find("Withdraw consent");
        Host.step("back");

        Host.step("tap Bind account");
        Host.step("tap Facebook");
        Host.step("result OK userId=fb1 token=fb1 name=Fay");
        Host.find("This account is not bound yet. Bind it to your current account?");
        Host.step("tap OK");
        // After the bind, key 2 holds the Facebook user id.
        assertEquals("{2=fb1}", account.binds.toString());
        Host.step("accountCenter");
        Host.find("Fay");
        Host.step("tap Bind account");
        Host.step("tap Facebook");
        assertEquals("This account is already bound to Facebook", ShadowToast.getTextOfLatestToast());

        // Counts toasts from here to check that each touch sequence below acts exactly once.
        int shown = ShadowToast.shownToastCount();
        // a long press and its release act once
        View row = Host.find("Facebook");
        while (!row.isClickable()) row = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        // Down and up share downTime t and are split by settle, so the press can become a long
        // press before the release.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.settle();
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // a row tapped while another's animation runs: each acts for itself
        Host.tap("Facebook");
        Host.tap("Google");
        Host.settle();
        // Two quick taps give two toasts, one per row.
        assertEquals(shown + 2, ShadowToast.shownToastCount());

        // the account center and a tip shown before show again on the activity of the reopened app
        Host.relaunch();
        Script.login();
        Host.step("accountCenter");
        Host.find("Contact support");
        Host.step("back");
        // A tip shown after relaunch must attach to the new top activity for its text to be found
        // there.
        OverseaShowTipDialogManager.getInstanse().showBindRemind(Host.top(), null);
        Host.settle();
        Host.find("This account is not bound yet. Bind it to your current account?");
    }
}
