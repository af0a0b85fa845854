/*
 * Intercepts native network requests and responses, decides for each request whether to pass,
 * rewrite or drop it, and reports the traffic to NetworkAspectCenter. init registers a callback
 * whose request hook calls runRequest. runRequest reads the security and trace headers and
 * resolves the domains, the dataflow id and the hybrid origin. It then runs runNewArch, the old
 * async monitor and the old AgControl check in that order, each behind its own switch, before it
 * builds a result. runNewArch turns the action that sendTraffic returns into header, query and
 * cookie edits on the shared RequestResultBuilder. traceToEventMap links the two hooks: the
 * request side stores trace id to event id, and the response side removes the entry to tag its
 * report.
 */
package com.bytedance.helios.network

import android.util.Log

import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor
import com.bytedance.helios.common.utils.LRU
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkCppEvent
import com.bytedance.helios.network.compare.experiment.NewArchCompareExperiment
import com.bytedance.helios.network.pipeline.AgControl
import com.bytedance.helios.network.pipeline.StrategyManager
import com.bytedance.helios.network.pipeline.TTNetEventManager
import com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize
import com.bytedance.helios.network.util.NetworkUtils
import com.bytedance.pumbaa.network.adapter.api.NetworkAspectCenter
import com.bytedance.pumbaa.network.adapter.api.NetworkEnvForPumbaa
import com.bytedance.pumbaa.network.adapter.api.NetworkFuseAction
import com.bytedance.pumbaa.network.adapter.api.NetworkModifyAction

import org.json.JSONObject

import java.net.URL

/**
 * A singleton, so traceToEventMap is process-wide state shared by every intercepted request and
 * response.
 */
object GlobalNetworkControl {
    /**
     * TAG_DIRECT marks drops made by the old AgControl path, and TAG_NEW_ASPECT marks actions
     * applied by runNewArch.
     */
    private const val TAG_DIRECT = "PumbaaAspect-0"
    private const val TAG_PIPELINE = "PumbaaAspect-1"
    private const val TAG_NEW_ASPECT = "PumbaaAspect-2"

    /**
     * Maps a trace id to the security event id seen at request time, so the response hook can
     * report the same task id. The request side writes entries, the response side removes them,
     * and both do so while holding this map's lock.
     */
    val traceToEventMap = LRU<String, String>(100)

    /**
     * Returns the dataflow id to send, or an empty string when it has to be cleared.
     */
    fun modifyAgDataflowID(url: String, domain: String, dfid: String?): String? {
        // An empty url returns the clearing value before any domain lookup.
        if (url == "") {
            return ""
        }
        if (dfid != null) {
            // A dfid that is not an integer skips the check and is returned unchanged; for
            // example, "abc" returns "abc".
            dfid.toIntOrNull()?.let {
                // A numeric dfid equal to the listed value or inside the listed range is kept for
                // any domain. Any other number is cleared only when the domain is recognized as
                // BD_3RD.
                if (it != 0x28000000 && !(it in 0x2C000000..0x2CFFFFFF)) {
                    if (NetworkDomainRecognize.domainIdentityRecognize(domain) == NetworkDomainRecognize.BD_3RD) {
                        return ""
                    }
                }
            }
        } else {
            // With no incoming dfid, BD_3RD domains and an empty domain return the clearing value.
            // Any other domain falls through to return null, which runRequest treats as leaving
            // the header alone.
            if (NetworkDomainRecognize.domainIdentityRecognize(domain) == NetworkDomainRecognize.BD_3RD) {
                return ""
            }
            if (domain == "") {
                Log.d("Sandbox_dfid", "assign dfid to http dns domain")
                return ""
            }
        }
        return dfid
    }

    /**
     * Rebuilds the URL around newDomain, keeping the protocol, an explicit port, the path, the
     * query and the fragment; user info is not carried over. A null URL yields an empty string.
     */
    fun replaceDomain(originalUrl: URL?, newDomain: String): String {
        if (originalUrl == null) {
            return ""
        }
        val newUrl = "${originalUrl.protocol}://${newDomain}${if (originalUrl.port == -1)"" else ":${originalUrl.port}"}${originalUrl.path}${if (originalUrl.query==null)"" else "?${originalUrl.query}"}${if (originalUrl.ref==null)"" else "#${originalUrl.ref}"}"
        Log.d("AgControl", "replace ${originalUrl}"+""+"$newUrl")
        return newUrl
    }

