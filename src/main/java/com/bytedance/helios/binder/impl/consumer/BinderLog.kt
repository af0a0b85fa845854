/*
 * Holds one binder event as string fields, each empty by default except the SDK version, and turns
 * it into maps under fixed key names. getCustomMap copies every field except callStack.
 * getFilterMap copies a seven-field subset. Each call builds a new ArrayMap, so a caller can
 * change the result without touching the log.
 */
package com.bytedance.helios.binder.impl.consumer

import androidx.collection.ArrayMap

data class BinderLog(
    val type: String = "",
    val subType: String = "",
    val name: String = "",
    val currentPage: String = "",
    val pageStack: String = "",
    val startTime: String = "",
    val reportTime: String  = "",
    val target: String = "",
    val sharingData: String = "",
    val userRegion: String ="",
    val callStack: String ="",
    val threadName: String="",
    val monitorScene: String= "",
    val permissionType: String= "",
    val sdkVersion:String="5.10.0-rc.4-sample"
) {
    /**
     * These strings are the map keys, so changing one renames that field in every map built here.
     */
    companion object {
        const val EVENT_TYPE = "EventType"
        const val EVENT_SUB_TYPE = "EventSubType"
        const val EVENT_NAME = "EventName"
        const val EVENT_PAGE_STACK = "EventPageStack"
        const val EVENT_CURRENT_PAGE = "EventCurrentPage"
        const val EVENT_STARTED_TIME = "EventStartedTime"
        const val EVENT_REPORT_TIME = "EventReportTime"
        const val EVENT_TARGET = "Target"
        const val EVENT_SHARING_DATA = "SharingData"
        const val EVENT_USER_REGION = "EventUserRegion"
        const val EVENT_THREAD_NAME = "ThreadName"
        const val EVENT_SDK_VERSION = "SDKVersion"
        const val EVENT_MONITOR_SCENE = "monitorScene"
        const val EVENT_PERMISSION_TYPE = "permissionType"
    }

    /**
     * Each put uses its own key, so the map always has 14 entries. Empty fields still get an entry
     * holding "" rather than being skipped.
     */
    fun getCustomMap(): MutableMap<String, String> {
        return ArrayMap<String, String>().apply {
            put(EVENT_TYPE, type)
            put(EVENT_SUB_TYPE, subType)
            put(EVENT_NAME, name)
            put(EVENT_CURRENT_PAGE, currentPage)
            put(EVENT_PAGE_STACK, pageStack)
            put(EVENT_STARTED_TIME, startTime)
            put(EVENT_REPORT_TIME, reportTime)
            put(EVENT_TARGET, target)
            put(EVENT_USER_REGION, userRegion)
            put(EVENT_SDK_VERSION, sdkVersion)
            put(EVENT_THREAD_NAME, threadName)
            put(EVENT_MONITOR_SCENE, monitorScene)
            put(EVENT_PERMISSION_TYPE, permissionType)
            put(EVENT_SHARING_DATA, sharingData)
        }
    }

    /**
     * All seven entries also appear in getCustomMap with the same values. Page, time, thread,
     * version and sharing data are left out, so two logs that differ only in those give equal
     * maps.
     */
    fun getFilterMap(): MutableMap<String, String> {
        return ArrayMap<String, String>().apply {
            put(EVENT_TYPE, type)
            put(EVENT_SUB_TYPE, subType)
            put(EVENT_NAME, name)
            put(EVENT_TARGET, target)
            put(EVENT_USER_REGION, userRegion)
            put(EVENT_MONITOR_SCENE, monitorScene)
            put(EVENT_PERMISSION_TYPE, permissionType)
        }
    }
}
