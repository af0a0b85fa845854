/*
 * Decides for each outgoing HTTP(S) request whether it passes or is intercepted, and returns one
 * of four integer codes. handle is the entry point. It runs innerHandle, an ordered chain of
 * early-return checks: enablement, scheme, IP address, region, domain type and dataflow header,
 * then the block lists, CDN lists, cookie-store region lists and vgeo lists. Each check yields a
 * result code paired with a numeric strategy id. All rules are read again from
 * NetworkComponent.settings on every call, and domain-suffix matches can be memoized in four
 * concurrent caches. handle may turn an intercept into a pass in report-only mode, and at a
 * sampled rate it posts a monitoring event.
 */
package com.bytedance.helios.network.pipeline

import android.util.Log
import com.bytedance.apm.ApmAgent
import com.bytedance.helios.api.config.NetworkCondition
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize
import com.bytedance.helios.network.sampletrate.SampleRateManager
import com.bytedance.helios.sdk.HeliosEnvImpl
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * AG方案管控点
 */
object AgControl {
    /**
     * Result codes returned by handle; INTERCEPT and the two popup codes are the separate
     * interception outcomes that innerHandle's branches choose between.
     */
    const val PASS = 0
    const val INTERCEPT = 1
    const val INTERCEPT_POPUP_CODE2 = 2
    const val INTERCEPT_POPUP_CODE3 = 3

    const val AG_TAG = "AgControl"

    /**
     * Each cache serves exactly one domain list, because the key is the domain alone; sharing a
     * cache between lists would return another list's answer.
     */
    private val cdnCache = ConcurrentHashMap<String, Boolean>()
    private val cdnAllowCache = ConcurrentHashMap<String, Boolean>()
    private val hybridAllowSiteCache = ConcurrentHashMap<String, Boolean>()
    private val vgeoCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Returns whether domain, or one of its dot-separated suffixes, is in targetSet. The cache is
     * consulted only when enableDomainCache is on; otherwise every call rescans.
     */
    private fun isValidDomain(domain: String, targetSet: Set<String>, cache: MutableMap<String, Boolean>): Boolean {
        val enableDomainCache =
            NetworkComponent.settings?.networkConfig?.shutdownConfig?.enableDomainCache == true
        if (enableDomainCache) {
            // Concurrent callers may both miss and both compute, but for the same set they store
            // the same value.
            cache[domain]?.let { return it }
            val result = doCheckDomain(domain, targetSet)
            cache[domain] = result
            return result
        } else {
            return doCheckDomain(domain, targetSet)
        }
    }

    /**
     * Walks from the end of the domain toward the start and tests the text after each dot. For
     * "a.cdn.example.com" with set {"example.com"}, it tests "com", then "example.com", and
     * returns true.
     */
    private fun doCheckDomain(domain: String, targetSet: Set<String>): Boolean {
        for (i in domain.length - 1 downTo 0) {
            if (domain[i] == '.') {
                val suffix = domain.substring(i + 1, domain.length)
                if (targetSet.contains(suffix)) {
                    return true
                }
            }
        }
        // No suffix matched, so the whole domain is tested last; a domain without dots reaches
        // here directly.
        return targetSet.contains(domain)
    }

    /**
     * ag控制统一调用点
     */
    fun handle(scheme: String, domain: String, path: String, requestHeaders: Map<String, String>?): Int {
        // innerHandle makes the decision; the rest of this method only post-processes non-pass
        // results, and PASS is returned unchanged with no report.
        val result = innerHandle(scheme, domain, path, requestHeaders)
        var returnResult = result.result
        // Reported as "blocked"; it stays true unless report-only mode turns the intercept into a
        // pass.
        var reason = true
        if (result.result != PASS) {
            val agControlConfig = NetworkComponent.settings?.networkConfig?.agControlConfig
            // In report-only mode the caller receives PASS, but the sampled event still records
            // the strategy that would have blocked.
            if (agControlConfig?.reportOnlyWhenBlock == true) {
                reason = false
                returnResult = PASS
                Log.d(AG_TAG, "$domain pass as report only when block.")
            }

            // Sampling is independent of report-only mode; a missing config or rate hands 0.0 to
            // the sampler.
            if (SampleRateManager.generateSampleRateResult(agControlConfig?.reportSampleRate ?: 0.0)) {
                // The event is built and sent on the monitor thread, and the lambda only captures
                // locals that do not change after this point.
                MonitorThread.handler.post {
                    val allMetric = JSONObject()
                    allMetric.put("blocked", reason)
                    allMetric.put("agcStrategy", result.strategy)
                    allMetric.put("trigger_by", if (agControlConfig?.controlInSandbox == true) "sandbox" else "pumbaa")
                    allMetric.put("domain", domain)
                    allMetric.put("path", path)
                    allMetric.put("type", "action_report")
                    ApmAgent.monitorEvent("pns_network", allMetric, null, null)
                }
            }
        }
        return returnResult
    }

