/*
 * Adds region-related parameters to selected network requests. Account-info requests get a
 * subdivision query and store-country cookies, and settings requests have their store-country
 * query replaced. Every NetworkApiEvent then gets region and dispatch headers. handleEvent runs
 * these steps in a fixed order inside one runCatching, so a throw in any step skips the remaining
 * steps and is only logged. Header values come from CommonParamManager, cookie values from
 * LookiRegionManager, and step timings are written back onto the event as report params.
 */
package com.bytedance.lvpro.ttp

import android.util.Log
import com.bytedance.frameworks.baselib.network.http.util.URIUtils
import com.bytedance.helios.api.consumer.ReportParam
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler
import com.bytedance.lvpro.ttp.util.addReportParam
import com.bytedance.lvpro.ttp.util.getReportParamValue
import com.bytedance.privacy.region.RegionManager
import java.net.CookieHandler

/**
 * 为指定接口加地区相关的 cookie，query，header 等公共参数的处理器
 */
object CommonParamAdder : NetworkEventHandler {

    private const val TAG = "CommonParamAdder"

    /**
     * 处理网络请求事件，给指定的网络接口添加特定参数。
     *
     * @param event 网络请求事件，包含事件类型、服务信息等
     */
    override fun handleEvent(event: INetworkEvent) {
        // Other event types are ignored, because only NetworkApiEvent carries the path, url and
        // service used by every step below.
        if (event !is NetworkApiEvent) {
            return
        }

        runCatching {

            // add_param_cost is measured from here, so it covers the TNC, settings and header
            // steps and is always at least the add_header_cost recorded inside addReqHeaders.
            val startTime = System.currentTimeMillis()

            // 处理TNC请求
            handleTncRequest(event)

            // 处理settings请求
            handleSettingsRequest(event)

            // 获取地区和分发相关的公共Headers
            val headers = getCommonHeaders()

            // 添加请求头
            addReqHeaders(event, headers)

            // 记录添加公共参数所用的时间
            event.addReportParam(
                ReportParam(
                    "add_param_cost",
                    System.currentTimeMillis() - startTime,
                    "metric"
                )
            )
        }.onFailure {
            Log.e(TAG, "CommonParamAdder run error: $it")
            ExceptionPrinter.printStackTrace(it)
        }
    }

    /**
     * Merges the store-country headers, present only when the current region string is non-empty,
     * with the dispatch flag, which is always present; the two key sets never overlap, so merge
     * order does not matter.
     */
    private fun getCommonHeaders() = hashMapOf<String, String>().apply {
        putAll(CommonParamManager.getStoreCountryCodeHeaders())
        putAll(CommonParamManager.getDispatchHeaders())
    }

    /**
     * Builds one header from the replace_hit_types report param and one from replace_hit_keys,
     * each added only when the value is a non-empty list and written in the list's toString form;
     * a missing or non-list value adds nothing.
     */
    private fun getWrongParamHeaders(event: NetworkApiEvent) = hashMapOf<String, String>().also { headers ->
        (event.getReportParamValue("replace_hit_types") as? MutableList<*>)?.takeIf { it.isNotEmpty() }?.let {
            headers["looki-network-replace-hit-types"] = it.toString()
        }
        (event.getReportParamValue("replace_hit_keys") as? MutableList<*>)?.takeIf { it.isNotEmpty() }?.let {
            headers["looki-network-replace-hit-keys"] = it.toString()
        }
    }


    private fun addReqHeaders(event: NetworkApiEvent, headers: Map<String, String>) {
        val startTime = System.currentTimeMillis()
        // When the event has no service, no header is added, but the cost metric is still
        // recorded.
        event.service?.addHeaders(event, headers)
        event.addReportParam(
            ReportParam(
                "add_header_cost",
                System.currentTimeMillis() - startTime,
                "metric"
            )
        )
    }

    private fun handleTncRequest(event: NetworkApiEvent) {
        // 仅处理/passport/account/info的请求
        if (event.path?.contains("/passport/account/info") == true) {
            // 检查是否存在tnc设置的cookie，如果有就不加了
            // cookie存在时，立即返回，不添加任何cookie
            var hasCookieSetByTnc = false
            // The subdivision query is added before the cookie check, so it is sent even when a
            // store-country cookie already exists.
            runCatching {
                event.service?.let {
                    it.addQueries(event, mutableMapOf("cc_subdivision_id" to AppContext.subdivisionId))
                }
                // Cookies are looked up for the request URL with its query stripped; a null
                // handler or a null result leaves hasCookieSetByTnc false.
                val cookieManager = CookieHandler.getDefault()
                val allCookies =
                    cookieManager?.get(URIUtils.createUriWithOutQuery(event.url), null)

                if (cookieManager != null && allCookies != null) {
                    for (aCookie in allCookies.entries) {
                        for (cookieStr in aCookie.value) {
                            // A plain substring match on the cookie text is enough, e.g. a value
                            // like "store-country-code=XX; path=/" sets the flag.
                            if (cookieStr.contains("store-country-code")) {
                                hasCookieSetByTnc = true
                                break
                            }
                        }
                    }
                }
            }.onFailure {
                // If the lookup throws, the flag keeps whatever value it had, so when no match was
                // found yet the region cookies below are still added.
                Log.e(TAG, "CommonParamAdder handleTncRequest error: $it")
                ExceptionPrinter.printStackTrace(it)
            }

            if (hasCookieSetByTnc) {
                Log.d(TAG, "CommonParamAdder tnc has store region cookies")
                return
            }

            // 当地区有值且地区来源有效时，添加cookie
            if (LookiRegionManager.getStoreCountry().isNotEmpty() && LookiRegionManager.isRegionSrcValid()) {
                val cookies = hashMapOf(
                    CommonParamManager.STORE_COUNTRY_CODE to LookiRegionManager.getStoreCountry(),
                    CommonParamManager.STORE_COUNTRY_CODE_SRC to LookiRegionManager.getStoreCountrySrc()
                )
                event.service?.addCookies(event, cookies)
                Log.d(TAG, "CommonParamAdder tnc add cookies: $cookies")
            }
        }
    }

    private fun handleSettingsRequest(event: NetworkApiEvent) {
        // 替换/service/settings/v3请求上的地区参数
        if (event.path?.contains("/service/settings/v3") == true) {
            Log.d(
                TAG,
                "Region_LOG-before update_store_country_code_settings_v3, regionStr = ${RegionManager.getCurrentRegion().regionStr}, Url = ${event.url}"
            )
            // With an empty region string, the request keeps whatever store-country queries it
            // already had.
            if (RegionManager.getCurrentRegion().regionStr.isNotEmpty()) {
                // Removing both keys before adding them keeps one value per key, so a
                // store_country_code already on the URL is replaced by the current region string.
                event.service?.removeQueries(
                    event,
                    listOf(CommonParamManager.STORE_COUNTRY_CODE_PARAM, CommonParamManager.STORE_COUNTRY_CODE_SRC_PARAM)
                )
                event.service?.addQueries(event, mutableMapOf(CommonParamManager.STORE_COUNTRY_CODE_PARAM to RegionManager.getCurrentRegion().regionStr, CommonParamManager.STORE_COUNTRY_CODE_SRC_PARAM to RegionManager.getCurrentRegion().sourceStr))
            }

            Log.i(TAG, "Region_LOG-after update_store_country_code_settings_v3, Url = ${event.url}")
        }
    }

    override fun stage() = 1

    override fun priority() = 0
}