    /**
     * Reports one request to NetworkAspectCenter and applies the returned action by writing into
     * resultBuilder's collections; it returns nothing. runRequest calls it only when the new-arch
     * experiment is on, and it reads the result only after this returns.
     */
    private fun runNewArch(nativeNetworkEvent: NativeNetworkEvent, resultBuilder: RequestResultBuilder) {
        val networkTraffic = mutableMapOf<String, Any?>(
            "url" to nativeNetworkEvent.url,
            "scheme" to nativeNetworkEvent.urlObj?.protocol,
            "domain" to nativeNetworkEvent.domainBeforeTnc,
            "domain_after_tnc" to nativeNetworkEvent.domainAfterTnc,
            "path" to nativeNetworkEvent.path,
            "event_type" to "ttnet",
            "header_mss" to nativeNetworkEvent.header,
            "query_str" to nativeNetworkEvent.urlObj?.query,
            "function_sig_name" to "ttnet_native_callback",
        )

        // A tri-state value. It is null when the settings or ttpRegion are missing, and below that
        // maps to an empty string rather than "0".
        val isSandbox = NetworkComponent.settings?.ttpRegion?.contains(NetworkEnvForPumbaa.lastSandboxRegion)
        val sandboxStatus = NetworkComponent.commonProxy?.sandboxStateGetter?.invoke() ?: ""
        // The lookup is by exact key, so both common spellings are tried before falling back to an
        // empty string.
        val ua = (nativeNetworkEvent.header?.get("User-Agent") ?: nativeNetworkEvent.header?.get("user-agent")) ?: ""
        val networkFeature: MutableMap<String, Any?> = mutableMapOf(
            "trigger_id" to nativeNetworkEvent.triggerId,
            "" to nativeNetworkEvent.calPath,
            "event_source" to nativeNetworkEvent.eventSource,
            "dfid" to nativeNetworkEvent.dfid,
            "hybrid_origin_url_domain" to nativeNetworkEvent.hybridOriginDomain,
            "ttnet_task_id" to nativeNetworkEvent.taskId,
            "is_in_sandbox_region" to if (isSandbox == true) "1" else if (isSandbox == false) "0" else "",
            "sandbox_region_criteria" to NetworkEnvForPumbaa.lastSandboxRegionCriteria,
            "sandbox_state" to sandboxStatus,
            "user_agent" to ua,
            "domain_type" to NetworkDomainRecognize.domainIdentityRecognize(nativeNetworkEvent.domainAfterTnc),
            "dynamic_cdn_domain" to nativeNetworkEvent.dynamicCdnDomain,
        )
        // The returned action decides everything below. A fuse action drops the request, a modify
        // action edits it, and any other result, null included, leaves the builder untouched.
        val action = NetworkAspectCenter.sendTraffic(networkTraffic, networkFeature, "ttnet")

        // These are the builder's own collections, not copies, so every edit below lands in the
        // result that runRequest builds.
        val head = nativeNetworkEvent.taskId
        val domain = nativeNetworkEvent.domainAfterTnc
        val headers = resultBuilder.modifyHeaders
        val removeHeaders = resultBuilder.removeHeaders
        val query = resultBuilder.modifyQueries
        val cookies = resultBuilder.modifyCookies

        // 拦截逻辑
        when (action) {
            is NetworkFuseAction -> {
                Log.d(TAG_NEW_ASPECT, "$head $domain would be fuse")
                // The drop header is how a fused request is signalled back through the result,
                // since this method cannot return an early result itself.
                headers["x-metasec-ttnet-native-drop"] = "1"
                // When the request carries a spark event id, the spark side is told the request
                // was dropped, with code 101.
                nativeNetworkEvent.header?.get("x-metasec-spark-event-id")?.let {
                    NetworkComponent.commonProxy?.notifySpark?.invoke(
                        it,
                        mapOf("code" to "101", "errMsg" to "This request is dropped by PNS network control.")
                    )
                }
                // Returns at once, so a fuse action never also applies modify parameters.
                return
            }
            is NetworkModifyAction -> {
                // Each of "header", "query" and "cookie" is optional, and in each one the "update"
                // entries are applied before the "remove" entries.
                val actionParams: Map<String, Any?> = action.params()

                if (actionParams.containsKey("header")) {
                    // Each key that is present must hold a JSONObject; any other type makes the
                    // cast throw out of the interceptor.
                    val headerConfig = actionParams["header"] as JSONObject
                    if (headerConfig.has("update")) {
                        headerConfig.getJSONObject("update").keys().forEach {
                            // Header names are lowercased before they are stored, so "X-Foo" and
                            // "x-foo" in one update collapse to a single entry, and the last one
                            // wins.
                            headers[it.lowercase()] = headerConfig.getJSONObject("update").getString(it)
                            Log.d(TAG_NEW_ASPECT, "$head $domain's header $it would be updated to ${headerConfig.getJSONObject("update").getString(it)}")
                        }
                    }
                    if (headerConfig.has("remove")) {
                        val headerToBeRemoved = headerConfig.getJSONArray("remove")
                        for (i in 0 until headerToBeRemoved.length()) {
                            // Removals go into a separate set, so a header listed under both
                            // update and remove ends up in both collections.
                            removeHeaders.add(headerToBeRemoved.getString(i).lowercase())
                            Log.d(TAG_NEW_ASPECT, "$head $domain's header ${headerToBeRemoved.getString(i)} would be removed")
                        }
                    }
                }
                if (actionParams.containsKey("query")) {
                    val queries = actionParams["query"] as JSONObject
                    if (queries.has("update")) {
                        queries.getJSONObject("update").keys().forEach {
                            // Query keys keep their case, unlike header names.
                            query.put(it, queries.getJSONObject("update").getString(it))
                            Log.d(TAG_NEW_ASPECT, "$head $domain's query $it would be updated to ${queries.getJSONObject("update").getString(it)}")
                        }
                    }
                    if (queries.has("remove")) {
                        val queryToBeRemoved = queries.getJSONArray("remove")
                        for (i in 0 until queryToBeRemoved.length()) {
                            // A removal is recorded as a null value in the same map that holds
                            // updates. Because removal runs second, a key listed under both ends
                            // up null.
                            query.put(queryToBeRemoved.getString(i), null)
                            Log.d(TAG_NEW_ASPECT, "$head $domain's query ${queryToBeRemoved.getString(i)} would be removed")
                        }
                    }
                }
                if (actionParams.containsKey("cookie")) {
                    val cookieObj = actionParams["cookie"] as JSONObject
                    if (cookieObj.has("update")) {
                        cookieObj.getJSONObject("update").keys().forEach { cookieKey ->
                            cookies.put(cookieKey, cookieObj.getJSONObject("update").getString(cookieKey))
                            Log.d(TAG_NEW_ASPECT, "$head $domain's cookie $cookieKey would be updated to ${cookieObj.getJSONObject("update").getString(cookieKey)}")
                        }
                    }
                    if (cookieObj.has("remove")) {
                        val cookieToBeRemoved = cookieObj.getJSONArray("remove")

                        for (i in 0 until cookieToBeRemoved.length()) {
                            // Cookies follow the same rule as queries: a null value marks removal,
                            // and it overrides an update of the same name.
                            cookies.put(cookieToBeRemoved.getString(i), null)
                            Log.d(TAG_NEW_ASPECT, "$head $domain's cookie ${cookieToBeRemoved.getString(i)} would be removed")
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Request hook. It always returns a result: NOT_MODIFIED when control is disabled, a drop-only
     * result when old AgControl blocks, and otherwise the builder's result. It may also rewrite
     * the x-tt-dataflow-id entry in the caller's requestHeaders map.
     */
    fun runRequest(
        url: String,
        requestHeaders: MutableMap<String, String>?,
        domainList: List<String>?
    ): NativeRequestInterceptor.RequestResult {
        val pnsEventID = requestHeaders?.get("x-metasec-pns-event-id")
        val decodeTraceId = requestHeaders?.get("x-tt-trace-id") ?: ""
        val splits = decodeTraceId.split(*charArrayOf())
        // The second piece of the trace-id header is taken as the trace id. The value is null when
        // the header is missing or has only one piece.
        val traceID = if(splits.size > 1) splits[1] else null

        // The mapping is stored only when both ids exist, so the response hook can find the event
        // id later.
        if (traceID != null && pnsEventID != null) {
            synchronized(traceToEventMap) {
                traceToEventMap.put(traceID, pnsEventID)
            }
        }

        // The pending event is popped and flagged before the enable check, so it is consumed even
        // when the request is then left untouched.
        val networkEvent: NetworkApiEvent? = if (pnsEventID != null) {
            TTNetEventManager.popEvent(pnsEventID).let {
                Log.d("Helios:Network-TTNet", "pop event ${it != null} for $pnsEventID")
                it?.caughtByNativeRequestInterceptor = true
                it
            }
        } else {
            null
        }

        // Leave the request untouched when the native interceptor is disabled
        val networkConfig = NetworkComponent.settings?.networkConfig
        // Either missing settings or a disabled native interceptor returns NOT_MODIFIED. From here
        // on, networkConfig is known to be non-null.
        if (networkConfig == null || networkConfig.nativeInterceptorConfig?.enabled != true) {
            Log.d("Helios:Network-TTNet", "enable: false")
            return NativeRequestInterceptor.RequestResult(NativeRequestInterceptor.RequestModified.NOT_MODIFIED)
        }
        // A malformed url leaves urlObj null. Every later use then falls back to empty strings or
        // nulls instead of failing.
        val urlObj = try { URL(url) } catch (e: Exception) { null }
        val mutableHeader = requestHeaders ?: mutableMapOf()

        val result = RequestResultBuilder(urlObj, mutableHeader)

        // domainList holds the original domain at index 0 and the domain after TNC at index 1. A
        // missing entry becomes an empty string.
        val originDomain = domainList?.getOrNull(0) ?: ""

        var tncDomain = domainList?.getOrNull(1) ?: ""

        if (tncDomain == "" && NetworkComponent.settings?.networkConfig?.useDomainIfTncEmpty == true) {
            tncDomain = originDomain
        }

        Log.d("Helios:Network-TTNet", "$originDomain $tncDomain")

        // modify dfid
        val oldDataflowID = requestHeaders?.get("x-tt-dataflow-id")
        // The dataflow id is decided from the TNC domain, not the original one.
        val newDataflowID = modifyAgDataflowID(url = url, domain = tncDomain, dfid = oldDataflowID)
        // A null result, or one equal to the old value, leaves the header as it is. Any other
        // value is written both into the result and into the caller's header map. This way
        // AgControl and the new-arch event below see the new dfid.
        if (newDataflowID != null && newDataflowID != oldDataflowID) {
            result.modifyHeaders["x-tt-dataflow-id"] = newDataflowID
            requestHeaders?.set("x-tt-dataflow-id", newDataflowID)
            Log.d("Helios:Network-TTNet", "old dfid: $oldDataflowID new dfid: $newDataflowID")
        }

        var dynamicCdnDomain: String? = null
        // Only TNC domains that start with "aggr" get the origin host header recorded as the
        // dynamic CDN domain. It is also copied onto the popped event.
        if (tncDomain.startsWith("aggr")) {
            dynamicCdnDomain = requestHeaders?.get("x-tt-ttnet-origin-host")
            networkEvent?.dynamicCdnDomain = dynamicCdnDomain
        }

        var originUrl: String? = null
        var hybridChannel: String? = null
        var eventSource: String? = "native"
        var hybridOriginDomain: String? = null
        // A popped API event supplies the hybrid fields and the event source. Without one, the
        // source stays "native" unless the query carries the hybrid channel parameter.
        if (networkEvent != null) {
            originUrl = networkEvent.hybridOriginUrl
            hybridChannel = networkEvent.hybridChannel
            eventSource = networkEvent.baseEvent.eventSource
            originUrl?.let { origin ->
                val originUrlObj = try {
                    URL(origin)
                } catch (e: Exception) {
                    null
                }
                originUrlObj?.host?.let { hybridOriginDomain = it }
            }
        } else {
            // hybrid requests carry their channel as a query parameter
            val channel = NetworkUtils.parseQuery(urlObj?.query ?: "")["sss-network-channel"]?.get(0)
            // The channel value is used to look up the spark event, which supplies the hybrid
            // channel and the origin URL; either of these may be null.
            if (channel != null) {
                eventSource = "hybrid"
                val sparkEvent = NetworkComponent.commonProxy?.getSparkEvent?.invoke(channel)
                hybridChannel = sparkEvent?.get("hybrid_channel")
                originUrl = sparkEvent?.get("origin_url")
            }
            // The hybrid origin domain is the host of the origin URL. An unparsable origin leaves
            // it null.
            if (eventSource == "hybrid") {
                originUrl?.let { origin ->
                    val originUrlObj = try {
                        URL(origin)
                    } catch (e: Exception) {
                        null
                    }
                    originUrlObj?.host?.let { hybridOriginDomain = it }
                }
            }
        }
        // The channel parameter is stripped and the cleaned URL becomes the redirect, so the
        // request goes out without it. This happens only when the raw string mentions the
        // parameter and the URL parsed.
        val schedulerUrl =
            if (url.contains("sss-network-channel") && urlObj != null) NetworkUtils.removeQueryParameter(urlObj, "sss-network-channel") else null
        if (NewArchCompareExperiment.isEnableNewArchForTTNetCallback) {
            result.modifyHeaders[""] = "1"
            if (schedulerUrl != null) {
                result.redirectUrl = schedulerUrl.toString()
            }

            val path = urlObj?.path
            // With a pns event id the event carries the marker value and that id; without one it
            // carries an empty marker and falls back to the trace id. Its URL is the cleaned
            // redirect URL when there is one.
            val nativeNetworkEvent = NativeNetworkEvent(
                if (pnsEventID == null) "" else "10821", // 描述请求有没有pns事件过来
                pnsEventID ?: traceID,
                schedulerUrl ?: urlObj,
                schedulerUrl?.toString() ?: url,
                originDomain,
                tncDomain,
                path,
                path?.let {
                    // The path is passed both raw and without one trailing slash; for example,
                    // "/a/b/" gives "/a/b", and "/" gives "".
                    if (it.endsWith('/')) {
                        it.substring(0, it.length - 1)
                    } else {
                        it
                    }
                },
                requestHeaders,
                newDataflowID,
                eventSource,
                originUrl,
                hybridOriginDomain,
                hybridChannel,
                dynamicCdnDomain,
            )
            Log.d("Helios:Network-TTNet", nativeNetworkEvent.toString())
            // new arch
            runNewArch(nativeNetworkEvent, result)
        }

        // With a popped event, only its domains are filled in. The old async monitor runs only for
        // requests that have no such event.
        if (networkEvent != null) {
            networkEvent.originDomain = originDomain
            networkEvent.tncDomain = tncDomain
        } else {
            // run monitor
            if (NewArchCompareExperiment.isEnableOldArchMonitor) {
                Log.d("Helios:Network-TTNet", "run old monitor")
                // Strategy handling is posted to the monitor thread, so it never delays the
                // interceptor. It reports the dataflow id from before modification.
                MonitorThread.handler.post {
                    StrategyManager.handleAsync(
                        event =
                        NetworkCppEvent(
                            originDomain = originDomain,
                            tncDomainAfterTnc = tncDomain,
                            dataflowId = oldDataflowID,
                            path = urlObj?.path,
                            eventSource = eventSource,
                            eventSystematism = "ttnet",
                            isSandbox = NetworkComponent.settings?.ttpRegion?.contains(NetworkEnvForPumbaa.lastSandboxRegion),
                            sandboxStatus = NetworkComponent.commonProxy?.sandboxStateGetter?.invoke(),
                            hybridOriginUrl = originUrl,
                            hybridOriginDomain = hybridOriginDomain,
                            hybridChannel = hybridChannel,
                        )
                    )
                }
            }
        }

        // old control
        if (NewArchCompareExperiment.isEnableOldArchControl) {
            Log.d("Helios:Network-TTNet", "run old control")
            // Old control runs only when controlInSandbox is off, and it judges the request by
            // protocol, TNC domain and path.
            if (!networkConfig.agControlConfig.controlInSandbox) {
                // use domain to judge fuse
                val reCode = AgControl.handle(urlObj?.protocol ?: "", tncDomain, urlObj?.path ?: "", requestHeaders)
                if (reCode != AgControl.PASS) {
                    Log.d(TAG_DIRECT, "$pnsEventID $tncDomain would be fuse")
                    // The popup is shown only in the offline environment, and only the two popup
                    // codes produce a message. Other codes that do not pass still drop the
                    // request, but without a popup.
                    if (NetworkComponent.isOffLineEnv()) {
                        reCode.let {
                            val message = when (it) {
                                AgControl.INTERCEPT_POPUP_CODE2 -> {
                                    "ErrCode:2 Sandbox-AG Control"
                                }
                                AgControl.INTERCEPT_POPUP_CODE3 -> {
                                    "ErrCode:3 Sandbox-AG Control"
                                }
                                else -> {
                                    null
                                }
                            }
                            message?.let { loaderMessages ->
                                try {
                                    // The dialog class is found and called by reflection. A
                                    // failure to find it, build it or invoke it reaches the outer
                                    // catch and is only logged.
                                    val cls = try {
                                        Class.forName("com.bytedance.helios.tools.skyeye.ui.dialog.AlertDialogManager")
                                    } catch (exception: Exception) {
                                        throw exception
                                    }
                                    val instance = try {
                                        cls.getDeclaredConstructor().newInstance()
                                    } catch (exception: Exception) {
                                        throw exception
                                    }
                                    val method = try {
                                        cls.getDeclaredMethod(
                                            "showSimpleAlertDialog",
                                            String::class.java,
                                            String::class.java
                                        )
                                    } catch (exception: Exception) {
                                        throw exception
                                    }
                                    // The message shows the host and path, plus the event source
                                    // from the request header, which defaults to "native".
                                    method.invoke(instance, loaderMessages, "url: ${urlObj?.host}${urlObj?.path}"+"\nevent_source: ${requestHeaders?.get("x-metasec-event-source")?:"native"}"+"\nplz contact: jordan.111 casey.22\nIf not your traffic, plz ignore")


                                } catch (exception: Exception) {
                                    Log.e("AgControl", "Popup failed")
                                }
                            }
                        }
                    }
                    // The drop result is built fresh, so any header, query, cookie or redirect
                    // edits already collected in the builder are discarded on this path.
                    val interceptRes = NativeRequestInterceptor.RequestResult(NativeRequestInterceptor.RequestModified.HEADER_MODIFIED)
                    interceptRes.newHeaders = mapOf("x-metasec-ttnet-native-drop" to "1")
                    // The popped event is flagged, and the spark side is notified of the drop, in
                    // the same way as the new-arch fuse path.
                    networkEvent?.agControl = true

                    requestHeaders?.get("x-metasec-spark-event-id")?.let {
                        NetworkComponent.commonProxy?.notifySpark?.invoke(
                            it,
                            mapOf("code" to "101", "errMsg" to "This request is dropped by PNS network control.")
                        )
                    }
                    return interceptRes
                }
            }
        }
        // The redirect is set again here, so it also applies when the new-arch block was skipped.
        if (schedulerUrl != null) {
            result.redirectUrl = schedulerUrl.toString()
        }
        result.modifyHeaders[""] = "1"
        // Reached whenever old control passed or was skipped; the builder's collected edits are
        // applied here.
        return result.build()
    }

    /**
     * Must run before any native request is to be intercepted; calling it again replaces the
     * callback registered before.
     */
    fun init() {
        NativeRequestInterceptor.setRequestInterceptorCallback(object : NativeRequestInterceptor.RequestInterceptorCallback {
            override fun onRequestInterceptorCallback(
                url: String,
                requestHeaders: MutableMap<String, String>?,
                domainList: List<String>?
            ): NativeRequestInterceptor.RequestResult {
                return runRequest(url, requestHeaders, domainList)
            }

            override fun onResponseInterceptorCallback(url: String, responseHeaders: Map<String, List<String>>?, code: Int): NativeRequestInterceptor.ResponseResult? {
                // The response takes the trace id from the first value of its trace header, using
                // the same piece rule as the request side.
                val decodeTraceId = responseHeaders?.get("x-tt-trace-id")?.get(0) ?: ""
                val splits = decodeTraceId.split(*charArrayOf())
                val traceID = if(splits.size > 1) splits[1] else null
                Log.d("PumbaaAspect", "$traceID onResponseInterceptorCallback")
                var urlObj: URL? = null
                try {
                    urlObj = URL(url)
                } catch (e: Exception) {

                }

                // Only the first set-cookie value is parsed for the report.
                val setCookie = responseHeaders?.get("set-cookie")?.get(0)
                val networkTraffic = mutableMapOf<String, Any?>(
                    "url" to url,
                    "scheme" to urlObj?.protocol,
                    "domain_after_tnc" to urlObj?.host,
                    "path" to urlObj?.path,
                    "event_type" to "ttnet",
                    "resp_header" to responseHeaders,
                    "resp_cookie" to NetworkUtils.parseCookie(setCookie),
                    "function_sig_name" to "10820",
                    "response_code" to code
                )
                // The entry is removed under the map's lock. A response with no stored mapping
                // reports its trace id as the task id instead.
                val taskId = synchronized(traceToEventMap){
                    traceToEventMap.remove(traceID)
                }
                val networkFeature: MutableMap<String, Any?> = mutableMapOf(
                    "trigger_id" to "10820",
                    "ttnet_task_id" to (taskId ?: traceID)
                )

                // response headers and cookies are kept out of the log
                Log.d("PumbaaResponse", "network:${networkTraffic.filterKeys { it != "resp_header" && it != "resp_cookie" }} feature:$networkFeature")
                NetworkAspectCenter.sendTraffic(networkTraffic, networkFeature, "ttnet")

                // Returns null for every response, since this hook only reports.
                return null
            }

        })
    }

}
