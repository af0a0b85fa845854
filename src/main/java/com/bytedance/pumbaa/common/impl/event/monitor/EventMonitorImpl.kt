/*
 * Implements the event monitor by writing each call as one JSON line to the Android log. All four
 * entry points funnel into the private log helper, which combines an optional status head with the
 * service name, category, metric and extra.
 */
package com.bytedance.pumbaa.common.impl.event.monitor

import android.util.Log
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import org.json.JSONObject

/**
 * The host's event monitor in its plainest form: every event goes to the log under tag
 * "Pumbaa-Event", as one line of JSON.
 */
class EventMonitorImpl : IEventMonitor {

    override fun monitorStatusAndEvent(
        serviceName: String,
        status: Int,
        category: JSONObject?,
        metric: JSONObject?,
        logExtra: JSONObject?
    ) {
        log(serviceName, JSONObject().put("status", status), category, metric, logExtra)
    }

    override fun monitorStatusRate(serviceName: String, status: Int, extraLog: JSONObject?) {
        log(serviceName, JSONObject().put("status", status), null, null, extraLog)
    }

    override fun monitorEvent(serviceName: String, category: JSONObject?, metric: JSONObject?, logExtra: JSONObject?) {
        log(serviceName, null, category, metric, logExtra)
    }

    override fun monitorCommonLog(logType: String, logExtra: JSONObject?) {
        log(logType, null, null, null, logExtra)
    }

    private fun log(name: String, head: JSONObject?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        // putOpt skips null values, so a null category, metric or extra leaves no key. The status
        // calls pass a head already holding "status", so monitorStatusRate("x", 1, null) logs only
        // status 1 and service "x".
        val line = (head ?: JSONObject())
            .put("service", name)
            .putOpt("category", category)
            .putOpt("metric", metric)
            .putOpt("extra", extra)
        Log.i(TAG, line.toString())
    }

    companion object {
        const val TAG = "Pumbaa-Event"
    }
}
