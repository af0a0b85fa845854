/*
 * Holds one strict-mode finding and exposes it as two string maps keyed by the companion
 * constants. The type and the optional fields default to "StrictModeException" or empty strings,
 * so only subType and startedTime must be supplied.
 */
package com.bytedance.helios.consumer

import androidx.collection.ArrayMap

data class StrictModeLog(
    val type: String = "StrictModeException",
    val subType: String,
    val intent: String = "",
    val stack: String = "",
    val currentPage: String = "",
    val startedTime: String,
    val userRegion: String = ""
) {
    /**
     * Each read builds a fresh ArrayMap that holds all seven fields.
     */
    val customMap: Map<String, String>
        get() = ArrayMap<String, String>().apply {
            put(EVENT_TYPE, type)
            put(EVENT_SUB_TYPE, subType)
            put(EVENT_CURRENT_PAGE, currentPage)
            put(EVENT_STARTED_TIME, startedTime)
            put(EVENT_USER_REGION, userRegion)
            put(EVENT_INTENT, intent)
            put(EVENT_STACK, stack)
        }
    /**
     * Leaves out currentPage and startedTime and keeps the other five fields.
     */
    val filterMap: Map<String, String>
        get() = ArrayMap<String, String>().apply {
            put(EVENT_TYPE, type)
            put(EVENT_SUB_TYPE, subType)
            put(EVENT_INTENT, intent)
            put(EVENT_STACK, stack)
            put(EVENT_USER_REGION, userRegion)
        }

    companion object {
        /**
         * These strings are the exact keys that both maps use.
         */
        const val EVENT_CURRENT_PAGE = "EventCurrentPage"

        const val EVENT_TYPE = "EventType"
        const val EVENT_SUB_TYPE = "EventSubType"
        const val EVENT_STARTED_TIME = "EventStartedTime"
        const val EVENT_USER_REGION = "EventUserRegion"
        const val EVENT_INTENT = "Intent"
        const val EVENT_STACK = "Stack"
    }
}
