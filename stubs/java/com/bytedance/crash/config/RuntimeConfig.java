/*
 * Stand-in for Npth's runtime switches (not served by any registry): debug mode makes Npth log
 * each report it builds.
 */
package com.bytedance.crash.config;

public final class RuntimeConfig {
    private static volatile boolean sDebugMode;

    private RuntimeConfig() {
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }
}
