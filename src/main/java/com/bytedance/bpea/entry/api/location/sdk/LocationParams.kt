/*
 * Wraps an optional JSON configuration object, which is null when omitted.
 */
package com.bytedance.bpea.entry.api.location.sdk

import org.json.JSONObject

data class LocationParams(
    val configParams: JSONObject? = null
)
