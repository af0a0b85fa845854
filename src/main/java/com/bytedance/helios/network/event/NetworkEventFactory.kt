/*
 * Turns intercepted network-call contexts into event objects that carry request metadata for
 * reporting. createNetworkEvent is the entry point: for a recognised network API id it first
 * reuses an event already carried in an "after" call's parameters, and otherwise builds a
 * BaseEvent and wraps it in a NetworkApiEvent. That event then passes through three handlers in a
 * fixed order. The first handler reads headers, queries and hybrid extras to decide hybrid versus
 * native and to pick the request ids. The second links a cached or wrapped stack event. The third
 * sets the final URL from response headers.
 */
package com.bytedance.helios.network.event

import android.net.Uri
import com.bytedance.helios.api.consumer.BaseEvent
import com.bytedance.helios.api.consumer.OriginalInvokeContext
import com.bytedance.helios.api.consumer.ReportParam
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.constant.Constant
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkContentEvent
import com.bytedance.helios.network.api.event.NetworkStackEvent
import com.bytedance.helios.network.api.event.NetworkVirtualApiConfig
import com.bytedance.helios.network.api.service.IOkHttpService
import com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize
import com.bytedance.helios.network.sampletrate.SampleRateManager
import com.bytedance.helios.network.stack.StackEventCacheManager
import com.bytedance.helios.network.urlconnection.HttpURLConnectionWrapper
import com.bytedance.helios.network.urlconnection.HttpsURLConnectionWrapper
import com.bytedance.helios.statichook.config.ApiHookConfig
import com.bytedance.pumbaa.common.business.AppStatusMonitor
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

object NetworkEventFactory {
    /**
     * Used as the report-param key for the user-agent value collected in handleNetworkStain.
     */
    const val USER_AGENT = "user-agent"

    /**
     * Header read twice in handleNetworkStain: it is reported when present, and marks the request
     * hybrid when its values contain "TTNet".
     */
    const val TTP_HEADER_KEY = "x-tt-web-proxy"

    const val TTP = "ttp"

    /**
     * Query key whose non-empty value marks a request as hybrid with reason QUERY_REQ_TAG_FROM.
     */
    const val JSB_QUERY_KEY = "request_tag_from"

    /**
     * Returns null when the id is not a network API, when no service matches the id, or when
     * anything throws while the event is built. The try covers every handler that
     * createNetworkApiEvent runs.
     */
    fun createNetworkEvent(originalInvokeContext: OriginalInvokeContext, isCreateStackEvent: Boolean = false): INetworkEvent? {
        val apiId = originalInvokeContext.id
        // Because && binds tighter than ||, isCreateStackEvent only matters for the
        // open-connection id. Ids in NETWORK_APIS pass whatever its value.
        if (Constant.NETWORK_APIS.contains(apiId) || apiId == Constant.ID_URLCONNECTION_OPEN_CONNECTION && !isCreateStackEvent) {
            // Reuse comes first, so an "after" call that carries its event builds no new BaseEvent
            // and does not redo header parsing.
            val originalNetworkEvent = getOriginalNetworkEvent(originalInvokeContext)
            if (originalNetworkEvent != null) {
                return originalNetworkEvent
            }
            val baseEvent = createBaseEvent(originalInvokeContext)
            return try {
                createNetworkApiEvent(baseEvent)
            } catch (t: Throwable) {
                return null
            }
        }
        return null
    }

    /**
     * Builds a stack event and lets the service chosen for the id fill it. The Fresco
     * image-request id falls back to frescoService when selectService finds nothing; for any other
     * id the event is returned unfilled.
     */
    private fun createNetworkStackEvent(baseEvent: BaseEvent): NetworkStackEvent {
        val networkStackEvent = NetworkStackEvent(baseEvent = baseEvent)
        val selectService = NetworkComponent.selectService(baseEvent.invokeContext.id)
        if (selectService != null) {
            selectService.initNetworkStackEvent(networkStackEvent)
        } else if (baseEvent.invokeContext.id == Constant.ID_FRESCO_IMAGE_REQUEST_BUILDER_BUILD) {
            NetworkComponent.frescoService?.initNetworkStackEvent(networkStackEvent)
        }
        return networkStackEvent
    }

