/*
 * Persists four region slots as Gson JSON strings in SharedPreferences through RegionSPUtils:
 * current, last, device (did) and logged-in (uid). Each slot has its own put and get pair under
 * its own key. updateRegionSp writes the last slot, then the current slot. It writes the did and
 * uid slots only when the matching flag is set on the current region, and then logs by reading all
 * four slots back. Every read falls back to Region.none when the key is missing, the string is
 * empty, parsing yields null or parsing throws, so callers never receive null from these getters.
 * Only updateRegionSp is synchronized; the individual put and get functions are not.
 */
package com.bytedance.privacy.region

import android.text.TextUtils
import com.bytedance.privacy.basics.Region
import com.bytedance.privacy.basics.gson
import com.google.gson.reflect.TypeToken

internal object RegionCache {
    private const val TAG = "Region_LOG-"
    private const val KEY_CUR_REGION = "key_cur_region"
    private const val KEY_LAST_REGION = "key_last_region"
    private const val KEY_DID_REGION = "key_did_region"
    private const val KEY_UID_REGION = "key_uid_region"


    /**
     * 更新地区信息
     * @param currentRegion 地区信息
     * @param lastRegion 上一个地区信息
     */
    @Synchronized
    internal fun updateRegionSp(currentRegion: Region, lastRegion: Region) {
        // 先更新上一个地区信息
        putLastRegionSp(lastRegion)
        // 先更新当前的地区信息
        putCurrentRegionSp(currentRegion)

        // 当设备地区为当前地区，更新设备地区
        if (currentRegion.isDidRegion) {
            // The did slot keeps whatever region last had isDidRegion set; an update without that
            // flag leaves the older stored value in place.
            putDidRegionSp(currentRegion)
        }
        // 当已登陆地区为当前地区，更新已登陆地区
        if (currentRegion.isUidRegion) {
            // Same rule as the did slot: without isUidRegion, the previously stored uid region
            // stays.
            putUidRegionSp(currentRegion)
        }

        // The read-back happens only when RegionManager has a config with a log. It sees the
        // values just written, because apply updates the in-memory SharedPreferences before
        // returning.
        RegionManager.config?.log?.let {
            val currentRegionSp = getCurrentRegionSp()
            val lastRegionSp = getLastRegionSp()
            val didRegionSp = getDidRegionSp()
            val uidRegionSp = getUidRegionSp()
            it.d(
                TAG,
                "RegionCache updateRegionSp " 
                        + "currentRegionSp = $currentRegionSp, "
                        + "lastRegionSp = $lastRegionSp, "
                        + "didRegionSp = $didRegionSp, "
                        + "uidRegionSp = $uidRegionSp"
            )
        }
    }

    /**
     * 更新当前地区信息
     */
    internal fun putCurrentRegionSp(region: Region) {
        val json = gson.toJson(region)
        RegionManager.config?.log?.d(TAG, "RegionCache putCurRegionSp JSON: $json")
        // apply commits in memory at once and writes to disk asynchronously, reporting no success
        // or failure.
        RegionSPUtils.edit.putString(KEY_CUR_REGION, json).apply()
    }

    /**
     * 读取 cur region 地区信息
     */
    internal fun getCurrentRegionSp(): Region {
        // The empty-string default makes an absent key take the same Region.none path as a stored
        // empty value; TextUtils.isEmpty also treats null as empty.
        val json = RegionSPUtils.sp.getString(KEY_CUR_REGION, "")
        RegionManager.config?.log?.d(TAG, "RegionCache getCurrentRegionSp JSON: $json")

        return if (!TextUtils.isEmpty(json)) {
            try {
                // Gson returns null for input such as the JSON literal null, and that is mapped to
                // Region.none as well.
                gson.fromJson<Region>(json, object : TypeToken<Region>() {}.type) ?: Region.none
            } catch (e: Exception) {
                RegionManager.config?.log?.e(
                    TAG,
                    "RegionCache getCurrentRegionSp Failed to parse Region from JSON e = ${e.message}"
                )
                Region.none
            }
        } else {
            Region.none
        }
    }

    /**
     * 更新上一个地区信息
     */
    internal fun putLastRegionSp(region: Region) {
        val json = gson.toJson(region)
        RegionManager.config?.log?.d(TAG, "RegionCache putLastRegionSp JSON: $json")
        RegionSPUtils.edit.putString(KEY_LAST_REGION, json).apply()
    }

    /**
     * 读取 last region 地区信息
     */
    internal fun getLastRegionSp(): Region {
        // Same fallback rules as getCurrentRegionSp, applied to the last-region key.
        val json = RegionSPUtils.sp.getString(KEY_LAST_REGION, "")
        RegionManager.config?.log?.d(TAG, "RegionCache getLastRegionSp JSON: $json")

        return if (!TextUtils.isEmpty(json)) {
            try {
                gson.fromJson<Region>(json, object : TypeToken<Region>() {}.type) ?: Region.none
            } catch (e: Exception) {
                RegionManager.config?.log?.e(
                    TAG,
                    "RegionCache getLastRegionSp Failed to parse Region from JSON e = ${e.message}"
                )
                Region.none
            }
        } else {
            Region.none
        }
    }

    /**
     * 更新设备地区信息
     */
    internal fun putDidRegionSp(region: Region) {
        val json = gson.toJson(region)
        RegionManager.config?.log?.d(TAG, "RegionCache putDidRegionSp JSON: $json")
        RegionSPUtils.edit.putString(KEY_DID_REGION, json).apply()
    }

    /**
     * 读取 did region 地区信息
     */
    internal fun getDidRegionSp(): Region {
        // Same fallback rules as getCurrentRegionSp, applied to the device-region key.
        val json = RegionSPUtils.sp.getString(KEY_DID_REGION, "")
        RegionManager.config?.log?.d(TAG, "RegionCache getDidRegionSp JSON: $json")

        return if (!TextUtils.isEmpty(json)) {
            try {
                gson.fromJson<Region>(json, object : TypeToken<Region>() {}.type) ?: Region.none
            } catch (e: Exception) {
                RegionManager.config?.log?.e(
                    TAG,
                    "RegionCache getDidRegionSp Failed to parse Region from JSON e = ${e.message}"
                )
                Region.none
            }
        } else {
            Region.none
        }
    }

    /**
     * 更新已登陆地区信息
     */
    internal fun putUidRegionSp(region: Region) {
        val json = gson.toJson(region)
        RegionManager.config?.log?.d(TAG, "RegionCache putUidRegionSp JSON: $json")
        RegionSPUtils.edit.putString(KEY_UID_REGION, json).apply()
    }

    /**
     * 读取 uid region 地区信息
     */
    internal fun getUidRegionSp(): Region {
        // Same fallback rules as getCurrentRegionSp, applied to the logged-in-region key.
        val json = RegionSPUtils.sp.getString(KEY_UID_REGION, "")
        RegionManager.config?.log?.d(TAG, "RegionCache getUidRegionSp JSON: $json")


        return if (!TextUtils.isEmpty(json)) {
            try {
                gson.fromJson<Region>(json, object : TypeToken<Region>() {}.type) ?: Region.none
            } catch (e: Exception) {
                RegionManager.config?.log?.e(
                    TAG,
                    "RegionCache getUidRegionSp Failed to parse Region from JSON e = ${e.message}"
                )
                Region.none
            }
        } else {
            Region.none
        }
    }
}
