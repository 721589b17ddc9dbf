/*
 * Checks that the first launch shows the policy dialog and that init finishes once the user
 * agrees. A relaunch must then show only the activity, with the SDK still initialised.
 */
package com.valnotor.android.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class StartTest {
    @Test
    public void firstRunShowsThePolicyDialogOnceAndInitCompletesAfterAgreeing() throws Exception {
        Host.launch();
        Host.find("Decline");
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
        assertEquals(1, Host.windows().size());
        assertTrue(com.pritatix.sdk.PritatixSDK.getInstance().isInit());

        // After the relaunch a single window means the policy dialog is not shown a second time.
        Host.relaunch();
        assertEquals(1, Host.windows().size());
        assertTrue(com.pritatix.sdk.PritatixSDK.getInstance().isInit());
    }
}
