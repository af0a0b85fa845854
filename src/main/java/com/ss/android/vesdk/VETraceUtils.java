/*
 * Each beginSection needs a matching endSection on the same thread, as android.os.Trace requires.
 */
package com.ss.android.vesdk;

import android.os.Trace;

/**
 * Systrace sections around SDK calls.
 */
public class VETraceUtils {
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
