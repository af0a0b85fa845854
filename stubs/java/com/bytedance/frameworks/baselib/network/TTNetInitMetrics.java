/*
 * Stand-in for TTNet's TTNetInitMetrics (not served by any registry): runs the registered
 * callbacks once TTNetInit has finished initialising (at once if it already has).
 */
package com.bytedance.frameworks.baselib.network;

import java.util.ArrayList;
import java.util.List;

public class TTNetInitMetrics {
    private static final List<Runnable> sSuccessCallbacks = new ArrayList<>();
    private static boolean sInitSucceeded;

    public static void setTTNetInitSuccessCallback(Runnable callback) {
        synchronized (sSuccessCallbacks) {
            if (!sInitSucceeded) {
                sSuccessCallbacks.add(callback);
                return;
            }
        }
        callback.run();
    }

    /** Called by TTNetInit when initialisation has finished. */
    public static void onTTNetInitSuccess() {
        List<Runnable> callbacks;
        synchronized (sSuccessCallbacks) {
            sInitSucceeded = true;
            callbacks = new ArrayList<>(sSuccessCallbacks);
            sSuccessCallbacks.clear();
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }
}
