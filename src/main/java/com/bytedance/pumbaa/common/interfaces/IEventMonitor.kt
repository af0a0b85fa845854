package com.bytedance.pumbaa.common.interfaces

import org.json.JSONObject

/**
 * The host's event channel: every event and log that Pumbaa reports goes through it.
 */
interface IEventMonitor {
    fun monitorStatusAndEvent(
        serviceName: String,
        status: Int,
        category: JSONObject?,
        metric: JSONObject?,
        logExtra: JSONObject?
    )

    fun monitorStatusRate(serviceName: String, status: Int, extraLog: JSONObject?)

    fun monitorEvent(
        serviceName: String,
        category: JSONObject?,
        metric: JSONObject?,
        logExtra: JSONObject? = null
    )

    fun monitorCommonLog(logType: String, logExtra: JSONObject?)
}
