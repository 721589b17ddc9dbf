/*
 * Singleton INotchScreen built on the platform DisplayCutout API. setDisplayInNotch rewrites a
 * window's layout params so content extends into short-edge cutouts. getNotchInfo posts its lookup
 * onto the decor view's message queue, fills a NotchScreenInfo from the root window insets there,
 * and hands it to the callback on the UI thread.
 */
package com.pritatix.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Lets windows use the display cutout and reports its rects (API 28+; none before).
 */
public class NotchScreenManager implements INotchScreen {
    /**
     * Created eagerly when the class loads; the class has no per-window state, so one instance
     * serves every activity.
     */
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void setDisplayInNotch(Window window) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The params are only applied once passed back through setAttributes; editing lp alone
            // would not change the window.
            window.setAttributes(lp);
        }
    }

    /**
     * Answers once the window is attached, when its insets are known.
     */
    @Override
    public void getNotchInfo(Activity activity, Window window, final NotchScreenCallback callback) {
        final View decor = window.getDecorView();
        // Posting defers the read until the view has been attached, since root insets are not
        // available before that.
        decor.post(() -> {
            NotchScreenInfo info = new NotchScreenInfo();
            // Below API 28 there is no DisplayCutout type, so the branch leaves insets null and
            // the default empty info is reported.
            WindowInsets insets = Build.VERSION.SDK_INT >= 28 ? decor.getRootWindowInsets() : null;
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                info.notchRects = cutout.getBoundingRects();
                // A cutout object with no bounding rects still reports hasNotch false, so hasNotch
                // and a non-empty notchRects always agree.
                info.hasNotch = !info.notchRects.isEmpty();
            }
            // Called on every path, so a device without a cutout still gets a result with hasNotch
            // false and no rects.
            callback.onResult(info);
        });
    }
}
