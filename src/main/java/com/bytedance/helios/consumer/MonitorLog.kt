/*
 * MonitorLog holds one privacy-monitor event as string fields and turns them into two flat string
 * maps on demand, customMap and filterMap. Each getter builds a new ArrayMap on every call, reads
 * the current settings version from HeliosEnvImpl, and picks fields by whether attributeRuleIds is
 * empty. offLineExtra entries are copied last, so any of them whose key matches a built-in key
 * overwrites that entry.
 */
package com.bytedance.helios.consumer

import androidx.collection.ArrayMap
import com.bytedance.helios.sdk.HeliosEnvImpl

/**
 * eventStackTrace has no default, so every construction must pass it; the var fields can change
 * after creation, and the getters read their values at call time.
 */
data class MonitorLog(
    val eventSource: String = "",
    val romiID: String = "",
    val offLineExtra: Map<String, String> = LinkedHashMap(),
    val eventTriggerScene: String = "",
    val eventStartedTime: String = "",
    var eventStartedExtraInfo: String = "",
    var eventSignalList: String = "",
    val eventStackTrace: String,
    var eventUserRegion: String = "",
    val eventThreadName: String = "",
    val sdkVersion: String ="5.10.0-rc.4-capcut",
    val filterEventExtraInfo: Boolean = false,
    var permissionType: String = "",
    var monitorScene: String = "",
    var attributeRuleIds: String = "",
    var signatures: String = ""
) {
    companion object {
        const val ROMI_ID = "RomiId"
        const val EVENT_TRIGGER_SCENE = "EventTriggerScene"
        const val EVENT_STARTED_TIME = "EventStartedTime"
        const val EVENT_STARTED_EXTRA_INFO = "EventStartedExtraInfo"
        const val EVENT_SIGNAL_LIST = "EventSignalList"
        const val EVENT_USER_REGION = "EventUserRegion"
        const val EVENT_SDK_VERSION = "SDKVersion"

        const val NVWA_OFFLINE_CASE = "nvwa_offline_case"
        const val NVWA_OFFLINE_ID = "nvwa_offline_id"

        const val PERMISSION_TYPE = "permissionType"
        const val MONITOR_SCENE = "monitorScene"
        const val SIGNATURES = "signatures"
        const val ATTRIBUTE_RULE_IDS = "attribute_rule_ids"
        const val SETTINGS_VERSION = "SettingsVersion"
    }

    /**
     * customMap is the fuller map: five base keys, then either the rule-id pair or the scene,
     * start and region fields, then offline extras.
     */
    val customMap: Map<String, String>
        get() {
            val customMap = ArrayMap<String, String>()
            customMap[ROMI_ID] = romiID
            customMap[PERMISSION_TYPE]= permissionType
            customMap[MONITOR_SCENE]=monitorScene
            customMap[EVENT_SDK_VERSION] = sdkVersion
            customMap[SETTINGS_VERSION] = HeliosEnvImpl.get().settings.version
            // With fullyReport on, the signal list is added here; the empty-rule-id branch below
            // always adds it, so fullyReport only changes the result when rule ids are present.
            if (HeliosEnvImpl.get().settings.signalConfig.fullyReport) {
                customMap[EVENT_SIGNAL_LIST] = eventSignalList
            }
            // Example: with attributeRuleIds "r1" and fullyReport off, the map has RomiId,
            // permissionType, monitorScene, SDKVersion, SettingsVersion, attribute_rule_ids and
            // signatures, and no trigger scene, start time or region.
            if (attributeRuleIds.isNotEmpty()){
                customMap[ATTRIBUTE_RULE_IDS]=attributeRuleIds
                customMap[SIGNATURES]=signatures
            }else{
                customMap[EVENT_TRIGGER_SCENE] = eventTriggerScene
                customMap[EVENT_STARTED_TIME] = eventStartedTime
                customMap[EVENT_STARTED_EXTRA_INFO] = eventStartedExtraInfo

                customMap[EVENT_SIGNAL_LIST] = eventSignalList
                customMap[EVENT_USER_REGION] = eventUserRegion
            }
            for (k in offLineExtra) {
                customMap[k.key] = k.value
            }
            return customMap
        }

    /**
     * filterMap is narrower than customMap: it never holds start time, signal list, rule ids or
     * signatures.
     */
    val filterMap: Map<String, String>
        get() {
            val filterMap = ArrayMap<String, String>()
            filterMap[ROMI_ID] = romiID
            filterMap[PERMISSION_TYPE]= permissionType
            filterMap[MONITOR_SCENE]=monitorScene
            filterMap[EVENT_SDK_VERSION] = sdkVersion
            filterMap[SETTINGS_VERSION] = HeliosEnvImpl.get().settings.version
            if (attributeRuleIds.isEmpty()){
                filterMap[EVENT_TRIGGER_SCENE] = eventTriggerScene
                filterMap[EVENT_USER_REGION] = eventUserRegion
                // Extra info reaches the filter map only when attributeRuleIds is empty and
                // filterEventExtraInfo is true.
                if (filterEventExtraInfo) {
                    filterMap[EVENT_STARTED_EXTRA_INFO] = eventStartedExtraInfo
                }
            }
            for (k in offLineExtra) {
                filterMap[k.key] = k.value
            }
            return filterMap
        }
}