    /**
     * Checks run in a fixed order and the first match returns. Moving a check therefore changes
     * both the code and the strategy id reported for a request.
     */
    private fun innerHandle(scheme: String, domain: String, path: String, requestHeaders: Map<String, String>?): AgResult {
        val settings = NetworkComponent.settings
        val agControlConfig = settings?.networkConfig?.agControlConfig
        if (agControlConfig == null || !agControlConfig.agControlEnable) {
            Log.d(AG_TAG, "$domain pass as ag control false.")
            return PASS_RESULT
        }

        // The comparison is case-sensitive, so a scheme such as "HTTPS" passes here.
        if (scheme != "http" && scheme != "https") {
            Log.d(AG_TAG, "$domain pass as not http. scheme: $scheme")
            return PASS_RESULT
        }

        if (ValidDomainManager.isIPAddress(domain)) {
            Log.d(AG_TAG, "$domain pass as ip address")
            return PASS_RESULT
        }

        // Only requests from user regions listed in ttpRegion go on to be controlled.
        val region = HeliosEnvImpl.get().userRegion
        if (!HeliosEnvImpl.get().settings.ttpRegion.contains(region)) {
            Log.d(AG_TAG, "$domain pass as region $region")
            return PASS_RESULT
        }

        // 处理tt域名/bd域名
        val domainType = NetworkDomainRecognize.domainIdentityRecognize(domain)
        // With isBlockBd1st set, both tt_1st and bd_1st domains are controlled. A missing header,
        // or one of the two listed values, continues to the rules below. Any other header value,
        // for example "123", passes.
        if (agControlConfig.isBlockBd1st) {
            //控制多个第一方
            if (domainType == "tt_1st" || domainType == "bd_1st") {
                // bdfc还是未知头部需要拦截
                val dfId = requestHeaders?.get("x-tt-dataflow-id")
                if (dfId != null && dfId != "671088640" && dfId != "671088895") {
                    return PASS_RESULT
                }
            } else {
                return PASS_RESULT
            }
        } else {
            //只控制tt第一方
            if (domainType != "tt_1st") {
                // Without isBlockBd1st, every domain type except tt_1st passes.
                Log.d(AG_TAG, "$domain pass as domain type: $domainType")
                return PASS_RESULT
            } else {
                // bdfc还是未知头部需要拦截
                val dfId = requestHeaders?.get("x-tt-dataflow-id")
                // Here only a missing header or "671088640" continues; any other dataflow id
                // passes.
                if (dfId != null && dfId != "671088640") {
                    Log.d(AG_TAG, "$domain pass as dfid: $dfId")
                    return PASS_RESULT
                }
            }
        }

        // Each strategy below applies only when its id string is contained in
        // agControlStrategyEnable.
        val agStrategyEnable = agControlConfig.agControlStrategyEnable

        // The all-block list is checked before the hybrid/native split, so it applies to both
        // kinds of request.
        if (agStrategyEnable.contains("16") && inAllBlockList(domain, path)) {
            Log.d(AG_TAG, "$domain intercept and popup as in all block list.")
            return AgResult(INTERCEPT_POPUP_CODE2, 16)
        }

        // A request counts as hybrid only when this header equals "hybrid" exactly; everything
        // else, including a missing header, takes the native branches.
        val isHybridRequest = requestHeaders?.get("x-metasec-event-source") == "hybrid"
        if (isHybridRequest) {
            if (agStrategyEnable.contains("14") && inHybridBlockList(domain, path)) {
                Log.d(AG_TAG, "$domain intercept and popup as in hybrid block list.")
                return AgResult(INTERCEPT_POPUP_CODE2, 14)
            }
            val hybridOriginUrl = requestHeaders?.get("x-metasec-hybrid-origin-url")
            if (hybridOriginUrl != null) {
                // A malformed origin URL gives a null host, so the allow-site check is skipped and
                // the request falls through to the CDN rules.
                val host = try {
                    URL(hybridOriginUrl)
                } catch (e: Exception) {
                    null
                }?.host
                host?.let {
                    val hybridAllowSite = agControlConfig.agHybridAllowSite
                    // The allow-site list is matched against the host of the page's origin URL,
                    // not against the requested domain.
                    if (hybridAllowSite.isNotEmpty() && isValidDomain(it, hybridAllowSite, hybridAllowSiteCache)) {
                        Log.d(AG_TAG, "$domain pass as allow hybrid site.")
                        return PASS_RESULT
                    }
                }
            }
        } else {
            if (agStrategyEnable.contains("15") && inNativeBlockList(domain, path)) {
                Log.d(AG_TAG, "$domain intercept and popup as in native block list.")
                return AgResult(INTERCEPT_POPUP_CODE2, 15)
            }
        }

        // CDN域名
        val cdnDomainList = agControlConfig.cdnDomainList
        // Every path inside this block returns, so CDN domains never reach the cookie-store or
        // vgeo rules below.
        if (cdnDomainList.isNotEmpty() && isValidDomain(domain, cdnDomainList, cdnCache)) {
            var allowForCdn = false
            val cdnDomainAllowList = agControlConfig.cdnDomainAllowList
            // When a cdnAllowList condition is configured it takes precedence, and
            // cdnDomainAllowList is consulted only when that condition is null.
            if (agControlConfig.cdnAllowList != null) {
                allowForCdn = inCdnAllowList(domain, path)
            } else if (cdnDomainAllowList.isNotEmpty()) {
                allowForCdn = isValidDomain(domain, cdnDomainAllowList, cdnAllowCache)
            }
            // 在白名单内不管控
            if (allowForCdn) {
                Log.d(AG_TAG, "$domain pass as allow cdn.")
                return PASS_RESULT
            }

            // A match in agControlList exempts the CDN request before any CDN strategy is applied.
            if (matchAgSchema(domain, path)) {
                Log.d(AG_TAG, "$domain pass as match schema.")
                return PASS_RESULT
            }
            if (isHybridRequest && agStrategyEnable.contains("6")) {
                Log.d(AG_TAG, "$domain intercept and popup as cdn")
                return AgResult(INTERCEPT_POPUP_CODE2, 6)
            }

            if (!isHybridRequest && agStrategyEnable.contains("3")) {
                Log.d(AG_TAG, "$domain intercept and popup as cdn")
                return AgResult(INTERCEPT_POPUP_CODE2, 3)
            }
            Log.d(AG_TAG, "$domain pass as strategy close")
            return PASS_RESULT
        }

        // The header is looked up by the exact key "User-Agent".
        var skipForSpecialUa = (agControlConfig.skipForSpecialUA && requestHeaders?.get("User-Agent")?.contains("BytedanceWebview/") == true)
        // The special User-Agent and the cookie-store allow list both pass the request before any
        // block-list or vgeo rule is evaluated.
        if (skipForSpecialUa || inCookieStoreRegionAllowList(domain, path)) {
            Log.d(AG_TAG, "$domain pass as cookie store region allow list.")
            return PASS_RESULT
        }
        // 域合规能力被控制
        if (inCookieStoreRegionBlockList(domain, path)) {
            // vgeo
            val vgeoDomainList = agControlConfig.vgeoDomainList
            // With an empty vgeo list this takes skipForSpecialUa, which is false here because a
            // true value already returned above, so the vgeo strategies are then skipped.
            val inVgeo =  if (vgeoDomainList.isNotEmpty()) isValidDomain(domain, vgeoDomainList, vgeoCache) else skipForSpecialUa
            if (inVgeo) {
                if (isHybridRequest && agStrategyEnable.contains("8")) {
                    Log.d(AG_TAG, "$domain intercept as in vgeo domain list.")
                    return AgResult(INTERCEPT, 8)
                }
                if (!isHybridRequest && agStrategyEnable.contains("10")) {
                    Log.d(AG_TAG, "$domain intercept as in vgeo domain list.")
                    return AgResult(INTERCEPT, 10)
                }
            }

            // The schema match is checked after the vgeo strategies, so a vgeo intercept wins over
            // it.
            if (matchAgSchema(domain, path)) {
                Log.d(AG_TAG, "$domain pass as match schema.")
                return PASS_RESULT
            }
            if (isHybridRequest && agStrategyEnable.contains("4")) {
                Log.d(AG_TAG, "$domain intercept as not match schema.")
                return AgResult(INTERCEPT, 4)
            }
            if (!isHybridRequest && agStrategyEnable.contains("1")) {
                Log.d(AG_TAG, "$domain intercept as not match schema.")
                return AgResult(INTERCEPT, 1)
            }
            Log.d(AG_TAG, "$domain pass as strategy close")
            return PASS_RESULT
        } else {
            // vgeo
            val vgeoDomainList = agControlConfig.vgeoDomainList
            // Same fallback as above: with an empty vgeo list, inVgeo is false at this point.
            val inVgeo =  if (vgeoDomainList.isNotEmpty()) isValidDomain(domain, vgeoDomainList, vgeoCache) else skipForSpecialUa
            if (inVgeo) {
                if (isHybridRequest && agStrategyEnable.contains("9")) {
                    Log.d(AG_TAG, "$domain intercept and popup as in vgeo domain list.")
                    // This branch uses INTERCEPT_POPUP_CODE3, unlike the non-vgeo strategies 5 and
                    // 2 below, which use INTERCEPT_POPUP_CODE2.
                    return AgResult(INTERCEPT_POPUP_CODE3, 9)
                }
                if (!isHybridRequest && agStrategyEnable.contains("11")) {
                    Log.d(AG_TAG, "$domain intercept and popup as in vgeo domain list.")
                    return AgResult(INTERCEPT_POPUP_CODE3, 11)
                }
            }

            if (matchAgSchema(domain, path)) {
                Log.d(AG_TAG, "$domain pass as match schema.")
                return PASS_RESULT
            }
            if (isHybridRequest && agStrategyEnable.contains("5")) {
                Log.d(AG_TAG, "$domain intercept and popup as not match schema.")
                return AgResult(INTERCEPT_POPUP_CODE2, 5)
            }
            if (!isHybridRequest && agStrategyEnable.contains("2")){
                Log.d(AG_TAG, "$domain intercept and popup as not match schema.")
                return AgResult(INTERCEPT_POPUP_CODE2, 2)
            }
            Log.d(AG_TAG, "$domain pass as strategy close")
            return PASS_RESULT
        }
    }

