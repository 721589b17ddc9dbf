// Stand-in for the Cocos2d-x script bridge: no script engine; each script line is logged and kept in evaluated for the host and tests to read (and clear).
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static void evalString(String line) {
        Log.i("Cocos2dxJavascriptJavaBridge", line);
        evaluated.add(line);
    }
}
