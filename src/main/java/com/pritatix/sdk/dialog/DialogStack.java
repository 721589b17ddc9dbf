package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * One stack of panels per activity: the top one is shown, the ones below are hidden.
 */
public class DialogStack {
    private static final DialogStack INSTANCE = new DialogStack();
    private final Map<Activity, Stack<BaseCommonLongPanelDialog>> mStacks = new WeakHashMap<>();

    public static DialogStack getInstance() {
        return INSTANCE;
    }

    /**
     * Hides the current top and shows the dialog over it. A dialog already in the stack is closed
     * and moved to the top.
     */
    public void push(BaseCommonLongPanelDialog dialog, Activity activity) {
        Stack<BaseCommonLongPanelDialog> stack = mStacks.get(activity);
        if (stack == null) {
            stack = new Stack<>();
            mStacks.put(activity, stack);
        }
        if (stack.remove(dialog)) {
            dialog.dismiss();
        }
        if (!stack.isEmpty()) {
            stack.peek().hide();
        }
        stack.push(dialog);
        dialog.show();
    }

    /**
     * Closes the top dialog and shows the one below again.
     */
    public void pop(Activity activity) {
        Stack<BaseCommonLongPanelDialog> stack = mStacks.get(activity);
        if (stack == null || stack.isEmpty()) {
            return;
        }
        stack.pop().dismiss();
        if (!stack.isEmpty()) {
            stack.peek().display();
        }
    }

    public boolean isShow(BaseCommonLongPanelDialog dialog, Activity activity) {
        Stack<BaseCommonLongPanelDialog> stack = mStacks.get(activity);
        return stack != null && stack.contains(dialog);
    }

    /**
     * Closes every dialog of every activity.
     */
    public void clear() {
        for (Stack<BaseCommonLongPanelDialog> stack : mStacks.values()) {
            for (BaseCommonLongPanelDialog dialog : stack) {
                dialog.dismiss();
            }
        }
        mStacks.clear();
    }
}
