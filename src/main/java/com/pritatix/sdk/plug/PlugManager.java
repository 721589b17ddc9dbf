/*
 * Process-wide registry that builds the configured plugins once and fans SDK events out to them.
 * load reads the plugs property, instantiates each name by reflection and files it by kind into
 * one of three insertion-ordered maps; initOnApplication, initOnActivity and the getters then run
 * each plugin's setup, with initPlug allowing init at most once per plugin. Register, login, pay
 * and logout go to the monitor plugins, login and logout also go to the login listeners, and
 * lifecycle calls go only to the activity listeners.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.plug.base.PlugBase;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 插件管理：按 properties 中 plugs（逗号分隔的类名）创建 com.pritatix.sdk.plug 下的插件，并转发事件
 */
public class PlugManager {
    /**
     * Prefix joined to each configured name, so the property lists simple names, e.g. Foo resolves
     * to com.pritatix.sdk.plug.Foo.
     */
    private static final String PLUG_PACKAGE = "com.pritatix.sdk.plug.";
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static PlugManager sInstance;

    /**
     * Keyed by the configured name; LinkedHashMap keeps the property order, so events reach
     * plugins in the order they were listed.
     */
    private final Map<String, MonitorPlug> mMonitorPlugs = new LinkedHashMap<>();
    private final Map<String, ToolPlug> mToolPlugs = new LinkedHashMap<>();
    private final Map<String, SocialPlug> mSocialPlugs = new LinkedHashMap<>();
    /**
     * Plugins whose init has been attempted; consulted by initPlug so init runs at most once each.
     */
    private final Set<PlugBase> mInitedPlugs = new HashSet<>();
    /**
     * Copy-on-write lists let a listener register during a dispatch without a
     * ConcurrentModificationException.
     */
    private final List<IActivityActionListener> mActionListeners = new CopyOnWriteArrayList<>();
    private final List<IOnLoginListener> mLoginListeners = new CopyOnWriteArrayList<>();
    /**
     * Kept so plugins created after setGlobalNotificationListener still receive the listener in
     * load.
     */
    private Callable<Object> mGlobalListener;
    /**
     * Last non-null context given to load; eventReport passes it to tool plugins.
     */
    private Context mContext;
    /**
     * Becomes true once the property has been read with a non-null result; after that load only
     * updates mContext.
     */
    private boolean mLoaded;

