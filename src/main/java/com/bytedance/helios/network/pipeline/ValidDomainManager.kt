/*
 * Decides, for each outgoing network API event, whether its domain may go through. It uses two
 * domain sets built from proxy callbacks and the shutdown config. initAllowList must run first:
 * until it sets the initialized flag, handleEvent ignores events, and isValid and isOnePartyDomain
 * answer true. flushSettings rebuilds both sets and empties their lookup caches, and every lookup
 * goes through isValidDomain, which may memoize checkDomain's suffix match. handleEvent walks a
 * fixed chain of exemptions (first-party HTTPS upgrade, preset exemption ids, webview origin,
 * dfid, allow list, Google); only events that pass none of them are marked, reported and, under
 * the "fuse" action, dropped.
 */
package com.bytedance.helios.network.pipeline

import android.util.Log
import com.bytedance.bpea.transmit.StackManager
import com.bytedance.helios.api.config.ShutdownConfig
import com.bytedance.helios.api.consumer.ApmEvent
import com.bytedance.helios.api.consumer.ReportParam
import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.common.utils.CostTimeline
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.constant.Constant
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.service.ReplaceConfig
import com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize
import com.bytedance.pumbaa.base.CommonProxy
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object ValidDomainManager {
    /**
     * First-party domains only. flushSettings replaces this set whole rather than changing it, and
     * copies every entry into allowList as well.
     */
    private var onePartyDomainList = hashSetOf<String>()

    /**
     * Holds first-party and third-party domains, plus regression domains during regression tests.
     * handleEvent and isValid read it.
     */
    private var allowList = hashSetOf<String>()

    /**
     * Memoized checkDomain results against onePartyDomainList, keyed by the full domain. It is
     * filled only while enableDomainCache is on.
     */
    private val onePartyCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Memoized checkDomain results against allowList, keyed by the full domain. It is filled only
     * while enableDomainCache is on.
     */
    private val allowListCache = ConcurrentHashMap<String, Boolean>()

    /**
     * initAllowList sets this after the first flush. It stays false in kids mode.
     */
    private val isInitialized = AtomicBoolean(false)

    /**
     * When the "is_kids_mode" status getter returns true, nothing runs and the manager stays
     * uninitialized. Otherwise the first flush is timed and reported in microseconds: 2,500,000 ns
     * elapsed gives 2500.0.
     */
    fun initAllowList(commonProxy: CommonProxy, config: ShutdownConfig) {
        commonProxy.sceneStatusGetter["is_kids_mode"]?.invoke()?.takeIf { it } ?.let {
            Log.d(TAG, "Skip init as kids mode.")
            return
        }
        val startTime = System.nanoTime()
        flushSettings(commonProxy, config)
        val endTime = System.nanoTime()
        isInitialized.set(true)
        val cost = (endTime - startTime) / 1000f
        Log.d(TAG, "Initialized cost $cost us.")
        Reporter.report(ApmEvent.createForPerfUs().apply {
            addMetric("initDomainAllowList", cost)
        })
    }

    /**
     * Fresh sets are built and only then assigned, so a half-filled set is never stored in the
     * fields. Both caches are cleared afterwards so answers computed from the previous lists do
     * not outlive them.
     */
    fun flushSettings(commonProxy: CommonProxy, config: ShutdownConfig) {
        // This local set shadows the field until the assignment below.
        val onePartyDomainList = hashSetOf<String>().apply {
            commonProxy.onePartyDomainList?.let {
                addAll(it.invoke())
            }
            if (config.onePartyDomains.isNotEmpty()) {
                addAll(config.onePartyDomains)
            }
        }
        // The set starts from the first-party domains, so any first-party domain also passes the
        // allow-list check.
        allowList = hashSetOf<String>().apply {
            addAll(onePartyDomainList)
            commonProxy.thirdPartyDomainList?.let {
                addAll(it.invoke())
            }
            if (config.thirdPartyDomains.isNotEmpty()) {
                addAll(config.thirdPartyDomains)
            }
            // Regression domains are added only when NetworkComponent.isRegressionTest is true.
            if (NetworkComponent.isRegressionTest) {
                if (config.regressionDomains.isNotEmpty()) {
                    addAll(config.regressionDomains)
                }
            }
        }
        this.onePartyDomainList = onePartyDomainList
        onePartyCache.clear()
        allowListCache.clear()
    }

    /**
     * Only NetworkApiEvents for a listed network API scene or for URLConnection open are handled,
     * and only if not already filtered. Every return before the end leaves the request undropped
     * and skips the cost log.
     */
    fun handleEvent(event: INetworkEvent, costTimeline: CostTimeline) {
        val scene = event.baseEvent.invokeContext.id
        if (event is NetworkApiEvent && (Constant.NETWORK_APIS.contains(scene) || Constant.ID_URLCONNECTION_OPEN_CONNECTION == scene) && !event.baseEvent.handleResult.isFilter) {
            if (!isInitialized.get()) {
                return
            }
            val config = NetworkComponent.settings?.networkConfig?.shutdownConfig
            // True when the event source is "hybrid". Such events use hybridAllowListAction and
            // the webview-origin checks below; other events use nativeAllowListAction and may
            // report stacks.
            val isNativeEvent = event.baseEvent.eventSource == "hybrid"
            val allowListAction = if (isNativeEvent) {
                config?.hybridAllowListAction
            } else {
                config?.nativeAllowListAction
            }
            // A missing domain, a dotless host such as "localhost", or an IPv4 literal ends
            // handling with nothing marked.
            val domain = event.domain ?: return
            if (!domain.contains(".")) {
                return
            }
            if (isIPAddress(domain)) {
                return
            }

            // With autoReplaceHttp on, a first-party domain is always exempt. An http request is
            // also rewritten to https and flagged as modified, and it is reported when the modify
            // sample rate allows.
            if (config?.autoReplaceHttp == true) {
                if (isValidDomain(domain, onePartyDomainList, onePartyCache)) {
                    if (event.scheme == "http") {
                        event.service?.replaceScheme(event, mapOf("http" to ReplaceConfig("https")))
                        event.baseEvent.monitorScenes.add("allow_list_auto_replace_http_2_https")
                        event.baseEvent.finalModified = true
                        if (event.shutdownSampleRateModel.modifySampleRate) {
                            event.baseEvent.reportTags.add("shutdown")
                            event.baseEvent.handleResult.report = true
                        }
                        Log.d(TAG, event.url + ": allow_list_auto_replace_http_2_https")
                    }
                    Log.d(TAG, "Exempt request $domain, because of hit allow list")
                    return
                }
            }

            // "unable" turns the allow list off for this source, but only after the HTTP upgrade
            // step has run.
            if (allowListAction == "unable") {
                return
            }

            // An exemption id already set upstream means the request goes through untouched.
            val id = event.exemptedId
            if (!id.isNullOrEmpty()) {
                return
            }

            event.headers

            if (isNativeEvent) {
                // Each match below records its id both as exemptedId and in exemptedList, then
                // stops.
                if (event.baseEvent.extraInfo["is_isolate"] == true) {
                    event.exemptedId = "1048578"
                    event.exemptedList.add("1048578")
                    return
                }

                // hybridOriginUrl takes precedence over the webview_url entry of bizChannelTrace.
                // When neither is present, the else branch records a no-URL report.
                val bizChannelTrace = event.hybridOriginUrl ?: event.bizChannelTrace?.get("webview_url")
                if (bizChannelTrace != null) {
                    if (bizChannelTrace.startsWith("https://www.video-app.example/link")) {
                        event.exemptedId = "1052673"
                        event.exemptedList.add("1052673")
                        Log.d(TAG, "Exempt request $domain, because of seclink")
                        return
                    }
                    if (bizChannelTrace.startsWith("https://oec-api.video-api.example/view/fe_app_ecommerce_customer_service/")) {
                        event.exemptedId = "1052675"
                        event.exemptedList.add("1052675")
                        Log.d(TAG, "Exempt request $domain, because of ecommerce customer")
                        return
                    }
                    if (bizChannelTrace == "https://inapp.video-api.example/web-inapp/income-wallet/kyc-info-input") {
                        event.exemptedId = "1052676"
                        event.exemptedList.add("1052676")
                        Log.d(TAG, "Exempt request $domain, because of pipo ttlive kyc")
                        return
                    }
                    if (bizChannelTrace.startsWith("https://www.video-app.example/@") || bizChannelTrace.startsWith("http://www.video-app.example/@")) {
                        event.exemptedId = "1052677"
                        event.exemptedList.add("1052677")
                        Log.d(TAG, "Exempt request $domain, because of profile")
                        return
                    }
                    if (bizChannelTrace.startsWith("https://www.video-app.example/coin") || bizChannelTrace.startsWith("http://www.video-app.example/coin")) {
                        event.exemptedId = "1052678"
                        event.exemptedList.add("1052678")
                        Log.d(TAG, "Exempt request $domain, because of coin")
                        return
                    }
                    if (bizChannelTrace.startsWith("https://oec-api.video-api.example/view/fe_app_ecommerce_pay_middle/index.html")) {
                        event.exemptedId = "1052679"
                        event.exemptedList.add("1052679")
                        Log.d(TAG, "Exempt request $domain, because of pay middle")
                        return
                    }
                    if (bizChannelTrace == "https://lf16-web.video-cdn.example/obj/ies-hotsoon-draft-sg/magellan_ecommerce/fa515bd1-b1a1-48dc-ad0d-bc843ca5caef_en.html") {
                        event.exemptedId = "1052680"
                        event.exemptedList.add("1052680")
                        Log.d(TAG, "Exempt request $domain, because of MIS")
                        return
                    }

                    // A malformed URL gives null here, so the host checks are skipped and the
                    // request falls through to the dfid checks.
                    val bizChannelTraceUrl = runCatching {
                        URL(bizChannelTrace)
                    } .getOrNull()
                    val host = bizChannelTraceUrl?.host
                    if (host != null) {
                        val identity = NetworkDomainRecognize.domainIdentityRecognize(host)
                        // Any identity other than "tt_1st" for the page host exempts the request.
                        // Only pages on first-party hosts continue to the remaining checks.
                        if (identity != "tt_1st") {
                            event.exemptedId = "1048577"
                            event.exemptedList.add("1048577")
                            Log.d(TAG, "Exempt request $domain, because of Webview request initiated by a third party")
                            return
                        }

                        val path = bizChannelTraceUrl.path
                        if (path.startsWith("/promotion/caravel/fe/ecom_promotion_caravel_h5")) {
                            event.exemptedId = "1052674"
                            event.exemptedList.add("1052674")
                            Log.d(TAG, "Exempt request $domain, because of promotion")
                            return
                        }
                    }
                } else {
                    // Requests with no page URL continue only when controlWebviewWithNoUrl is
                    // true. The report parameter is added either way.
                    Log.d("SparkSecurityEvent", "$domain $WEBVIEW_NO_URL")
                    event.baseEvent.reportParams.add(ReportParam(WEBVIEW_NO_URL, true))
                    if (config?.controlWebviewWithNoUrl != true) {
                        return
                    }
                }
            }

            // Matching is by substring, so a dfid containing a listed number anywhere is exempt.
            // The first matching rule sets the id.
            val dfid = event.dfid
            if (dfid != null) {
                if (dfid.contains("671089411") || dfid.contains("671089410") || dfid.contains("671088644")) {
                    event.exemptedId = "1118209"
                    event.exemptedList.add("1118209")
                    Log.d(TAG, "Exempt request $domain, because of commercialize")
                    return
                }
                if (dfid.contains("671088649")) {
                    event.exemptedId = "1118211"
                    event.exemptedList.add("1118211")
                    Log.d(TAG, "Exempt request $domain, because of image")
                    return
                }
                if (dfid.contains("671088647")) {
                    event.exemptedId = "1118210"
                    event.exemptedList.add("1118210")
                    Log.d(TAG, "Exempt request $domain, because of sccnet")
                    return
                }
            }

            // The allow list is consulted only after every id-based exemption has been tried.
            if (isValidDomain(domain, allowList, allowListCache)) {
                Log.d(TAG, "Exempt request $domain, because of hit allow list")
                return
            }


            // This is a substring test: "maps.google.com" is exempt, while "google.cn", or any
            // domain containing "cn", is not.
            if (domain.contains("google") && !domain.contains("cn")) {
                Log.d(TAG, "Exempt request $domain, because of Google")
                return
            }

            // Only "fuse" drops the request, answering 410. Any other action lets it through but
            // still marks it below.
            if (allowListAction == "fuse") {
                event.service?.dropRequest(event, 410, "Only domain names on the allow-list can be requested.")
                event.baseEvent.handleResult.fuse = true
            }
            event.baseEvent.monitorScenes.add(NOT_IN_ALLOW_DOMAINS)
            // The request is reported only when the fuse sample rate allows.
            if (event.shutdownSampleRateModel.fuseSampleRate) {
                event.baseEvent.reportTags.add("shutdown")
                event.baseEvent.handleResult.report = true
            }

            // Stacks are collected only for events whose source is not "hybrid" and only when
            // reportStack is on. A cross-thread stack is preferred; otherwise the current thread's
            // stack comes from a new Throwable.
            if (!isNativeEvent) {
                if (config?.reportStack == true) {
                    val result = StackManager.getCrossThreadStackInfo(false)
                    val stackList = result.stackList
                    val stack = if (!stackList.isNullOrEmpty()) {
                        StackTraceUtils.getMultiStack(stackList)
                    } else {
                        StackTraceUtils.getStack(Throwable())
                    }
                    event.baseEvent.reportParams.add(ReportParam("stack", stack, "log_extra", true))
                    Log.d(TAG, "Block request $domain, stack: $stack")
                } else {
                    Log.d(TAG, "Block request $domain")
                }
            } else {
                Log.d(TAG, "Block request $domain")
            }

            // This cost is logged only on the marking path.
            costTimeline.logCostTime("shutdown_fuse_action_${event.baseEvent.eventType}")
        }
    }

    /**
     * Answers true before initialization, so callers allow every domain until initAllowList has
     * run.
     */
    fun isValid(domain: String): Boolean {
        if (!isInitialized.get()) {
            return true
        }
        return isValidDomain(domain, allowList, allowListCache)
    }

    /**
     * Answers true before initialization, like isValid, but checks against first-party domains
     * only.
     */
    fun isOnePartyDomain(domain: String): Boolean {
        if (!isInitialized.get()) {
            return true
        }
        return isValidDomain(domain, onePartyDomainList, onePartyCache)
    }

    /**
     * With enableDomainCache off, the cache is neither read nor written, and missing settings
     * count as off. With it on, the first lookup of a domain stores checkDomain's answer until
     * flushSettings clears it.
     */
    private fun isValidDomain(domain: String, targetSet: Set<String>, cache: MutableMap<String, Boolean>): Boolean {
        val useDomainCache = NetworkComponent.settings?.networkConfig?.shutdownConfig?.enableDomainCache ?: false
        if (useDomainCache) {
            val key = domain
            val cacheValue: Boolean? = cache[key]
            if (cacheValue != null) {
                return cacheValue
            }

            val realValue = checkDomain(domain, targetSet)
            cache[key] = realValue

            return realValue
        }

        return checkDomain(domain, targetSet)

    }

    // Matches the last two or three labels of the domain, then the whole domain.
    private fun checkDomain(domain: String, targetSet: Set<String>): Boolean {
        // Scanning runs from the end. For "img.cdn.example.com", the second dot yields
        // "example.com" and the third yields "cdn.example.com", then the scan stops. "x.com" has
        // one dot, so only the whole domain is tested.
        var dotCount = 0
        for (i in domain.length - 1 downTo 0) {
            if (domain[i] == '.') {
                dotCount++
                if (dotCount == 2) {
                    val secondLastPart = domain.substring(i + 1, domain.length)
                    if (targetSet.contains(secondLastPart)) {
                        return true
                    }

                }

                if (dotCount == 3) {
                    val thirdLastPart = domain.substring(i + 1, domain.length)
                    if (targetSet.contains(thirdLastPart)) {
                        return true
                    }
                    // Suffixes longer than three labels are never tried; after this, only the full
                    // domain is compared.
                    break
                }
            }
        }

        return targetSet.contains(domain)
    }

    fun isIPAddress(input: String): Boolean {
        val parts = input.split(".")
        if (parts.size != 4) {
            return false
        }
        return parts.all { it.toIntOrNull() in 0..255 }
    }

    private const val TAG = "Helios:Network-White"

    /**
     * Added to monitorScenes for every request that passes no exemption.
     */
    const val NOT_IN_ALLOW_DOMAINS = "not_in_allow_domains"

    const val WEBVIEW_NOT_IN_ALLOW_DOMAINS = "webview_not_in_allow_domains"

    /**
     * Used both as log text and as the report parameter name for webview requests with no page
     * URL.
     */
    private const val WEBVIEW_NO_URL = "webview_with_no_url"
}
