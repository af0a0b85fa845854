/*
 * Decides, per network event, which reporting strategies the event hits, then sends one APM event
 * that lists them. Java API events from three base invocation ids pass through handleSync, which
 * handles the stack-keyed strategy, and through handleAsync, which handles the domain-plus-path
 * and allow-list strategies. Native events only get a sampled tag in handleAsync. Each hit is
 * written with its sample rate into the event's shared strategyIds map, and per-strategy
 * deduplication checkers stop repeated keys from being tagged twice. Once the map is non-empty,
 * the event is built, stamped with version categories in reportApm and handed to Reporter.
 */
package com.bytedance.helios.network.pipeline

import android.util.Log
import com.bytedance.helios.api.consumer.ApmEvent
import com.bytedance.helios.api.consumer.Event
import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkCppEvent
import com.bytedance.helios.network.sampletrate.SampleRateManager
import com.bytedance.helios.network.util.GsonUtils
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.sampler.MurmurHash3
import com.bytedance.helios.sdk.utils.PackageInfoUtil
import com.bytedance.pumbaa.common.business.SignalCenter
import com.bytedance.pumbaa.common.business.lifecycle.ProcessLifecycle
import com.bytedance.pumbaa.common.business.utils.DeduplicationChecker
import com.bytedance.pumbaa.common.business.utils.RoMI
import com.ss.android.ugc.aweme.legoImp.task.pumbaa.pl.PLService
import org.json.JSONException
import org.json.JSONObject

object StrategyManager {
    /**
     * Strategy ids serve as keys in two places: the configured strategySamples map and the event's
     * strategyIds map, whose keys are sent in the report.
     */
    const val STRATEGY_TTNET_JAVA_NORMAL = "2010"
    const val STRATEGY_TTNET_CPP_NORMAL = "2011"
    const val STRATEGY_NET_JAVA_WITHOUT_DFID = "2012"
    const val STRATEGY_NET_CPP_WITHOUT_DFID = "2013"
    const val STRATEGY_NET_JAVA_WITHOUT_DFID_STACK = "2014"
    const val STRATEGY_NET_JAVA_AG_CONTROL = "2015"
    const val STRATEGY_NET_CPP_AG_CONTROL = "2016"
    const val STRATEGY_SANDBOX_NOT_TTNET = "2017"

    // 本地单机去重
    val deduplicationCheckers = mutableMapOf<String, DeduplicationChecker>()

    /**
     * Lists the strategies that deduplicate. STRATEGY_TTNET_CPP_NORMAL is not among them, which
     * matches handleAsync tagging it on sampling alone.
     */
    val NEED_DEDUPLICATION_STRATEGIES = listOf(
            STRATEGY_SANDBOX_NOT_TTNET,
            STRATEGY_NET_JAVA_WITHOUT_DFID,
            STRATEGY_NET_CPP_WITHOUT_DFID,
            STRATEGY_NET_JAVA_WITHOUT_DFID_STACK,
            STRATEGY_NET_JAVA_AG_CONTROL,
            STRATEGY_NET_CPP_AG_CONTROL
    )

    /**
     * Invocation ids of the Java network APIs that both handlers accept; a NetworkApiEvent with
     * any other id is ignored.
     */
    private val BASE_JAVA_NETWORK_API = setOf(400001, 400101, 400203)