    /**
     * Fills content fields by id. Apart from ID_APM_SERIALIZE, each id reads from the call
     * parameters, so null parameters return the event unfilled. Parameter types are checked before
     * use.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createNetworkContentEvent(baseEvent: BaseEvent): NetworkContentEvent {
        val networkContentEvent = NetworkContentEvent(baseEvent)
        when (networkContentEvent.baseEvent.invokeContext.id) {
            Constant.ID_APPLOG_PUT_COMMON_PARAMS -> {
                val parameters = networkContentEvent.baseEvent.invokeContext.parameters ?: return networkContentEvent
                if (parameters.isNotEmpty()) {
                    val content = parameters[0]
                    if (content is Map<*, *>) {
                        if (content.isNotEmpty()) {
                            // The cast is unchecked, so keys and values are not verified to be
                            // strings. HashMap copies the entries, so later changes to the
                            // caller's map are not seen.
                            networkContentEvent.mapContent = HashMap(content as Map<String, String>)
                        }
                    }
                }
            }
            Constant.ID_APPLOG_ON_BEFORE_SEND_LOG -> {
                val parameters = networkContentEvent.baseEvent.invokeContext.parameters ?: return networkContentEvent
                if (parameters.isNotEmpty()) {
                    val content = parameters[0]
                    // A null first parameter is accepted and leaves jsonObjectContent null. Any
                    // other non-JSONObject value leaves the field untouched.
                    if (content == null || content is JSONObject) {
                        networkContentEvent.jsonObjectContent = content as? JSONObject
                    }
                }
            }
            Constant.ID_APM_LOG_SEND -> {
                val parameters = networkContentEvent.baseEvent.invokeContext.parameters ?: return networkContentEvent
                if (parameters.isNotEmpty()) {
                    // Only the six-argument form is read. Parameters 0 and 1 give type and
                    // subType, and parameter 2 gives the JSON body.
                    if (parameters.size == 6) {
                        networkContentEvent.type = parameters[0]?.toString()
                        networkContentEvent.subType = parameters[1]?.toString()
                        networkContentEvent.jsonObjectContent = parameters[2] as JSONObject?
                    }
                }
            }
            Constant.ID_APM_SERIALIZE -> {
                // This id takes its content from the call's return value rather than its
                // parameters.
                val result = networkContentEvent.baseEvent.invokeContext.result
                if (result == null || result is JSONObject) {
                    networkContentEvent.jsonObjectContent = result as? JSONObject
                }
            }
        }
        return networkContentEvent
    }

    private fun createNetworkApiEvent(baseEvent: BaseEvent): NetworkApiEvent? {
        val service = NetworkComponent.selectService(baseEvent.invokeContext.id)
        if (service != null) {
            // The API event gets the shutdown sample-rate result, which is separate from the
            // per-id sampleRateModel that createBaseEvent stores on the BaseEvent.
            val networkApiEvent = NetworkApiEvent(baseEvent = baseEvent, service = service, sampleRateModel = SampleRateManager.generateShutdownSampleRateResult())
            // Order matters here: stain handling sets eventSource and ids, and may add or remove
            // headers, before the stack and final-URL steps read the event.
            handleNetworkStain(networkApiEvent)
            handleNetworkStack(networkApiEvent)
            handleTTNetFinalUrl(networkApiEvent)
            return networkApiEvent
        }
        return null
    }

    private fun handleNetworkStack(networkApiEvent: NetworkApiEvent) {
        val baseEvent = networkApiEvent.baseEvent
        when (baseEvent.invokeContext.id) {
            Constant.ID_URLCONNECTION_ON_CONNECT -> {
                // Only the two connection wrapper types carry a stack event. Any other receiver
                // leaves networkStackEvent null.
                val t = baseEvent.invokeContext.thisOrClass
                when (t) {
                    is HttpURLConnectionWrapper -> {
                        networkApiEvent.networkStackEvent = t.stackEvent
                    }
                    is HttpsURLConnectionWrapper -> {
                        networkApiEvent.networkStackEvent = t.stackEvent
                    }
                }
            }
            Constant.ID_OKHTTP_INTERCEPT -> {
                // The OkHttp call object is the key used to pair with a previously cached stack
                // event.
                val okhttpCall = (networkApiEvent.service as IOkHttpService?)?.getOkHttpCall(baseEvent.invokeContext)
                networkApiEvent.networkStackEvent = StackEventCacheManager.pairCacheEvent(okhttpCall)
            }
            Constant.ID_TTNET_INTERCEPT -> {
                // The path is tried as the cache key first. The extra "pns_network_stack" is the
                // fallback; if it holds a non-NetworkStackEvent value, the cast throws and
                // createNetworkEvent returns null.
                networkApiEvent.networkStackEvent = StackEventCacheManager.pairCacheEvent(networkApiEvent.path) ?: baseEvent.invokeContext.extraInfo?.extra?.get("pns_network_stack") as NetworkStackEvent?
            }
        }
    }

    private fun handleTTNetFinalUrl(networkApiEvent: NetworkApiEvent) {
        val baseEvent = networkApiEvent.baseEvent
        val invokeContext = baseEvent.invokeContext
        // Response headers are read, so this only applies to the "after" invocation of the
        // ID_TTNET_INTERCEPT id.
        if (invokeContext.id == Constant.ID_TTNET_INTERCEPT && invokeContext.invokeType == "after") {
            val href = networkApiEvent.resHeaders?.get("x-tt-net-final-url")?.firstOrNull()
            if (!href.isNullOrBlank()) {
                val uri = try {
                    // The header value is URL-decoded before parsing, so a percent-encoded final
                    // URL becomes a normal Uri. A decode failure leaves finalUri unchanged.
                    Uri.parse(URLDecoder.decode(href, "UTF-8"))
                } catch (t: Throwable) {
                    null
                }
                if (uri != null) {
                    networkApiEvent.finalUri = uri
                }
            }
        }
    }

    private fun handleNetworkStain(networkApiEvent: NetworkApiEvent) {
        val baseEvent = networkApiEvent.baseEvent
        // If "pns_hybrid" is present but not a Map, this cast throws and the whole event is
        // dropped to null by createNetworkEvent.
        val pnsHybrid = (baseEvent.invokeContext.extraInfo?.extra?.get("pns_hybrid")) as Map<*, *>?
        val webviewChannelParam = pnsHybrid?.get("webview_channel")?.toString()
        val queries = networkApiEvent.queries
        val headers = networkApiEvent.headers
        // Both header spellings are tried because map lookups are case-sensitive. The lowercase
        // key wins when both exist.
        val refererHeader = headers?.get("referer") ?: headers?.get("Referer")
        refererHeader?.let {
            if (it.isNotEmpty() && !it[0].isBlank()) {
                baseEvent.engineParams["referer"] = it[0]
                baseEvent.reportParams.add(ReportParam("referer", it[0], "log_extra", true))
            }
        }
        val bizChannelTraceMap = mutableMapOf<String, String>()
        // Everything in this block depends on request headers. With null or empty headers, no
        // user-agent or dfid report params are added.
        if (!headers.isNullOrEmpty()) {
            if (headers.containsKey("x-metasec-webview-dataflow-id")) {
                networkApiEvent.hybridRouterDataflowId = headers["x-metasec-webview-dataflow-id"]?.get(0)
            }
            if (headers.containsKey(TTP_HEADER_KEY)) {
                baseEvent.reportParams.add(ReportParam(TTP_HEADER_KEY, headers[TTP_HEADER_KEY], isCheckConflict = true))
            }
            // Lookup order is "User-Agent" then "user-agent", and "pns-null" is reported when
            // neither exists.
            baseEvent.reportParams.add(ReportParam(USER_AGENT, headers["User-Agent"] ?: headers["user-agent"] ?: "pns-null", "log_extra", true))

            val dfid = headers["x-tt-dataflow-id"]?.get(0)

            // The dfid is kept in three places: report params (with "pns-null" when absent),
            // engine params (where it may be null), and the event itself, which the
            // dynamicRequestId fallback later reads.
            baseEvent.reportParams.add(ReportParam("dfid", dfid ?: "pns-null", isCheckConflict = true))
            baseEvent.engineParams["dfid"] = dfid
            networkApiEvent.dfid = dfid
            if (headers.containsKey("is_isolate")) {
                val isolate = headers["is_isolate"]?.get(0)
                // Only the exact string "true" counts. Any other value, such as "TRUE", gives
                // false and is traced as "0".
                val isolateFlag = isolate == "true"
                networkApiEvent.isolate = isolateFlag
                bizChannelTraceMap["is_isolate"] = if (isolateFlag) "1" else "0"
                baseEvent.extraInfo["is_isolate"] = isolateFlag
                // The flag header is read into the event first and then passed to the service's
                // removeHeaders.
                networkApiEvent.service?.removeHeaders(networkApiEvent, listOf("is_isolate"))
            }
            if (headers.containsKey("x-tt-pns-dt-pass-id")) {
                val magicId = headers["x-tt-pns-dt-pass-id"]?.get(0)
                // A query parameter of the same name, handled below, overwrites this value.
                networkApiEvent.exemptedId = magicId
                networkApiEvent.service?.removeHeaders(networkApiEvent, listOf("x-tt-pns-dt-pass-id"))
            }
            val magicProcess = headers["x-metasec-network-zone"]
            magicProcess?.let {
                it[0]?.let { zone ->
                    networkApiEvent.isolationZone = zone
                }
            }
        }
        if (!queries.isNullOrEmpty()) {
            if (queries.containsKey("x-tt-pns-dt-pass-id")) {
                val magicId = queries["x-tt-pns-dt-pass-id"]?.get(0)
                networkApiEvent.exemptedId = magicId
                networkApiEvent.service?.removeQueries(networkApiEvent, listOf("x-tt-pns-dt-pass-id"))
            }
        }
        val hybridChannel = baseEvent.invokeContext.extraInfo?.extra?.get("hybrid_channel")
        // The first matching branch wins. For example, if both "hybrid_channel" and a
        // webview_channel are present, the reason is SPARK and the webview channel is not recorded
        // in engine params, extra info or the trace map.
        when {
            hybridChannel != null -> {
                baseEvent.eventSource = "hybrid"
                networkApiEvent.hybridReason = "SPARK"
            }
            !webviewChannelParam.isNullOrBlank() -> {
                val webviewChannelFlag = webviewChannelParam.startsWith("webview")
                baseEvent.eventSource = "hybrid"
                networkApiEvent.hybridReason = "PNS_HYBRID"
                networkApiEvent.webviewChannel = webviewChannelParam
                baseEvent.engineParams["webview_channel"] = webviewChannelParam
                baseEvent.extraInfo["webview_channel"] = webviewChannelParam
                bizChannelTraceMap["webview_channel"] = webviewChannelParam
            }
            !queries.isNullOrEmpty() && queries[JSB_QUERY_KEY]?.isNotEmpty() == true -> {
                baseEvent.eventSource = "hybrid"
                networkApiEvent.hybridReason = "QUERY_REQ_TAG_FROM"
            }
            !headers.isNullOrEmpty() && headers[TTP_HEADER_KEY]?.contains("TTNet") == true -> {
                baseEvent.eventSource = "hybrid"
                networkApiEvent.hybridReason = "HEADER_WEB_PROXY"
            }
            // The dfid header has to contain this exact value; other dfid values fall through to
            // native.
            headers?.get("x-tt-dataflow-id")?.contains("671088650") == true -> {
                baseEvent.eventSource = "hybrid"
                networkApiEvent.hybridReason = "DFID"
            }
            else -> {
                baseEvent.eventSource = "native"
            }
        }
        // These headers carry the eventSource decided just above, so the offline-mock override
        // further down does not change the header already added.
        if (networkApiEvent.baseEvent.invokeContext.id == Constant.ID_TTNET_INTERCEPT) {
            networkApiEvent.service?.addHeaders(
                networkApiEvent,
                mapOf("x-metasec-event-source" to baseEvent.eventSource)
            )
            networkApiEvent.service?.addHeaders(
                networkApiEvent,
                mapOf("x-metasec-content-type" to (networkApiEvent.contentType
                    ?: "pns-null"))
            )
        }
        if (baseEvent.invokeContext.id == Constant.ID_TTNET_INTERCEPT) {
            // For this id, eventType from createBaseEvent is replaced by the "net_client_type"
            // extra, or "TTNet" when that extra is absent.
            baseEvent.eventType = baseEvent.invokeContext.extraInfo?.extra?.get("net_client_type")?.toString() ?: "TTNet"
            val webviewUrl = pnsHybrid?.get("webview_url")?.toString()
            if (webviewUrl.isNullOrBlank().not()) {
                val pureWebviewUrl = webviewUrl!!.split("?").let { urlList ->
                    if (urlList.size > 1) {
                        urlList[0]
                    } else {
                        webviewUrl
                    }
                }
                networkApiEvent.webviewUrl = pureWebviewUrl
                baseEvent.engineParams["webview_url"] = pureWebviewUrl
                baseEvent.extraInfo["webview_url"] = pureWebviewUrl
                bizChannelTraceMap["webview_url"] = pureWebviewUrl
            }
        }

        baseEvent.invokeContext.extraInfo?.extra?.get("hybrid_channel")?.let {
            networkApiEvent.hybridChannel = it.toString()
        }

        var hasOriginUrl = false
        baseEvent.invokeContext.extraInfo?.extra?.get("origin_url")?.let {
            var url = it.toString()
            url.indexOf('?').let { queryIndex ->
                if (queryIndex > 0) {
                    url = url.substring(0, queryIndex)
                }
            }
            networkApiEvent.hybridOriginUrl = url
            bizChannelTraceMap["origin_url"] = url
            if (networkApiEvent.baseEvent.invokeContext.id == Constant.ID_TTNET_INTERCEPT) {
                networkApiEvent.service?.addHeaders(
                    networkApiEvent,
                    mapOf("x-metasec-hybrid-origin-url" to url)
                )
            }
            hasOriginUrl = true
        }
        baseEvent.invokeContext.extraInfo?.extra?.get("spark_event_id")?.let {
            val sparkEventId = it.toString()
            networkApiEvent.sparkEventId = sparkEventId
            // Unlike the origin-url header, this header is added for every API id, not just
            // ID_TTNET_INTERCEPT.
            networkApiEvent.service?.addHeaders(
                networkApiEvent,
                mapOf("x-metasec-spark-event-id" to sparkEventId)
            )
            bizChannelTraceMap["spark_event_id"] = sparkEventId
        }
        baseEvent.reportParams.add(ReportParam("has_origin_url", hasOriginUrl))

        // Only in an offline environment, this header sets the origin URL and forces hybrid,
        // overriding any earlier classification and reason.
        if (NetworkComponent.isOffLineEnv() && !headers.isNullOrEmpty() && headers.containsKey("x-tt-hybrid-referer")) {
            networkApiEvent.hybridOriginUrl = headers["x-tt-hybrid-referer"]?.get(0)
            bizChannelTraceMap["origin_url"] = networkApiEvent.hybridOriginUrl!!
            baseEvent.eventSource = "hybrid"
            networkApiEvent.hybridReason = "offline_mock"
        }

        headers?.get("x-metasec-dynamic-request-id")?.let {
            if (it.isNotEmpty()) {
                networkApiEvent.dynamicRequestId = it[0]
            }
        }

        // The query value is read after the header value, so it wins. For example, header "A" with
        // query "B" gives dynamicRequestId "B".
        queries?.get("x-metasec-dynamic-request-id")?.let {
            if (it.isNotEmpty()) {
                networkApiEvent.dynamicRequestId = it[0]
            }
        }

        if (networkApiEvent.dynamicRequestId == null) {
            networkApiEvent.dfid?.let {
                // These three dfid values are never used as a request id. Any other dfid becomes
                // the id when neither the header nor the query supplied one.
                when (it) {
                    "671088650", "671088640", "134217728" -> {
                        // ignore
                    }
                    else -> {
                        networkApiEvent.dynamicRequestId = it
                    }
                }
            }
        }
        if (networkApiEvent.dynamicRequestId == null) {
            // This is the last fallback in the chain: header, then query, then dfid, then exempted
            // id. The id may stay null.
            networkApiEvent.dynamicRequestId = networkApiEvent.exemptedId
        }
        // The exempted id is appended whether it came from the header or from the query, which
        // overrides the header.
        networkApiEvent.exemptedId?.let {
            networkApiEvent.exemptedList.add(it)
        }

        networkApiEvent.bizChannelTrace = bizChannelTraceMap
        // An empty trace map is reported as the string "pns-null" instead of "{}".
        baseEvent.reportParams.add(ReportParam("biz_channel_trace", bizChannelTraceMap.ifEmpty { "pns-null" }, "log_extra", true))
        networkApiEvent.domain?.let {
            networkApiEvent.domainType = NetworkDomainRecognize.domainIdentityRecognize(it)
        }
    }

    /**
     * For "after" calls, finds an event already passed in the parameters: index 1 for on-connect,
     * and index 2 for the two intercept ids. That event is copied with the new context. Only the
     * intercept path recomputes the final URL, because response headers exist at this stage. Any
     * other case returns null.
     */
    private fun getOriginalNetworkEvent(originalInvokeContext: OriginalInvokeContext): NetworkApiEvent? {
        if (originalInvokeContext.invokeType == "after") {
            when (originalInvokeContext.id) {
                Constant.ID_URLCONNECTION_ON_CONNECT -> {
                    originalInvokeContext.parameters?.let {
                        if (it.size >= 2 && it[1] is NetworkApiEvent) {
                            return (it[1] as NetworkApiEvent).copyEvent(originalInvokeContext)
                        }
                    }
                }
                Constant.ID_OKHTTP_INTERCEPT, Constant.ID_TTNET_INTERCEPT -> {
                    originalInvokeContext.parameters?.let {
                        if (it.size >= 3 && it[2] is NetworkApiEvent) {
                            val networkApiEvent = (it[2] as NetworkApiEvent).copyEvent(originalInvokeContext)
                            handleTTNetFinalUrl(networkApiEvent)
                            return networkApiEvent
                        }
                    }
                }
                else -> {
                }
            }
        }
        return null
    }

