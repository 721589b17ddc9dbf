package com.pritatix.sdk.channel.pritatix;

import android.app.Dialog;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;

import host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What reached script and the screen, read back for the tests. */
public class Script {
    /** The texts handed to script function FN, in order. */
    public static List<String> answers(String fn) throws Exception {
        List<String> out = new ArrayList<>();
        for (String l : Host.lines()) {
            if (l.startsWith("PritatixSdk." + fn + "(")) out.add(new JSONArray("[" + l.substring(fn.length() + 13, l.lastIndexOf(')')) + "]").getString(0));
        }
        return out;
    }

    /** The JSON of the last PritatixSdk.FN(...) line. */
    public static JSONObject last(String fn) throws Exception {
        List<String> a = answers(fn);
        return new JSONObject(a.get(a.size() - 1));
    }

    public static int count(String fn) throws Exception {
        return answers(fn).size();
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
    public static void start() throws Exception {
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
