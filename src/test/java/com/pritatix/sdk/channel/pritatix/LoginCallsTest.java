/*
 * Drives login-related SDK calls from the script side and reads the results back through the
 * recorded script lines, the latest toast and the activity on top. One test runs its steps in
 * order: a failed game login, a successful one, a real-name query and two web view calls.
 * Script.start runs first so the first-run policies are already agreed before any SDK call.
 */
package com.pritatix.sdk.channel.pritatix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.activity.SdkActivity;
import com.valnotor.android.javascript.AppApplication;
import host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class LoginCallsTest {
    @Test
    public void loginNotifyFailureRealNameAuthAndWebView() throws Exception {
        Script.start();
        // the game reports a failed login of its own: the SDK falls back to a guest login
        Host.step("sdk loginNotify {\"status\":\"5\"}");
        // Status "5" is expected to raise this toast and an OK dialog, and tapping OK finishes a
        // guest login whose callback carries isGuest "1".
        assertEquals("Login failed. Logging in as a guest.", ShadowToast.getTextOfLatestToast());
        Host.step("tap OK");
        assertEquals("1", Script.last("onLoginCallback").getString("isGuest"));
        // one that succeeded (a new user: policies, birth year): the game's user id comes back to script
        Host.step("sdk loginNotify {\"status\":\"1\",\"userId\":\"4242\",\"token\":\"tk1\"}");
        // The new user goes through the policy checkbox and then two OK dialogs before the
        // callback arrives with the game's own userId.
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
        Host.step("tap OK");
        assertEquals("4242", Script.last("onLoginCallback").getString("userId"));

        // its address is hidden: the query fails and says so
        List<Object> results = new ArrayList<>();
        // Each answer to realNameAuth is added to results, so results.get(0) is the first one;
        // Host.settle runs pending work so the input page is showing before typing starts.
        PritatixSDK.getInstance().realNameAuth(results::add);
        Host.settle();
        Host.step("type real_name_content Ann Lee");
        Host.step("type id_card_content 110101199001011234");
        Host.step("tap Submit");
        // The answer is a JSON string, and status "0" marks the failed query even though both
        // fields were filled in.
        assertEquals("0", new JSONObject((String) results.get(0)).getString("status"));

        // showWebView is expected to open SdkActivity with the url passed through unchanged and
        // the userId repacked into the userInfo extra as field sid.
        Host.step("sdk showWebView {\"url\":\"http://127.0.0.1:18321/protocol/privacy\",\"userId\":\"7\",\"roleId\":\"r1\"}");
        assertEquals(SdkActivity.class, Host.top().getClass());
        Intent web = Host.top().getIntent();
        assertEquals("http://127.0.0.1:18321/protocol/privacy", web.getStringExtra("url"));
        assertEquals("7", new JSONObject(web.getStringExtra("userInfo")).getString("sid"));
        // After back leaves the web page, an empty string as the argument is refused with a toast
        // instead of opening a page.
        Host.step("back");
        Host.step("sdk showWebView \"\"");
        assertEquals("A required value is empty", ShadowToast.getTextOfLatestToast());
    }
}
