/*
 * Reports whether the calling thread runs the main Looper.
 */
package com.garsatro.cppttnetdownloader;

import android.os.Looper;

public class Utils {
    public Utils() {
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
