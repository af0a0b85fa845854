package com.bytedance.lv.ug.base

import org.json.JSONObject

/**
 * Host hook for reporting monitoring data for a service, split into category, metric and extra
 * JSON objects.
 */
interface IMonitorHandler {

    fun monitorEvent(
        serviceName: String,
        category: JSONObject,
        metric: JSONObject,
        extra: JSONObject
    )
}
