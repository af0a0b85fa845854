/*
 * Stand-in for Npth's upload addresses (not served by any registry): the crash and exception
 * upload URLs under the custom domain.
 */
package com.bytedance.crash.config;

public final class NetConfig {
    private static final NetConfig INSTANCE = new NetConfig();
    private volatile String domain = "";

    private NetConfig() {
    }

    public static NetConfig get() {
        return INSTANCE;
    }

    public void setCustomDomain(String domain) {
        this.domain = domain == null ? "" : domain;
    }

    public static String getJavaCrashUploadUrl() {
        return INSTANCE.domain + "/monitor/crash/java";
    }

    public static String getExceptionUploadUrl() {
        return INSTANCE.domain + "/monitor/exception";
    }
}
