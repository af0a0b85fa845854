package com.bytedance.applog.priority.original

import org.json.JSONObject

/**
 * Takes a priority event for reporting; the parameters are built only if the tracker keeps the
 * event. Answers whether it was kept.
 */
interface EventTracker {
    suspend fun onEvent(eventName: String, eventType: Int, params: Lazy<JSONObject>): Boolean
}
