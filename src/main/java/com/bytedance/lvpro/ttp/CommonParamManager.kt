/*
 * Supplies the region and dispatch values shared by network requests, read fresh from
 * RegionManager and DispatchManager on every call. The hyphenated store-country constants name
 * headers and cookies, and the underscored ones name query parameters.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.region.RegionManager

/**
 * 地区相关公共参数一致性逻辑管理类
 */
object CommonParamManager {
    const val KEY_APP_REGION = "app_region"

    //用于header返回区域码
    const val STORE_COUNTRY_CODE = "store-country-code"
    const val STORE_COUNTRY_CODE_SRC = "store-country-code-src"

    //用于query返回区域码
    const val STORE_COUNTRY_CODE_PARAM = "store_country_code"
    const val STORE_COUNTRY_CODE_SRC_PARAM = "store_country_code_src"
    const val IS_DISPATCH_US_TTP = "is-dispatch-us-ttp"
    const val IS_DISPATCH_US_TTP_PARAM = "is_dispatch_us_ttp"
    val TAG = "CommonParamManager"

    /**
     * Returns an empty map when the current region string is empty; otherwise it holds both the
     * code and its source, each read by a separate getCurrentRegion call.
     */
    fun getStoreCountryCodeHeaders() = hashMapOf<String, String>().also {
        if (RegionManager.getCurrentRegion().regionStr.isNotEmpty()) {
            it[STORE_COUNTRY_CODE] = RegionManager.getCurrentRegion().regionStr
            it[STORE_COUNTRY_CODE_SRC] = RegionManager.getCurrentRegion().sourceStr
        }
    }

    fun getDispatchHeaders() = hashMapOf<String, String>().also {
        // Always exactly one entry: "1" when DispatchManager reports US TTP, "0" otherwise.
        it[IS_DISPATCH_US_TTP] = if(DispatchManager.isUSTTP()) "1" else "0"
    }

    /**
     * Same merge as CommonParamAdder's header step: store-country headers when the region is set,
     * plus the dispatch flag.
     */
    fun getCommonAndPPEHeaders() = hashMapOf<String, String>().also {
        it.putAll(getStoreCountryCodeHeaders())
        it.putAll(getDispatchHeaders())
    }

    fun getStoreRegion() = RegionManager.getCurrentRegion().regionStr

    fun getStoreRegionSrc() = RegionManager.getCurrentRegion().sourceStr
}
