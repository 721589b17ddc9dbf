/*
 * Hooks with empty bodies that a tool plugin overrides: start with a parameter, report an event
 * key and value, and close.
 */
package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 工具插件父类
 */
public abstract class ToolPlug extends PlugBase {
    public void start(Context context, Callable<Object> callable, String param) {
    }

    public void eventReport(Context context, String eventKey, String eventValue, Callable<Object> callable) {
    }

    public void close() {
    }
}
