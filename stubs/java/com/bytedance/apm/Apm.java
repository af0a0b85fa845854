/*
 * Stand-in for the APM SDK's Apm (com.bytedance.apm, not served by any registry). The real one
 * traces performance and reports it to a server; this one has no tracer and no server: it keeps
 * the configurations it is given and logs each step.
 */
package com.bytedance.apm;

import android.app.Application;
import android.util.Log;

import com.bytedance.apm.config.ApmInitConfig;
import com.bytedance.apm.config.ApmStartConfig;

public final class Apm {
    private static final String TAG = "Apm";
    private static final Apm INSTANCE = new Apm();

    private volatile ApmInitConfig initConfig;
    private volatile ApmStartConfig startConfig;

    private Apm() {
    }

    public static Apm getInstance() {
        return INSTANCE;
    }

    public void init(Application application, ApmInitConfig config) {
        initConfig = config;
        Log.i(TAG, "init " + (application != null ? application.getPackageName() : null) + ": " + config);
    }

    public void start(ApmStartConfig config) {
        if (initConfig == null) {
            Log.w(TAG, "start before init");
        }
        startConfig = config;
        Log.i(TAG, "start: " + config);
    }
}
