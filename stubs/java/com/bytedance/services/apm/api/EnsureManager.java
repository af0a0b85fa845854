/*
 * Stand-in for the APM service's EnsureManager (com.bytedance.services.apm.api, not served by any
 * registry). The real one reports a state that should never be reached to the crash server; this
 * one has no server and logs it, with the stack of the throwable when there is one.
 */
package com.bytedance.services.apm.api;

import android.util.Log;

public final class EnsureManager {
    private static final String TAG = "EnsureManager";

    private EnsureManager() {
    }

    public static void ensureNotReachHere(String message) {
        Log.e(TAG, "not reach here: " + message);
    }

    public static void ensureNotReachHere(Throwable throwable) {
        Log.e(TAG, "not reach here", throwable);
    }

    public static void ensureNotReachHere(Throwable throwable, String message) {
        Log.e(TAG, "not reach here: " + message, throwable);
    }
}
