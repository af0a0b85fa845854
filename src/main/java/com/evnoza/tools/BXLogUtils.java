package com.evnoza.tools;

import android.util.Log;

/**
 * Debug logging of the benchmark helpers.
 */
public class BXLogUtils {
    private BXLogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
