/*
 * Keeps one process-wide Context for the settings code. init stores it on the first call and
 * ignores later ones. getContext returns it after checkConfig, which throws IllegalStateException
 * until init has run.
 */
package com.bytedance.news.common.settings.internal;

import android.app.Application;
import android.content.Context;

/**
 * 全局配置信息
 */
public class GlobalConfig {

    private static volatile Context sContext = null;

    private GlobalConfig() {
    }

    /**
     * 初始化全局配置信息
     */
    public static synchronized void init(Context context) {
        if (sContext == null) {
            if (context instanceof Application) {
                sContext = context;
            } else {
                // Any other context is replaced by its application context. A null context throws
                // NullPointerException here.
                sContext = context.getApplicationContext();
            }
        }
    }

    public static void checkConfig() {
        if (sContext == null) {
            synchronized (GlobalConfig.class) {
                if (sContext == null) {
                    throw new IllegalStateException("SettingsManager not yet configured");
                }
            }
        }
    }


    public static Context getContext() {
        checkConfig();
        return sContext;
    }

}
