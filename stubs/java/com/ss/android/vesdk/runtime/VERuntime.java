package com.ss.android.vesdk.runtime;

import android.content.Context;

import java.io.File;

/**
 * Stands in for the video-editing SDK's runtime (not served): init keeps the application context
 * and the environment, and prepares the workspace folder (files/vesdk unless the env names one).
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
        this.context = app;
        this.env = env;
    }

    public Context getContext() {
        return context;
    }

    public VEEnv getEnv() {
        return env;
    }
}
