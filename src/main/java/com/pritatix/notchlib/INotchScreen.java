/*
 * Contract for letting a window draw into the display cutout and for reporting the cutout's rects
 * later through a callback; NotchScreenInfo starts with hasNotch false and an empty, non-null rect
 * list.
 */
package com.pritatix.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public interface INotchScreen {
    void setDisplayInNotch(Window window);

    void getNotchInfo(Activity activity, Window window, NotchScreenCallback callback);

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<>();
    }
}
