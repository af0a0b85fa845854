/*
 * Stand-in for the event-log SDK's instance registry (not served by any registry): the instances
 * by app id.
 */
package com.bytedance.applog;

import java.util.concurrent.ConcurrentHashMap;

public final class AppLogHelper {
    private static final ConcurrentHashMap<String, AppLogInstance> INSTANCES = new ConcurrentHashMap<>();

    private AppLogHelper() {
    }

    static void register(AppLogInstance instance) {
        INSTANCES.put(instance.getAppId(), instance);
    }

    public static AppLogInstance getInstanceByAppId(String appId) {
        return appId == null ? null : INSTANCES.get(appId);
    }
}
