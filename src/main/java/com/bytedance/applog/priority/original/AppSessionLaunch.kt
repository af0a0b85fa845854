package com.bytedance.applog.priority.original

import org.json.JSONObject

/**
 * The start of an app session: its id, whether the app was in the foreground, the extra
 * parameters given with it and when it started.
 */
data class AppSessionLaunch(
    val sessionId: String,
    val isForeground: Boolean,
    val extraParams: JSONObject?,
    val timestamp: Long,
)
