/*
 * Stand-in for the exception monitor (com.bytedance.article.common.monitor.stack, not served by any
 * registry). The real one reports a state that should never be reached to the crash server; this
 * one has no server and logs it, with the stack of the throwable when there is one.
 */
package com.bytedance.article.common.monitor.stack;

import android.util.Log;

public final class ExceptionMonitor {
    private static final String TAG = "ExceptionMonitor";

    private ExceptionMonitor() {
    }

    public static void ensureNotReachHere(String message) {
        Log.e(TAG, "not reach here: " + message);
    }

    public static void ensureNotReachHere(Throwable throwable) {
        Log.e(TAG, "not reach here", throwable);
    }
}
