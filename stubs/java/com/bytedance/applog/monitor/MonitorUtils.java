/*
 * Stand-in for the event-log SDK's monitor utilities (not served by any registry).
 */
package com.bytedance.applog.monitor;

public final class MonitorUtils {
    private MonitorUtils() {
    }

    /** The staining value of an SDK's events, 0 when there is no helper or none was given. */
    public static int getStainedValue(MonitorHelper helper, String sdkAppId) {
        return helper == null ? 0 : helper.getStainedValue(sdkAppId);
    }
}
