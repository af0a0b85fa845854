package com.ss.android.vesdk.runtime;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stands in for the video-editing SDK's runtime (not served): init keeps the application context
 * and the environment, prepares the workspace folder (files/vesdk unless the env names one) and
 * its models folder, and loads the engine's native library ("vesdk", stubs/native/vesdk.c) that the
 * recorder's JNI classes call; a missing library is logged, and the recorder's native calls then fail.
 */
public final class VERuntime {
    private static final VERuntime INSTANCE = new VERuntime();

    private volatile Context context;
    private volatile VEEnv env;

    private VERuntime() {
    }

    public static VERuntime getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, VEEnv env) {
        Context app = context.getApplicationContext();
        if (env.getWorkspace() == null) {
            env.setWorkspace(new File(app.getFilesDir(), "vesdk").getAbsolutePath());
        }
        File workspace = new File(env.getWorkspace());
        if (!workspace.isDirectory() && !workspace.mkdirs()) {
            throw new IllegalStateException("cannot create workspace " + workspace);
        }
        if (env.getDetectModelsDir() == null) {
            env.setDetectModelsDir(new File(workspace, "models").getAbsolutePath());
        }
        this.context = app;
        this.env = env;
        try {
            System.loadLibrary("vesdk");
        } catch (UnsatisfiedLinkError e) {
            Log.e("VERuntime", "engine library not loaded", e);
        }
    }

    public Context getContext() {
        return context;
    }

    public VEEnv getEnv() {
        return env;
    }
}