    @Throws(JSONException::class)
    fun handleSync(event: INetworkEvent) {
        // A fused event is dropped before any sampling or reporting; handleAsync has no such
        // check.
        if (event.baseEvent.handleResult.isFuse) {
            return
        }

        val networkConfig = HeliosEnvImpl.get().settings.networkConfig

        if (event is NetworkApiEvent) {
            if (BASE_JAVA_NETWORK_API.contains(event.baseEvent.invokeContext.id)) {
                // Only requests without a dfid count, and the literal "pns-null" is treated like
                // null or empty, since it is the placeholder this object writes for missing
                // values.
                if (event.dfid.isNullOrEmpty() || event.dfid == "pns-null") { //非dfid请求
                    val config = networkConfig.strategySamples[STRATEGY_NET_JAVA_WITHOUT_DFID_STACK]
                    // A strategy missing from config falls back to a rate of 0.0 instead of
                    // failing.
                    val sample = config?.sample ?: 0.0
                    if (SampleRateManager.generateSampleRateResult(sample)) {
                        val key = event.domain + event.path
                        // The stack is taken from a fresh Throwable only after sampling passes, so
                        // unsampled calls skip that cost. Adding it to the key makes the same
                        // domain and path from different call sites count as distinct keys.
                        val stack = StackTraceUtils.getStack(Throwable())
                        val keyWithTrace = key + stack
                        val keyWithTraceHashCode = MurmurHash3.hash64(keyWithTrace.toByteArray())
                        // existOrAdd both checks and records the hash, so only the first sighting
                        // returns false. If no checker is registered for this strategy, the call
                        // yields null, which is not false, so the event is logged as a duplicate
                        // and left untagged.
                        if (deduplicationCheckers[STRATEGY_NET_JAVA_WITHOUT_DFID_STACK]?.existOrAdd(keyWithTraceHashCode) == false) {
                            Log.d("Helios:Network-Report", "$STRATEGY_NET_JAVA_WITHOUT_DFID_STACK report $key")
                            event.baseEvent.strategyIds[STRATEGY_NET_JAVA_WITHOUT_DFID_STACK] = sample
                            // Stored on the base event because createJavaNetApmEvent reads
                            // stackTrace later to add the stack extra; setting it after the build
                            // would leave the stack out.
                            event.baseEvent.stackTrace = stack
                        } else {
                            Log.d("Helios:Network-Report", "$STRATEGY_NET_JAVA_WITHOUT_DFID_STACK duplicate $key")
                        }
                    }
                    // Reports whenever any strategy id is present, including ids put there before
                    // this method ran. Example: strategyIds {"2014" to 0.5} becomes
                    // {"2014":{"samples":"0.5"}} in the strategy_samples extra.
                    if (event.baseEvent.strategyIds.size > 0) {
                        val jsonObj = JSONObject()
                        event.baseEvent.strategyIds.forEach { (strategyId, sample) ->
                            val subObj = JSONObject()
                            subObj.put("samples", sample.toString())
                            jsonObj.put(strategyId, subObj)
                        }
                        val apmEvent = createJavaNetApmEvent(event)
                        apmEvent.addExtra("strategy_samples", jsonObj.toString())
                        reportApm(apmEvent)
                    }
                }
            }
        }
    }