    /**
     * A shared pass result with strategy 0. Because AgResult is a data class, it equals any
     * AgResult(0, 0).
     */
    private val PASS_RESULT = AgResult(PASS, 0)

    /**
     * Returns true when any domain condition accepts the domain. Failing that, it tries the path
     * conditions, and then the URL conditions on domain and path joined without a separator, for
     * example "a.com" + "/x" gives "a.com/x". A null condition gives false.
     */
    private fun matchCondition(domain: String, path: String, condition: NetworkCondition?): Boolean {
        return if (condition != null) {
            val domainCondition = condition.domainCondition.firstOrNull { it.decision(domain) }
            if (domainCondition != null) {
                true
            } else {
                val pathCondition = condition.pathCondition.firstOrNull { it.decision(path) }
                if (pathCondition != null) {
                    true
                } else {
                    val urlCondition = condition.urlCondition.firstOrNull { it.decision("$domain$path") }
                    urlCondition != null
                }
            }
        } else {
            false
        }
    }

    /**
     * This and the following list helpers read their condition from settings on every call, so a
     * config update applies to the next request.
     */
    private fun inAllBlockList(domain: String, path: String): Boolean {
        val allBlockList = NetworkComponent.settings?.networkConfig?.agControlConfig?.allBlockList
        return matchCondition(domain, path, allBlockList)
    }

