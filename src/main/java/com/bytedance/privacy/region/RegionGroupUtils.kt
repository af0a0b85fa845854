/*
 * Classifies a region string by checking whether it is a member of RegionCode.GROUP_US or
 * RegionCode.GROUP_EU. isTTPRegion is true when either check succeeds. Each function returns false
 * for an empty string without looking anything up.
 */
package com.bytedance.privacy.region

import com.bytedance.privacy.region.api.RegionCode

internal object RegionGroupUtils {
    private const val TAG = "Region_LOG-RegionGroupUtils"

    internal fun isTTPRegion(regionStr: String): Boolean {
        if (regionStr.isEmpty()) {
            return false
        }
        // When the US check succeeds, || skips the EU check, so no EU log line is written for that
        // call.
        val isTTP = isUSTTPRegion(regionStr) || isEUTTPRegion(regionStr)
        RegionManager.config?.log?.d(TAG, "isTTPRegion isTTP = $isTTP")
        return isTTP
    }

    internal fun isUSTTPRegion(regionStr: String): Boolean {
        if (regionStr.isEmpty()) {
            return false
        }
        return RegionCode.GROUP_US.contains(regionStr)
    }

    internal fun isEUTTPRegion(regionStr: String): Boolean {
        if (regionStr.isEmpty()) {
            return false
        }
        val isEU = RegionCode.GROUP_EU.contains(regionStr)
        RegionManager.config?.log?.d(TAG, "isEUTTPRegion isEU = $isEU")
        return isEU
    }

}
