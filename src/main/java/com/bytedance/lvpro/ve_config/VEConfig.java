package com.bytedance.lvpro.ve_config;

import com.bytedance.lvpro.ttp.AppContext;

/**
 * The app's identity as the network adapters report it, read from the values the start put into
 * {@link AppContext}.
 */
public final class VEConfig {

    private VEConfig() {
    }

    /** The numeric app id as a string (TTNetDependencyAdapter parses it back). */
    public static String getAppId() {
        return String.valueOf(AppContext.INSTANCE.getAid());
    }

    public static String getAppName() {
        return AppContext.INSTANCE.getAppName();
    }

    public static String getChannelName() {
        return AppContext.INSTANCE.getChannel();
    }

    public static String getVersionCode() {
        return String.valueOf(AppContext.INSTANCE.getVersionCode());
    }

    /** True in developer (debug) builds, where network logging is turned on. */
    public static boolean isDeveloperModuleAccessPrivate() {
        return AppContext.INSTANCE.getDebug();
    }
}
