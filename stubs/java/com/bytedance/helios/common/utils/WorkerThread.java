// Stand-in for the Helios SDK's WorkerThread (com.bytedance.helios.common.utils), not published:
// Helios' background HandlerThread.
package com.bytedance.helios.common.utils;

import android.os.Handler;
import android.os.HandlerThread;

public final class WorkerThread {
    private static volatile Handler handler;

    private WorkerThread() {
    }

    public static Handler getHandler() {
        if (handler == null) {
            synchronized (WorkerThread.class) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("helios-worker");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }
}
