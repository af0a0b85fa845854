package com.bytedance.helios.api.consumer

import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.sdk.HeliosEnvImpl

/**
 * Sends events on: APM events to the host's event monitor, on the monitor thread; every other
 * event to the monitor service's handlers and consumers.
 */
object Reporter {
    @JvmStatic
    fun report(event: Event) {
        reportDelayed(event, 0L)
    }

    @JvmStatic
    fun reportDelayed(event: Event, delayedMills: Long) {
        if (event is ApmEvent) {
            MonitorThread.handler.postDelayed({
                HeliosEnvImpl.get().eventMonitor?.monitorEvent(event.serviceName, event.categories, event.metrics, event.extras)
            }, delayedMills)
        } else {
            HeliosEnvImpl.get().eventDispatcher?.invoke(event, delayedMills)
        }
    }

    /**
     * Reports an event that a decision engine already judged: it goes on whatever happens to
     * the report itself.
     */
    @JvmStatic
    fun guardedReport(event: Event) {
        runCatching { report(event) }
    }
}
