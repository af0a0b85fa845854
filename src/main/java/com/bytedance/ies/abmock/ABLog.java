/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.bytedance.ies.abmock;

import android.util.Log;

/** The settings SDK's log. */
public class ABLog {
    private static final String TAG = "ABMock";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
