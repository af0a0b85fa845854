package com.bytedance.helios.api.consumer

/**
 * A value added to an event's report under key, in its categories, metrics or log extras (type).
 */
data class ReportParam(
    val key: String,
    var value: Any?,
    val type: String = "category",
    val isCheckConflict: Boolean = false
)