    private fun createBaseEvent(originalInvokeContext: OriginalInvokeContext): BaseEvent {
        val baseEvent = BaseEvent()
        // Hook configs are checked first; the virtual config covers ids with no hook config. If
        // both miss, eventType becomes an empty string.
        var apiConfig = ApiHookConfig.getApiConfigs()[originalInvokeContext.id]
        if (apiConfig == null) {
            apiConfig = NetworkVirtualApiConfig.getVirtualApiConfig(originalInvokeContext.id)
        }
        baseEvent.invokeContext = originalInvokeContext
        baseEvent.eventType = apiConfig?.resourceName ?: ""
        baseEvent.settingsVersion = NetworkComponent.settings?.version ?: ""
        baseEvent.userRegion = NetworkComponent.commonProxy?.userRegionGetter?.invoke() ?: ""
        baseEvent.regionSource = NetworkComponent.commonProxy?.regionSourceGetter?.invoke() ?: ""
        baseEvent.currentRegion = NetworkComponent.commonProxy?.currentRegionGetter?.invoke() ?: ""
        baseEvent.currentPage = AppStatusMonitor.getLastActivityName()
        // 采集当前进程是否处于后台
        baseEvent.background = AppStatusMonitor.getProcessLifecycle().isAppBackground(
            NetworkComponent.settings?.backgroundFreezeDuration ?: TimeUnit.SECONDS.toMillis(2)
        )
        baseEvent.settingsVersion = NetworkComponent.settings?.version ?: ""
        // Sample rate is taken per API id, unlike the shutdown result that createNetworkApiEvent
        // stores on the NetworkApiEvent.
        baseEvent.sampleRateModel = SampleRateManager.generateSampleRateResult(originalInvokeContext.id)
        return baseEvent
    }
}
