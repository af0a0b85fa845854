/*
 * Stand-in for the event-log SDK's monitored event kinds (not served by any registry).
 */
package com.bytedance.applog.monitor.v3;

public enum StageEventType {
    EVENT_V3, EVENT_MISC, LAUNCH, TERMINATE, PROFILE, TRACE
}