    private fun inHybridBlockList(domain: String, path: String): Boolean {
        val hybridBlockList = NetworkComponent.settings?.networkConfig?.agControlConfig?.hybridBlockList
        return matchCondition(domain, path, hybridBlockList)
    }

    private fun inNativeBlockList(domain: String, path: String): Boolean {
        val nativeBlockList = NetworkComponent.settings?.networkConfig?.agControlConfig?.nativeBlockList
        return matchCondition(domain, path, nativeBlockList)
    }

    /**
     * Public: it exposes the agControlList schema match that innerHandle uses to exempt requests
     * from the CDN, block-list and fallback strategies.
     */
    fun matchAgSchema(domain: String, path: String): Boolean {
        val domainCondition = NetworkComponent.settings?.networkConfig?.agControlConfig?.agControlList
        return matchCondition(domain, path, domainCondition)
    }

    private fun inCookieStoreRegionAllowList(domain: String, path: String): Boolean {
        val allowList = NetworkComponent.settings?.networkConfig?.agControlConfig?.cookieStoreRegionAllowList
        return matchCondition(domain, path, allowList)
    }

    private fun inCookieStoreRegionBlockList(domain: String, path: String): Boolean {
        val blockList = NetworkComponent.settings?.networkConfig?.agControlConfig?.cookieStoreRegionBlockList
        return matchCondition(domain, path, blockList)
    }

    private fun inCdnAllowList(domain: String, path: String): Boolean {
        val allowList = NetworkComponent.settings?.networkConfig?.agControlConfig?.cdnAllowList
        return matchCondition(domain, path, allowList)
    }
}
