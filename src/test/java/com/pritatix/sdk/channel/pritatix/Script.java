package com.pritatix.sdk.channel.pritatix;

import android.app.Dialog;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;

import host.Host;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What reached script and the screen, read back for the login tests. */
class Script {
    /** The JSON of the last PritatixSdk.NAME(...) line, or null. */
    static JSONObject last(String name) throws Exception {
        String head = "PritatixSdk." + name + "(";
        for (int i = Host.lines().size() - 1; i >= 0; i--) {
            String l = Host.lines().get(i);
            if (l.startsWith(head)) return new JSONObject(new JSONObject("{\"v\":" + l.substring(head.length(), l.length() - 2) + "}").getString("v"));
        }
        return null;
    }

    static int count(String name) {
        return (int) Host.lines().stream().filter(l -> l.startsWith("PritatixSdk." + name + "(")).count();
    }

    /** The text of the last welcome bar shown. */
    static String welcome() {
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof WelcomeBar) text = ((TextView) d.findViewById(d.getContext().getResources().getIdentifier("welcome_text", "id", d.getContext().getPackageName()))).getText().toString();
        }
        return text;
    }

    /** Launches the app and agrees to the first-run policies. */
    static void start() throws Exception {
        Host.launch();
        Host.step("tap #iv_agreement_btn");
        Host.step("tap OK");
    }

    /** A login step, past the SDK's 2 s guard against repeated login calls. */
    static void login() throws Exception {
        Thread.sleep(2100);
        Host.step("login");
    }
}
