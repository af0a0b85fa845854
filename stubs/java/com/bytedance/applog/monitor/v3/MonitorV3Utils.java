/*
 * Stand-in for the event-log SDK's monitor ids (not served by any registry): ids that grow within
 * the process and differ between runs.
 */
package com.bytedance.applog.monitor.v3;

import java.util.concurrent.atomic.AtomicLong;

public final class MonitorV3Utils {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

    private MonitorV3Utils() {
    }

    public static long getNewMonitorId() {
        return NEXT.incrementAndGet();
    }
}
