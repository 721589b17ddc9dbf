// Stand-in for the Android host: launches the app in Robolectric as Android does, runs script calls and
// the user's touches, and prints what reaches script and what is on screen. It has no SDK behaviour of its own.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.base.IChannelService;
import com.valnotor.android.javascript.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Host {
    public static ActivityController<AppActivity> controller;
    private static int printed, toasted;
    private static Boolean init;
    /** The app's own activities started on top of AppActivity, topmost first, each with the request code it was started for. */
    private static final java.util.Deque<Object[]> pages = new java.util.ArrayDeque<>();

    /** Starts the backend stand-in and launches AppActivity through its lifecycle (the Application is already created). */
    public static AppActivity launch() {
        backend.BackendServer.start();
        // a device with free storage (Robolectric's StatFs reports none unless told)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        lines().clear();
        printed = toasted = 0;
        init = null;
        bindServices();
        pages.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        return controller.get();
    }

    /** As Android does on bindService, connects a client to the service the manifest declares (Robolectric alone hands back no binder). */
    private static void bindServices() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        try {
            for (android.content.pm.ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES).services) {
                Class<? extends android.app.Service> c = Class.forName(s.name).asSubclass(android.app.Service.class);
                Intent i = new Intent(app, c);
                shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, c), Robolectric.buildService(c, i).create().get().onBind(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the activity anew, as after the app was closed. */
    public static AppActivity relaunch() {
        pages.clear();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        return controller.get();
    }

    /** Lets the main looper and the app's worker threads run until they have been quiet for a while. */
    public static void settle() {
        long quietSince = System.currentTimeMillis(), end = quietSince + 30000;
        int seen = lines().size();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (busy || lines().size() != seen) {
                seen = lines().size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    }

    public static List<String> lines() {
        return Cocos2dxJavascriptJavaBridge.evaluated;
    }

    /**
     * Runs one step: `tap TEXT`, `type ID TEXT`, `back`, `relaunch`, `result OK|CANCELED [key=value ...]` (the answer of the
     * last activity started for a result), `sdk METHOD [args]` (a call on PritatixSDK.getInstance() or PritatixSDK),
     * or a script call: a static method of AppActivity with its arguments, the last argument taking the rest of the line.
     */
    public static void step(String line) throws Exception {
        String[] w = line.trim().split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "tap": tap(rest); break;
            case "type": { String[] a = rest.split(" ", 2); type(a[0], a.length > 1 ? a[1] : ""); break; }
            case "back": back(); break;
            case "relaunch": relaunch(); break;
            case "result": result(rest); break;
            case "sdk": { String[] a = rest.split(" ", 2); call(PritatixSDK.getInstance(), PritatixSDK.class, a[0], a.length > 1 ? a[1] : ""); break; }
            default: call(null, AppActivity.class, w[0], rest);
        }
        do settle(); while (follow());
    }

    /**
     * As Android does: starts an activity of the app itself that was started (for a result), and closes the top one
     * that finished, handing its result to the activity below. Activities of other apps wait for a `result` step.
     */
    private static boolean follow() {
        Activity top = top();
        if (top.isFinishing() && !pages.isEmpty()) {
            Object[] page = pages.pop();
            if ((Integer) page[1] >= 0) shadowOf(top()).callOnActivityResult((Integer) page[1], shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            ((ActivityController<?>) page[0]).pause().stop().destroy();
            return true;
        }
        Intent next = shadowOf(top).peekNextStartedActivity();
        Class<?> cls = null;
        try {
            if (next != null && next.getComponent() != null) cls = Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException ignored) {
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) return false;
        shadowOf(top).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
        int code = forResult != null && forResult.intent.filterEquals(next) ? shadowOf(top).getNextStartedActivityForResult().requestCode : -1;
        pages.push(new Object[]{Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup(), code});
        return true;
    }

    private static void call(Object target, Class<?> statics, String name, String args) throws Exception {
        List<Method> methods = new ArrayList<>();
        // the game's interface first, then PritatixSDK's statics (setGlobalNotificationListener), then the rest
        if (target instanceof IChannelService) methods.addAll(Arrays.asList(IChannelService.class.getMethods()));
        methods.addAll(Arrays.asList(statics.getMethods()));
        if (target != null) methods.addAll(Arrays.asList(target.getClass().getMethods()));
        for (Method m : methods) {
            if (!m.getName().equals(name)) continue;
            Class<?>[] types = m.getParameterTypes();
            int plain = 0;
            for (Class<?> t : types) if (!t.isInterface()) plain++;
            String[] a = args.isEmpty() ? new String[0] : args.split(" ", plain);
            if (a.length != plain) continue;
            Object[] values = new Object[types.length];
            for (int i = 0, j = 0; i < types.length; i++) {
                values[i] = types[i].isInterface() ? printer(name, types[i]) : value(types[i], a[j++]);
            }
            Object r = m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : target, values);
            if (m.getReturnType() != void.class) System.out.println("[return] " + name + " = " + r);
            return;
        }
        throw new IllegalArgumentException("no call " + name + " taking '" + args + "'");
    }

    private static Object value(Class<?> type, String s) {
        if (s.equals("\"\"")) s = "";
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        return s;
    }

    private static Object printer(String name, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : name;
            System.out.println("[callback] " + name + "." + m.getName() + (a == null ? "()" : Arrays.toString(a)));
            return null;
        });
    }

    /** The windows on screen, topmost first: pop-ups, shown dialogs, then the activity that is in front. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>(), dialogs = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().isShown() && shownOver(d.getContext())) dialogs.add(d.getWindow().getDecorView());
        }
        List<View> views = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (dialogs.contains(v) || v.getClass().getName().endsWith("PopupDecorView") && v.isShown() && shownOver(v.getContext())) roots.add(v);
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** A dialog shows over the activity it belongs to: the top one, unless it has none. */
    private static boolean shownOver(android.content.Context c) {
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == top();
    }

    public static Activity top() {
        return pages.isEmpty() ? controller.get() : ((ActivityController<?>) pages.peek()[0]).get();
    }

    public static View find(String text) {
        for (View root : windows()) {
            View v = find(root, text);
            if (v != null) return v;
        }
        throw new IllegalStateException("nothing on screen shows '" + text + "'");
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the view showing TEXT (or with id name ID, given as #ID), or the nearest clickable view or list row holding it. */
    public static void tap(String text) {
        View v = text.startsWith("#") ? byId(text.substring(1)) : find(text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView<?> list) {
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Finds the view with the resource id name ID. */
    public static View byId(String id) {
        int res = top().getResources().getIdentifier(id, "id", top().getPackageName());
        for (View root : windows()) {
            View v = byId(root, res);
            if (v != null) return v;
        }
        throw new IllegalStateException("no view with id " + id + " on screen");
    }

    /** The shown view with the id: views of a hidden page may carry the same ids. */
    private static View byId(View v, int res) {
        if (!v.isShown()) return null;
        if (v.getId() == res) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byId(((ViewGroup) v).getChildAt(i), res);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static void type(String id, String text) {
        ((EditText) byId(id)).setText(text);
    }

    public static void back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView() == windows().get(0)) {
                // the back key as the dialog receives it: its key listener first, else onBackPressed
                d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                return;
            }
        }
        // Android pops the activity's fragment back stack first (Robolectric's onBackPressed skips it)
        if (top().getFragmentManager().isStateSaved() || !top().getFragmentManager().popBackStackImmediate()) top().onBackPressed();
    }

    /** Answers the last activity started for a result: `result OK key=value ...` hands back an intent with those extras. */
    public static void result(String args) {
        ShadowActivity shadow = shadowOf(top());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started == null) throw new IllegalStateException("no activity was started for a result");
        if (started.intent.filterEquals(shadow.peekNextStartedActivity())) shadow.getNextStartedActivity();
        String[] w = args.trim().split(" ");
        Intent data = new Intent();
        for (int i = 1; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        shadow.receiveResult(started.intent, "OK".equals(w[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Prints the script lines not printed yet, the SDK's init result when it changes, and the texts, fields and buttons of each window on screen. */
    public static void print(String step) {
        System.out.println("== " + step);
        List<String> l = lines();
        for (; printed < l.size(); printed++) System.out.println("[script] " + l.get(printed));
        if (ShadowToast.shownToastCount() != toasted) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        toasted = ShadowToast.shownToastCount();
        if (!PritatixSDK.getInitFlag().equals(init)) System.out.println("[init] " + (init = PritatixSDK.getInitFlag()));
        for (View root : windows()) {
            StringBuilder b = new StringBuilder();
            describe(root, b);
            System.out.println((root == top().getWindow().getDecorView() ? "[activity] " : "[dialog] ") + b.toString().trim());
        }
        Intent started = shadowOf(top()).peekNextStartedActivity();
        if (started != null) System.out.println("[started] " + started + (started.getExtras() != null ? " " + started.getExtras() : ""));
    }

    private static void describe(View v, StringBuilder b) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? name(v.getId()) : null;
        if (v instanceof EditText) {
            b.append(" [field ").append(id).append(": '").append(((EditText) v).getText()).append("' hint '").append(((EditText) v).getHint()).append("']");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(v.isClickable() ? " [button '" : " '").append(((TextView) v).getText().toString().trim()).append(v.isClickable() ? "']" : "'");
        } else if (v.isClickable() && !(v instanceof ViewGroup) && id != null) {
            b.append(" [button #").append(id).append("]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), b);
        }
    }

    private static String name(int id) {
        try { return top().getResources().getResourceEntryName(id); } catch (Exception e) { return null; }
    }
}
