/*
 * Loads the cccreator native library and initializes VERuntime with a default VEEnv. Both steps
 * log failures rather than throwing, so callers get no signal of success.
 */
package com.bytedance.lvpro.cccreator;

import android.content.Context;
import android.util.Log;

import com.ss.android.vesdk.runtime.VEEnv;
import com.ss.android.vesdk.runtime.VERuntime;

public class InitCCCreator {

    public static void loadJniLibrary() {
        Log.i("InitCCCreator", "loadJniLibrary");

        try {
            System.loadLibrary("cccreator");
        } catch (UnsatisfiedLinkError e) {
            Log.e("InitCCCreator", "Failed to load cccreator library", e);
        }
    }

    public static void init(Context appContext) {
        if (appContext == null) {
            Log.e("InitCCCreator", "InitCCCreator init context is null");
            return;
        }
        try {
            VEEnv env = new VEEnv();
            VERuntime.getInstance().init(appContext, env);
        } catch (Throwable e) {
            Log.e("InitCCCreator", "InitCCCreator init failed", e);
        } finally {
            // Runs on success and on failure alike.
            Log.i("InitCCCreator", "InitCCCreator done");
        }
    }
}