    /**
     * 根据配置采样率生成命中的策略列表
     */
    fun handleAsync(event: INetworkEvent) {
        val networkConfig = HeliosEnvImpl.get().settings.networkConfig

        if (event is NetworkApiEvent) {
            if (BASE_JAVA_NETWORK_API.contains(event.baseEvent.invokeContext.id)) {
                if (event.dfid.isNullOrEmpty() || event.dfid == "pns-null") { //非dfid数据
                    // Uses the same dfid filter as handleSync but keys on domain plus path only,
                    // so each endpoint is tagged once per checker whatever the call site.
                    val config = networkConfig.strategySamples[STRATEGY_NET_JAVA_WITHOUT_DFID]
                    val sample = config?.sample ?: 0.0
                    if (SampleRateManager.generateSampleRateResult(sample)) {
                        val key = event.domain + event.path
                        val keyHashCode = MurmurHash3.hash64(key.toByteArray())
                        if (deduplicationCheckers[STRATEGY_NET_JAVA_WITHOUT_DFID]?.existOrAdd(keyHashCode) == false) {
                            Log.d("Helios:Network-Report", "$STRATEGY_NET_JAVA_WITHOUT_DFID report $key")
                            event.baseEvent.strategyIds[STRATEGY_NET_JAVA_WITHOUT_DFID] = sample
                        } else {
                            Log.d("Helios:Network-Report", "$STRATEGY_NET_JAVA_WITHOUT_DFID duplicate $key")
                        }
                    }
                }

                // The allow-list strategy is checked for every base Java API event, whether or not
                // it has a dfid.
                val agControlSampleConfig = networkConfig.strategySamples[STRATEGY_NET_JAVA_AG_CONTROL]
                val agControlSample = agControlSampleConfig?.sample ?: 0.0
                if (SampleRateManager.generateSampleRateResult(agControlSample)) {
                    val userRegion = HeliosEnvImpl.get().userRegion
                    // Goes on only when settings exist and their ttpRegion contains the user's
                    // region; a null settings or ttpRegion skips this strategy.
                    if (NetworkComponent.settings?.ttpRegion?.contains(userRegion) == true) { //命中ttpRegion
                        if (ValidDomainManager.isOnePartyDomain(event.domain ?: "")) { //命中一方域名
                            val agControlList = NetworkComponent.settings?.networkConfig?.agControlConfig?.agControlList
                            // Tags only when the domain matches no domainCondition, and nothing is
                            // tagged if agControlList is null. A null domain is tested as an empty
                            // string.
                            if (agControlList != null && agControlList.domainCondition.firstOrNull {
                                    it.decision(event.domain ?: "")
                                } == null) {//未命中白名单域名
                                val key = event.domain + event.path
                                val keyHashCode = MurmurHash3.hash64(key.toByteArray())
                                if (deduplicationCheckers[STRATEGY_NET_JAVA_AG_CONTROL]?.existOrAdd(keyHashCode) == false) {
                                    Log.d("Helios:Network-Report", "$STRATEGY_NET_JAVA_AG_CONTROL report $key")
                                    event.baseEvent.strategyIds[STRATEGY_NET_JAVA_AG_CONTROL] = agControlSample
                                } else {
                                    Log.d("Helios:Network-Report", "$STRATEGY_NET_JAVA_AG_CONTROL duplicate $key")
                                }
                            }
                        }
                    }
                }

                // Runs after both Java strategies, so a single report carries every id added
                // above.
                if (event.baseEvent.strategyIds.size > 0) {
                    val jsonObj = JSONObject()
                    event.baseEvent.strategyIds.forEach { (strategyId, sample) ->
                        val subObj = JSONObject()
                        subObj.put("samples", sample.toString())
                        jsonObj.put(strategyId, subObj)
                    }
                    val apmEvent = createJavaNetApmEvent(event)
                    apmEvent.addExtra("strategy_samples", jsonObj.toString())
                    reportApm(apmEvent)
                }
            }
        } else if (event is NetworkCppEvent) {
            // Native events get no dfid filter and no deduplication, so every sampled event is
            // tagged.
            val config = networkConfig.strategySamples[STRATEGY_TTNET_CPP_NORMAL]
            val sample = config?.sample ?: 0.0
            if (SampleRateManager.generateSampleRateResult(sample)) {
                Log.d("Helios:Network-Report", "$STRATEGY_TTNET_CPP_NORMAL report ${event.domain}${event.path}")
                event.baseEvent.strategyIds[STRATEGY_TTNET_CPP_NORMAL] = sample
            }

            if (event.baseEvent.strategyIds.size > 0) {
                val jsonObj = JSONObject()
                event.baseEvent.strategyIds.forEach { (strategyId, sample) ->
                    val subObj = JSONObject()
                    subObj.put("samples", sample.toString())
                    jsonObj.put(strategyId, subObj)
                }
                // Native events are built by the event's own createApmEvent, so they skip the Java
                // categories and only receive the strategy tag and samples here.
                val apmEvent = event.createApmEvent()
                apmEvent.addCategory("report_tags", setOf("strategy"))
                apmEvent.addExtra("strategy_samples", jsonObj.toString())
                reportApm(apmEvent)
            }
        }
    }

    /**
     * Adds the version categories shared by every report, read from SignalCenter and settings at
     * send time, then passes the event to Reporter. settings_version is null when settings are
     * absent.
     */
    private fun reportApm(event: ApmEvent) {
        event.addCategory("pumbaa_version_code", SignalCenter.getSignalValue("pumbaa_version_code"))
        event.addCategory("pumbaa_app_version", SignalCenter.getSignalValue("pumbaa_app_version"))
        event.addCategory("sdk_version", "5.10.0-rc.4-capcut")
        event.addCategory("settings_version", NetworkComponent.settings?.version)
        Reporter.report(event as Event)
    }