    /**
     * Lifecycle hooks the host forwards through the on* methods below.
     */
    public interface IActivityActionListener {
        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        boolean onNewIntent(Intent intent);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static synchronized PlugManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlugManager();
        }
        return sInstance;
    }

    private PlugManager() {
    }

    /**
     * 创建配置的插件，一个插件创建失败不影响其他插件
     */
    private synchronized void load(Context context) {
        // A null context keeps the previous one, so a lookup with null does not erase it.
        if (context != null) {
            mContext = context;
        }
        // A null result leaves mLoaded false, so the property is read again on the next call.
        String[] names = mLoaded ? null : PropertiesUtil.getPropertiesValues("plugs", ",");
        if (names == null) {
            return;
        }
        mLoaded = true;
        for (String name : names) {
            // Skips empty names and names already filed, so a name listed twice keeps its first
            // instance.
            if (name.isEmpty() || isPlugSupport(name)) {
                continue;
            }
            try {
                // Each plugin needs a public no-argument constructor.
                Object plug = Class.forName(PLUG_PACKAGE + name).getConstructor().newInstance();
                if (plug instanceof MonitorPlug) {
                    mMonitorPlugs.put(name, (MonitorPlug) plug);
                } else if (plug instanceof ToolPlug) {
                    mToolPlugs.put(name, (ToolPlug) plug);
                } else if (plug instanceof SocialPlug) {
                    mSocialPlugs.put(name, (SocialPlug) plug);
                } else {
                    // An object of none of the three kinds is dropped without a log line and gets
                    // no global listener.
                    continue;
                }
                if (mGlobalListener != null) {
                    ((PlugBase) plug).setGlobalNotificationListener(mGlobalListener);
                }
            } catch (Throwable e) {
                // Catching Throwable rather than Exception means a missing class or linkage error
                // from an absent plugin library is logged and the loop goes on.
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "plug " + name + " load fail: " + e);
            }
        }
    }

    /**
     * Builds a new list in kind order, monitor then tool then social, which is the order every
     * loop over it follows.
     */
    private List<PlugBase> allPlugs() {
        List<PlugBase> list = new ArrayList<>();
        list.addAll(mMonitorPlugs.values());
        list.addAll(mToolPlugs.values());
        list.addAll(mSocialPlugs.values());
        return list;
    }

    private void initPlug(PlugBase plug, Context context) {
        // add returns false for a plugin already in the set, so init runs once; the plugin is
        // added before init, so one whose init threw is not retried.
        if (plug == null || !mInitedPlugs.add(plug)) {
            return;
        }
        try {
            plug.init(context);
        } catch (Throwable e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "plug init fail: " + e);
        }
    }

    /**
     * Not recorded in mInitedPlugs, so each call runs initOnApplication again on every plugin.
     */
    public void initOnApplication(Context context) {
        load(context);
        for (PlugBase plug : allPlugs()) {
            try {
                plug.initOnApplication(context);
            } catch (Throwable e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "plug initOnApplication fail: " + e);
            }
        }
    }

    /**
     * Uses the activity as the context for every plugin's one-time init; plugins already
     * initialized through getToolPlug or getSocialPlug are skipped.
     */
    public void initOnActivity(Activity activity) {
        load(activity);
        for (PlugBase plug : allPlugs()) {
            initPlug(plug, activity);
        }
    }

    /**
     * Checks all three maps, so load never files one name under two kinds.
     */
    public boolean isPlugSupport(String name) {
        return name != null && (mMonitorPlugs.containsKey(name) || mToolPlugs.containsKey(name)
                || mSocialPlugs.containsKey(name));
    }

    /**
     * Returns the live map itself, so changes made by a caller alter dispatch.
     */
    public Map<String, MonitorPlug> getMonitorPlugs() {
        return mMonitorPlugs;
    }

    public MonitorPlug getMonitorPlug(String name) {
        return name == null ? null : mMonitorPlugs.get(name);
    }

    /**
     * 插件未初始化时用传入的 context 初始化
     */
    public ToolPlug getToolPlug(String name, Context context) {
        // Calls load first, so a lookup before either init method still creates the plugins.
        load(context);
        ToolPlug plug = name == null ? null : mToolPlugs.get(name);
        // initPlug ignores null, so an unknown or null name returns null without error.
        initPlug(plug, context);
        return plug;
    }

    public SocialPlug getSocialPlug(String name, Context context) {
        load(context);
        SocialPlug plug = name == null ? null : mSocialPlugs.get(name);
        initPlug(plug, context);
        return plug;
    }

    /**
     * Reaches plugins already created now, and those load creates later through mGlobalListener.
     */
    public void setGlobalNotificationListener(Callable<Object> listener) {
        mGlobalListener = listener;
        for (PlugBase plug : allPlugs()) {
            plug.setGlobalNotificationListener(listener);
        }
    }

    public void registerActivityActionListener(IActivityActionListener listener) {
        // contains uses equals, so a listener registered twice is still called once per event.
        if (listener != null && !mActionListeners.contains(listener)) {
            mActionListeners.add(listener);
        }
    }

    public void registerLoginListener(IOnLoginListener listener) {
        if (listener != null && !mLoginListeners.contains(listener)) {
            mLoginListeners.add(listener);
        }
    }

    public void register(String param) {
        for (MonitorPlug plug : mMonitorPlugs.values()) {
            plug.register(param);
        }
    }

    /**
     * Monitor plugins are told before the login listeners.
     */
    public void login(String param) {
        for (MonitorPlug plug : mMonitorPlugs.values()) {
            plug.login(param);
        }
        for (IOnLoginListener listener : mLoginListeners) {
            listener.onLogin(param);
        }
    }

    public void pay(String param) {
        for (MonitorPlug plug : mMonitorPlugs.values()) {
            plug.pay(param);
        }
    }

    public void logout(String param) {
        for (MonitorPlug plug : mMonitorPlugs.values()) {
            plug.logout(param);
        }
        for (IOnLoginListener listener : mLoginListeners) {
            listener.onLogout(param);
        }
    }

    /**
     * 按插件名上报事件
     */
    public void eventReport(String plugName, String key, String value) {
        // Looks in the monitor map first, then the tool map; social plugins and unknown names
        // receive nothing.
        MonitorPlug monitorPlug = getMonitorPlug(plugName);
        if (monitorPlug != null) {
            monitorPlug.eventReport(key, value);
            return;
        }
        ToolPlug toolPlug = plugName == null ? null : mToolPlugs.get(plugName);
        if (toolPlug != null) {
            // Tool plugins get the stored mContext, which stays null until load has seen a
            // non-null context, and a null fourth argument.
            toolPlug.eventReport(mContext, key, value, null);
        }
    }

    /**
     * Lifecycle events go only to registered action listeners, never to plugins directly.
     */
    public void onStart() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onStart();
        }
    }

    public void onResume() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onPause();
        }
    }

    public void onStop() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onStop();
        }
    }

    public void onDestroy() {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (IActivityActionListener listener : mActionListeners) {
            // Each listener's boolean result is discarded, and every listener is called regardless
            // of it.
            listener.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityActionListener listener : mActionListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 暂无插件处理权限结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
