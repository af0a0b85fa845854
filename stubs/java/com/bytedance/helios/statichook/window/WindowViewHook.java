/*
 * Stand-in for the window-view hook of the static-hook runtime
 * (com.bytedance.helios.statichook.window, not served by any registry). Call sites report each view
 * they add to or remove from a WindowManager, passing the call's arguments (the view first); the
 * hook keeps the set of views currently shown in their own windows and logs each change.
 */
package com.bytedance.helios.statichook.window;

import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class WindowViewHook {
    private static final String TAG = "WindowViewHook";
    private static final Map<Object, Boolean> windowViews = Collections.synchronizedMap(new WeakHashMap<>());

    private WindowViewHook() {
    }

    public static void onWindowViewAdded(Object[] args) {
        Object view = firstOf(args);
        if (view == null) {
            return;
        }
        windowViews.put(view, Boolean.TRUE);
        Log.d(TAG, "window view added: " + view.getClass().getName() + ", shown: " + windowViews.size());
    }

    public static void onWindowViewRemoved(Object[] args) {
        Object view = firstOf(args);
        if (view == null) {
            return;
        }
        windowViews.remove(view);
        Log.d(TAG, "window view removed: " + view.getClass().getName() + ", shown: " + windowViews.size());
    }

    private static Object firstOf(Object[] args) {
        return args != null && args.length > 0 ? args[0] : null;
    }
}