    /**
     * Builds the Java network APM event. Because strategy_ids is serialised from the strategyIds
     * keys here, this must be called after all strategies are tagged.
     */
    fun createJavaNetApmEvent(event: NetworkApiEvent): ApmEvent {
        val apmEvent = ApmEvent("pns_network")
        // A missing page trace, btm trace, dfid or request field is written as "pns-null", so
        // these keys are always present.
        apmEvent.addExtra("pl_page_stack", PLService.getFragmentTrace_2() ?: "pns-null")
        apmEvent.addExtra("pl_btm_stack", NetworkComponent.commonProxy?.btmTraceGetter?.invoke() ?: "pns-null")
        apmEvent.addExtra("biz_channel_trace", event.bizChannelTrace)
        //Category 项
        apmEvent.addCategory("dfid", event.dfid ?: "pns-null")
        apmEvent.addCategory("release_build", PackageInfoUtil.getPkgReleaseBuild())
        apmEvent.addCategory("function_sig_name", RoMI.getApiId(event.baseEvent.invokeContext.id))
        apmEvent.addCategory("store_region", HeliosEnvImpl.get().userRegion)
        // Each scene flag is "1" only when the proxy, its getter entry and a true result all
        // exist; any missing link gives "0".
        val isGuest = if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_guest_mode")?.invoke() == true) "1" else "0"
        apmEvent.addCategory("is_guest_mode", isGuest)
        val isSignIn = if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_login")?.invoke() == true) "1" else "0"
        apmEvent.addCategory("is_login", isSignIn)
        val nonConsentAccessAllowed = if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_not_consent")?.invoke() == true) "1" else "0"
        apmEvent.addCategory("is_not_consent", nonConsentAccessAllowed)
        val isPersonalizedRecommendAllowed = if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_personalize_enable")?.invoke() == true) "1" else "0"
        apmEvent.addCategory("is_personalize_enable", isPersonalizedRecommendAllowed)
        apmEvent.addCategory("priority_region", HeliosEnvImpl.get().currentRegion)
        apmEvent.addCategory("strategy_ids", GsonUtils.toJsonString(event.baseEvent.strategyIds.keys))
        val backgroundDuration = ProcessLifecycle.backgroundDuration
        // Buckets the background duration, with labels equal to the bounds divided by 1000. For
        // example, -1 gives "pns-null", 7000 falls in 5000 until 60000 and gives "5-60", and
        // 600000 or more gives "600+".
        apmEvent.addCategory("background_status", when (backgroundDuration) {
            -1L -> "pns-null"
            in 0 until 5000 -> "0-5"
            in 5000 until 60000 -> "5-60"
            in 60000 until 600000 -> "60-600"
            else -> "600+"
        })
        apmEvent.addCategory("scheme", event.scheme ?: "pns-null")
        apmEvent.addCategory("method", event.method ?: "pns-null")
        // Prefers the original domain here, while domain_after_tnc prefers tncDomain; both fall
        // back to domain and then to "pns-null".
        apmEvent.addCategory("domain", event.originDomain ?: event.domain ?: "pns-null")
        apmEvent.addCategory("domain_after_tnc", event.tncDomain ?: event.domain ?: "pns-null")
        //常规参数收原始的path
        apmEvent.addExtra("path", event.path ?: "pns-null")
        apmEvent.addCategory("report_tags", setOf("strategy"))
        apmEvent.addCategory("event_type", event.baseEvent.eventType)
        apmEvent.addCategory("event_source", event.baseEvent.eventSource)
        // Within this object, stackTrace is set only by handleSync's stack strategy, so other
        // reports carry no stack extra from this code.
        event.baseEvent.stackTrace?.let {
            apmEvent.addExtra("stack", it)
        }
        return apmEvent
    }
}
