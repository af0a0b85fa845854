/*
 * Receives the metrics and category JSON under a service name whenever the engine reports
 * statistics.
 */
package com.bytedance.pns.engine

import org.json.JSONObject

interface Reporter {
    fun report(serviceName: String, metrics: JSONObject?, category: JSONObject?)
}
