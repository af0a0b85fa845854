/*
 * sAccepted is set only inside the lock on sCallbacks, and addOnUserAccept checks it again under
 * that lock, so each callback is either queued before acceptance or run directly after it.
 */
package com.bytedance.lvpro.ug.providers;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

// 隐私合规：用户同意前缓存通过 addOnUserAccept(...) 注册的回调，
// 用户同意后依次执行；已同意时立即执行。
public final class UGPrivacyManager {
    private static final String TAG = "UGPrivacyManager";
    private static volatile boolean sAccepted = false;
    private static final CopyOnWriteArrayList<Runnable> sCallbacks = new CopyOnWriteArrayList<>();

    private UGPrivacyManager() {
    }

    public static boolean isAccepted() {
        return sAccepted;
    }

    public static void addOnUserAccept(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (sAccepted) {
            // Runs on the caller's thread, and its exceptions reach the caller, unlike queued
            // callbacks.
            runnable.run();
            return;
        }
        synchronized (sCallbacks) {
            if (!sAccepted) {
                sCallbacks.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public static void markAccepted() {
        synchronized (sCallbacks) {
            if (sAccepted) {
                return;
            }
            sAccepted = true;
        }
        // Runs outside the lock. Nothing can be queued once sAccepted is true, so iterating and
        // then clearing drops no callback. A throwing callback is logged and the rest still run.
        for (Runnable runnable : sCallbacks) {
            try {
                runnable.run();
            } catch (Throwable e) {
                Log.w(TAG, "privacy callback failed", e);
            }
        }
        sCallbacks.clear();
    }
}
