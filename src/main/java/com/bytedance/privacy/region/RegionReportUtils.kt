/*
 * Builds one analytics event describing a region change and sends it through the reporter in
 * RegionManager.config. Before sending, it adds is_out_build and channel from that same config. If
 * the config or its report callback is null, nothing is sent, but the map is still logged when a
 * logger exists.
 */
package com.bytedance.privacy.region

import com.bytedance.privacy.basics.SwitchEnum
import com.bytedance.privacy.region.api.EventSceneEnum
import com.bytedance.privacy.region.api.UpdateTypeEnum

internal object RegionReportUtils {
    private const val TAG = "Region_LOG-"
    private const val EVENT_NAME = "ttp_region_related"

    fun reportRegionChanged(
        curRegionStr: String, curSourceStr: String, lastRegionStr: String, lastSourceStr: String, updateType: UpdateTypeEnum
    ) {
        val reportMap = HashMap<String, Any>()
        reportMap["ttp_region_event_scene"] = EventSceneEnum.STORE_COUNTRY_CODE_CHANGED
        reportMap["cur_region_str"] = curRegionStr
        reportMap["cur_source_str"] = curSourceStr
        reportMap["last_region_str"] = lastRegionStr
        reportMap["last_source_str"] = lastSourceStr
        reportMap["update_type"] = updateType
        onEventTTP(reportMap)
    }

    /**
     * Mutates the given map in place and also returns it. is_out_build is FALSE when the config is
     * null, and channel falls back to an empty string.
     */
    private fun commonAttribute(reportMap: HashMap<String, Any>): HashMap<String, Any> {
        //isOutBuild
        reportMap["is_out_build"] = if (RegionManager.config?.isOutBuild == true) SwitchEnum.TRUE else SwitchEnum.FALSE
        //channel
        reportMap["channel"] = (RegionManager.config?.channel ?: "")
        return reportMap
    }

    private fun onEventTTP(reportMap: HashMap<String, Any>) {
        //上报公共参数
        commonAttribute(reportMap)

        // Logging comes after sending, so the logged map already includes the common attributes.
        RegionManager.config?.report?.onEvent(EVENT_NAME, reportMap)
        RegionManager.config?.log?.d(TAG, "RegionReportUtils ttp_region_event_scene = ${reportMap["ttp_region_event_scene"]}, reportMap = $reportMap")
    }
}
