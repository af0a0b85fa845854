package com.bytedance.privacy.region

import com.bytedance.privacy.basics.Region
import com.bytedance.privacy.region.api.IRegionProvider
import com.bytedance.privacy.region.api.UpdateTypeEnum
import com.bytedance.ttnet.cronet.CronetDataStorageAccess
import com.bytedance.ttnet.utils.RetrofitUtils
import java.util.Observer

/**
 * The region detection strategies that RegionManager.initRegion starts: the cached region, the
 * local region from the host's provider, the CDN response header and the store region that TTNet
 * publishes. Every result goes through RegionManager.notifyRegionUpdate.
 */
internal class RegionSource {
    private val TAG = "Region_LOG-"

    /**
     * RegionManager has already read the cache; the detection starts from that region.
     */
    fun loadRegionCache(currentRegion: Region) {
        RegionManager.config?.log?.d(TAG, "RegionSource loadRegionCache currentRegion = $currentRegion, isValidStoreRegion = ${currentRegion.isValidStoreRegion}")
    }

    /**
     * Only while no valid store region is known: the first non-empty of carrier, system and app
     * region becomes the current region, so the SDK has a region before the server tells one.
     */
    fun calculateLocalRegion(currentRegion: Region, regionProvider: IRegionProvider) {
        if (currentRegion.isValidStoreRegion) {
            RegionManager.config?.log?.d(TAG, "RegionSource calculateLocalRegion skipped, currentRegion = $currentRegion")
            return
        }
        val candidates = listOf(
            SOURCE_CARRIER to regionProvider.carrierRegion,
            SOURCE_SYSTEM to regionProvider.sysRegion,
            SOURCE_APP to regionProvider.appRegion
        )
        val local = candidates.firstOrNull { !it.second.isNullOrEmpty() }
        RegionManager.config?.log?.d(TAG, "RegionSource calculateLocalRegion candidates = $candidates, local = $local")
        if (local != null) {
            RegionManager.notifyRegionUpdate(local.second, local.first, UpdateTypeEnum.LOCAL)
        }
    }

    fun interceptCdnRegion() {
        RetrofitUtils.addInterceptor(CdnRegionInterceptor())
    }

    /**
     * TTNet publishes the store region from the server's response as a map with "store_region"
     * and "region_source"; an update without a region is ignored.
     */
    fun registerTTNetRegionObserver() {
        CronetDataStorageAccess.inst().addObserver(Observer { _, arg ->
            val map = arg as? Map<*, *> ?: return@Observer
            val regionStr = map["store_region"] as? String
            val sourceStr = map["region_source"] as? String
            RegionManager.config?.log?.d(TAG, "RegionSource TTNet store region = $regionStr, source = $sourceStr")
            if (!regionStr.isNullOrEmpty()) {
                RegionManager.notifyRegionUpdate(regionStr, sourceStr ?: "", UpdateTypeEnum.TTNET)
            }
        })
    }

    companion object {
        const val SOURCE_CARRIER = "carrier"
        const val SOURCE_SYSTEM = "sys"
        const val SOURCE_APP = "app"
    }
}
