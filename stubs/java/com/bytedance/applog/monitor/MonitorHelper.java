/*
 * Stand-in for the event-log SDK's monitor helper (not served by any registry): the staining
 * value given to each SDK's events (which monitoring sample they belong to).
 */
package com.bytedance.applog.monitor;

import java.util.concurrent.ConcurrentHashMap;

public class MonitorHelper {
    private final ConcurrentHashMap<String, Integer> stainedValues = new ConcurrentHashMap<>();

    public void setStainedValue(String sdkAppId, int value) {
        stainedValues.put(sdkAppId, value);
    }

    public int getStainedValue(String sdkAppId) {
        Integer value = sdkAppId == null ? null : stainedValues.get(sdkAppId);
        return value != null ? value : 0;
    }
}
