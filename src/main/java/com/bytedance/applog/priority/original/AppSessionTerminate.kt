package com.bytedance.applog.priority.original

import org.json.JSONArray
import org.json.JSONObject

/**
 * The end of an app session, folded from its page records: total duration (ms), the pages as
 * [name, seconds] pairs and the merged extra parameters.
 */
data class AppSessionTerminate(
    val sessionId: String,
    var duration: Long,
    val pageNames: JSONArray,
    val extraParams: JSONObject,
)
