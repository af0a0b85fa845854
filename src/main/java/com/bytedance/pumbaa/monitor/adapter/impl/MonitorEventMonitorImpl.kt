/*
 * Adapts the host event-monitor interface onto the common IEventMonitor. Each nullable map
 * argument is converted to a JSONObject, and the call is forwarded with the same service name,
 * status or log type.
 */
package com.bytedance.pumbaa.monitor.adapter.impl

import com.bytedance.pumbaa.common.interfaces.IEventMonitor

import org.json.JSONObject

class MonitorEventMonitorImpl(private val eventMonitor: IEventMonitor) :
    com.bytedance.helios.api.host.IEventMonitor {
    override fun monitorStatusAndEvent(
        serviceName: String,
        status: Int,
        category: Map<String, Any?>?,
        metric: Map<String, Any?>?,
        logExtra: Map<String, Any?>?
    ) {
        // A null map stays null and does not become an empty JSONObject. A non-null map is copied
        // into a new JSONObject at call time, so later changes to the caller's map are not seen.
        eventMonitor.monitorStatusAndEvent(
            serviceName,
            status,
            (category?.let { JSONObject(it) }),
            (metric?.let { JSONObject(it) }),
            (logExtra?.let { JSONObject(it) })
        )
    }

    override fun monitorStatusRate(
        serviceName: String,
        status: Int,
        extraLog: Map<String, Any?>?
    ) {
        // There is only one extra-log map here, and it is converted the same way.
        eventMonitor.monitorStatusRate(
            serviceName,
            status,
            extraLog?.let { JSONObject(it) }
        )
    }

    override fun monitorEvent(
        serviceName: String,
        category: Map<String, Any?>?,
        metric: Map<String, Any?>?,
        logExtra: Map<String, Any?>?
    ) {
        eventMonitor.monitorEvent(
            serviceName,
            category?.let { JSONObject(it) },
            metric?.let { JSONObject(it) },
            logExtra?.let { JSONObject(it) }
        )
    }

    override fun monitorCommonLog(logType: String, logExtra: Map<String, Any?>?) {
        eventMonitor.monitorCommonLog(
            logType,
            logExtra?.let { JSONObject(it) }
        )
    }

}
