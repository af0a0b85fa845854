package com.bytedance.helios.api.host

/**
 * The host's event channel as Helios sees it (maps instead of JSON objects).
 */
interface IEventMonitor {
    fun monitorStatusAndEvent(
        serviceName: String,
        status: Int,
        category: Map<String, Any?>?,
        metric: Map<String, Any?>?,
        logExtra: Map<String, Any?>?
    )

    fun monitorStatusRate(serviceName: String, status: Int, extraLog: Map<String, Any?>?)

    fun monitorEvent(
        serviceName: String,
        category: Map<String, Any?>?,
        metric: Map<String, Any?>?,
        logExtra: Map<String, Any?>?
    )

    fun monitorCommonLog(logType: String, logExtra: Map<String, Any?>?)
}
