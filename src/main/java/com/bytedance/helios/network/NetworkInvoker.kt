/*
 * Hooks network-related API calls before and after they run, turns each call into a network event,
 * and feeds that event to the pipelines that may alter, drop or record the request. preInvoke
 * first lets OkHttp and TTNet builder calls get an interceptor. It then checks the component
 * switch and the allow-list filter, builds an OriginalInvokeContext, creates the event, adjusts
 * headers and isolation zone, and asks the fuse pipeline and, when enabled, the new architecture
 * whether to intercept. postInvoke rebuilds an event from the finished call, copies pre-call
 * fields from the last parameter where configured, decides on inventory sampling, and runs the
 * guard pipeline or the new architecture in monitor mode. Both hooks catch every Throwable, so a
 * failure in any step is only logged and, in preInvoke, yields Result(false, null).
 */
package com.bytedance.helios.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.bytedance.bpea.transmit.StackManager
import com.bytedance.helios.api.config.AllowNetworkIdConfig
import com.bytedance.helios.api.consumer.OriginalInvokeContext
import com.bytedance.helios.common.utils.CostTimeline
import com.bytedance.helios.common.utils.LogUtil
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.helios.network.api.constant.Constant
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkContentEvent
import com.bytedance.helios.network.api.event.NetworkVirtualApiConfig
import com.bytedance.helios.network.api.service.ReplaceConfig
import com.bytedance.helios.network.compare.experiment.NewArchCompareExperiment
import com.bytedance.helios.network.event.NetworkEventFactory
import com.bytedance.helios.network.pipeline.AutoSkipApiManager
import com.bytedance.helios.network.pipeline.NetworkPipeline
import com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize
import com.bytedance.helios.network.sampletrate.SampleRateManager
import com.bytedance.helios.network.util.TrafficTypeUtils
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.statichook.api.ActionInvoker
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.helios.statichook.config.ApiHookConfig
import com.bytedance.helios.statichook.config.ApiHookDef
import com.bytedance.pumbaa.common.business.utils.RoMI
import com.bytedance.pumbaa.network.adapter.api.NetworkAspectAction
import com.bytedance.pumbaa.network.adapter.api.NetworkAspectCenter
import com.bytedance.pumbaa.network.adapter.api.NetworkEnvForPumbaa
import com.bytedance.pumbaa.network.adapter.api.NetworkFuseAction
import com.bytedance.pumbaa.network.adapter.api.NetworkModifyAction
import org.json.JSONObject
import java.net.URL

/**
 * Implements the ActionInvoker before and after callbacks. It has no instance fields of its own
 * and works only through shared state in NetworkComponent, such as settings and currentEvent.
 */
class NetworkInvoker : ActionInvoker {

    /**
     * Holds the log tag, a shared instance, and the mapping from intercepted network ids to
     * trigger labels.
     */
    companion object {
        val TAG = "NetworkInvoker"
        /**
         * Shared instance; the class holds no instance state, so one object can serve every
         * caller.
         */
        val networkInvoker = NetworkInvoker()
        /**
         * Returns the same trigger label strings that runNewArch writes into
         * featureInfo["trigger_id"], with a "(pre)" suffix for the before-call form. For example,
         * the OkHttp intercept id yields "4387(pre)" before the call and "4387" after it. Any
         * other id, including the builder and APPLOG ids, yields null.
         */
        fun getTriggerId(id: Int, isBefore: Boolean): String? {
            return when (id) {
                Constant.ID_URLCONNECTION_ON_CONNECT -> if (isBefore) "4388(pre)" else "4388"
                Constant.ID_OKHTTP_INTERCEPT -> if (isBefore) "4387(pre)" else "4387"
                Constant.ID_TTNET_INTERCEPT -> if (isBefore) "4097(pre)" else "4097"
                else -> null
            }
        }
    }

    override fun preInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any,
        parameters: Array<Any?>?,
        returnType: String?,
        extraInfo: ExtraInfo?
    ): Result {
        // Starts as Result(false, null), and the catch block resets it to that same value before
        // returning.
        var result = Result(false, null)
        var event: INetworkEvent? = null
        // Collects named cost checkpoints across the steps below. The same timeline is handed to
        // the fuse pipeline, so its checkpoints continue from here.
        val timeLine = CostTimeline()
        try {
            LogUtil.logcat(
                "Helios:Network-Invoke",
                { "preInvoke id: $id className: $className memberName: $memberName" },
                2
            )

            // Null settings or a null networkConfig still count as enabled, because only an
            // explicit false skips interceptor injection. This check runs before isNetworkEnabled,
            // so injection does not depend on that switch.
            @Suppress("ComplexCondition")
            if (NetworkComponent.settings?.networkConfig?.enabled != false) {
                // For the OkHttp and TTNet builder ids, addInterceptor returns a Result and the
                // call ends here without an event being created. For every other id it returns
                // null and processing continues. A missing call-site hash is passed on as an empty
                // string.
                addInterceptor(id, thisOrClass, parameters, extraInfo?.hashOfCallSiteClass ?: "")?.let {
                    return it
                }
            }

            // Everything after this point needs the network component enabled; when it is off, the
            // call passes through with no event.
            if (!NetworkComponent.isNetworkEnabled()) {
                LogUtil.logcat(
                    "Helios:Network-Invoke",
                    { "isNetworkEnabled: ${NetworkComponent.isNetworkEnabled()}" },
                    2
                )
                return Result(false, null)
            }

            // A non-null result means one of two things: an allow-list entry for "before" or
            // "around" covers this id, or the id is a URL connection id and no URL connection
            // service is registered.
            val filterResult = filterAllowNetworkId(id, "before")
            // The APPLOG common-params and APM serialize ids are never handled before the call.
            // postInvoke runs both the "before" fuse pipeline and the "after" guard pipeline for
            // them itself. For those two ids without a filter match, Result(false, null) is
            // returned.
            if (id == Constant.ID_APPLOG_PUT_COMMON_PARAMS || id == Constant.ID_APM_SERIALIZE || filterResult != null) {
                LogUtil.logcat(
                    "Helios:Network-Invoke",
                    { "filterAllowNetworkId: true id: $id" },
                    2
                )
                return filterResult ?: Result(false, null)
            }

            // Labels the context "before". returnType is passed here, while result and
            // isOriginalCalled keep their defaults of null and true.
            val originalInvokeContext = createOriginalInvokeContext(
                invokeType = "before",
                id = id,
                className = className,
                memberName = memberName,
                thisOrClass = thisOrClass,
                parameters = parameters,
                extraInfo = extraInfo,
                returnType = returnType
            )
            timeLine.logCostTime("beforeNetworkEvent")
            // When the factory yields no event, the call passes through with Result(false, null)
            // and currentEvent is left untouched.
            event = NetworkEventFactory.createNetworkEvent(originalInvokeContext) ?: return Result(false, null)
            // Every API event gets the header x-tt-pba-enable set to "1" before the per-id header
            // removals below. service is nullable, so an event without a service gets no header
            // changes at all.
            if (event is NetworkApiEvent) {
                event.service?.addHeaders(event, mapOf("x-tt-pba-enable" to "1"));
            }
            // Publishes the event in NetworkComponent.currentEvent while the header edits and
            // pipelines below run.
            NetworkComponent.currentEvent.set(event)
            timeLine.logCostTime("createNetworkEvent")

            // Only API events reach the per-id header and isolation rules below; content events go
            // straight to the fuse pipeline.
            if (event is NetworkApiEvent) {
                // URLConnection requests lose both the x-tt-dataflow-id header and the third-party
                // net-standard marker header.
                if (event.baseEvent.invokeContext.id == Constant.ID_URLCONNECTION_ON_CONNECT) {
                    (event as NetworkApiEvent).service?.removeHeaders(
                        event as NetworkApiEvent,
                        listOf("x-tt-dataflow-id", "x-metasec-third-party-net-standard-api")
                    )
                }
                if (event.baseEvent.invokeContext.id == Constant.ID_OKHTTP_INTERCEPT) {
                    // The "workWithSandbox" flag is read from the ExtraInfo extra map. This cast
                    // expects extraInfo to be present for OkHttp intercepts; a missing one throws
                    // into the catch, which returns Result(false, null).
                    val workWithSandbox = (event.baseEvent.invokeContext.extraInfo as ExtraInfo).extra["workWithSandbox"]
                    // When the flag is exactly true, only the third-party marker is removed and
                    // x-tt-dataflow-id is kept. Any other value, including an absent flag, removes
                    // both headers, as in the URLConnection case.
                    if (workWithSandbox == true) {
                        (event as NetworkApiEvent).service?.removeHeaders(
                            event as NetworkApiEvent,
                            listOf("x-metasec-third-party-net-standard-api")
                        )
                    } else {
                        (event as NetworkApiEvent).service?.removeHeaders(
                            event as NetworkApiEvent,
                            listOf("x-tt-dataflow-id", "x-metasec-third-party-net-standard-api")
                        )
                    }
                }
                // TTNet requests go through three isolation steps in order: automatic third-party
                // isolation, automatic first-party CDN isolation, and an explicit zone taken from
                // a request header. The explicit step can overwrite either automatic zone, while
                // the CDN step acts only when no zone is set yet.
                if (event.baseEvent.invokeContext.id == Constant.ID_TTNET_INTERCEPT) {
                    // Third-party auto isolation needs autoIsolateFor3rd. It normally applies only
                    // when the request has no zone yet, but autoIsolateForAll3rd also lets it
                    // replace an existing zone.
                    if (NetworkComponent.settings?.networkConfig?.autoIsolateFor3rd == true &&
                        ((event as NetworkApiEvent).isolationZone == null || NetworkComponent.settings?.networkConfig?.autoIsolateForAll3rd == true)) {
                        // The zone becomes "2_auto" only when the domain is recognized as BD_3RD;
                        // the same step adds the two bypass headers for API logging and TTNet
                        // features.
                        if ((event as NetworkApiEvent).domain != null && NetworkDomainRecognize.BD_3RD == NetworkDomainRecognize.domainIdentityRecognize(
                                (event as NetworkApiEvent).domain!!
                            )
                        ) {
                            (event as NetworkApiEvent).isolationZone = "2_auto";
                            (event as NetworkApiEvent).service?.addHeaders(
                                (event as NetworkApiEvent),
                                mapOf("x-metasec-bypass-api-log" to "1", "x-metasec-bypass-ttnet-features" to "1")
                            );
                        }
                    }
                    // The CDN rule runs only while isolationZone is still null, so a request
                    // already auto-isolated as third party is not touched again. The isCdn check
                    // needs both domain and path to be non-null.
                    if (NetworkComponent.settings?.networkConfig?.autoIsolateFor1stCDN == true &&
                        (event as NetworkApiEvent).isolationZone == null && event.domain != null && event.path != null &&
                        NetworkDomainRecognize.isCdn(event.domain!!, event.path!!)
                    ) {
                        (event as NetworkApiEvent).isolationZone = "2_auto";
                        (event as NetworkApiEvent).service?.addHeaders(
                            (event as NetworkApiEvent),
                            mapOf("x-metasec-bypass-api-log" to "1", "x-metasec-bypass-ttnet-features" to "1")
                        );
                        // Only in an offline environment is the automatic CDN isolation shown to
                        // the user as a toast.
                        if(NetworkComponent.isOffLineEnv()){
                            val toastText = "This request ${(event as NetworkApiEvent).domain!!} is set to isolation zone by Pns. Contact to jdoe.01"
                            // Posting to the main looper keeps the Toast off the calling thread,
                            // which may have no Looper of its own.
                            Handler(Looper.getMainLooper()).post {
                                Toast.makeText(HeliosEnvImpl.get().context,
                                    toastText,
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    // With enableSetIsolation on, the request header x-metasec-set-isolation-zone
                    // chooses the zone explicitly, overriding any automatic zone set above.
                    if (NetworkComponent.settings?.networkConfig?.enableSetIsolation == true && (event as NetworkApiEvent).headers != null) {
                        val setIsolationZone = (event as NetworkApiEvent).headers!!["x-metasec-set-isolation-zone"];
                        if(setIsolationZone != null){
                            // Only the first value of the header is used; this inner val shadows
                            // the list of values.
                            val setIsolationZone = setIsolationZone[0];
                            Log.d(TAG, (event as NetworkApiEvent).domain + " setIsolationZone: " + setIsolationZone);
                            (event as NetworkApiEvent).isolationZone = setIsolationZone
                            // Zone "1" adds three bypass headers, including x-tt-bypass-dp, and
                            // zone "2" adds the same two headers as automatic isolation. Any other
                            // value sets isolationZone but adds no headers.
                            if("1" == setIsolationZone) {
                                (event as NetworkApiEvent).service?.addHeaders(
                                    (event as NetworkApiEvent),
                                    mapOf(
                                        "x-metasec-bypass-api-log" to "1",
                                        "x-metasec-bypass-ttnet-features" to "1",
                                        "x-tt-bypass-dp" to "1"
                                    )
                                );
                            }
                            if("2" == setIsolationZone) {
                                (event as NetworkApiEvent).service?.addHeaders(
                                    (event as NetworkApiEvent),
                                    mapOf(
                                        "x-metasec-bypass-api-log" to "1",
                                        "x-metasec-bypass-ttnet-features" to "1"
                                    )
                                );
                            }
                        }
                    }
                }
            }
            // The fuse pipeline decides first. Its Result is returned unless the new architecture
            // later turns it into an intercept.
            result = NetworkPipeline.startFusePipeline(event, timeLine)
            // The new architecture is consulted only when its control experiment is on and the
            // fuse pipeline did not intercept. It can therefore add a block but never lift one.
            if (NewArchCompareExperiment.isEnableNewArchControl && !result.isIntercept) {
                // By the time a NetworkFuseAction comes back, runNewArch has already called
                // dropRequest on the event. A modify action has edited the request but leaves the
                // result unchanged, and null leaves it as it was.
                if (runNewArch(event,true) is NetworkFuseAction) {
                    result = Result(true, event)
                }
            }
            // An intercepted request that carries a sparkEventId is reported with code "101" and a
            // fixed message through the optional notifySpark callback. Nothing is sent when
            // commonProxy or the callback is null.
            if (event is NetworkApiEvent && event.sparkEventId != null && result.isIntercept) {
                NetworkComponent.commonProxy?.notifySpark?.invoke(
                    event.sparkEventId!!,
                    mapOf("code" to "101", "errMsg" to "This request is dropped by PNS network control.")
                )
            }
            // Clears the published event on the normal path, whether or not the request was
            // intercepted.
            NetworkComponent.currentEvent.set(null)
        } catch (t: Throwable) {
            // Logs at level 6 with the throwable. Any failure above, including a
            // ClassCastException or JSONException raised inside runNewArch, ends in a
            // non-intercepting result.
            LogUtil.logcat("Helios:Network-Invoke", { "network_pre_invoke" }, 6, t)
            result = Result(false, null)
        }
        return result
    }

    /**
     * Sends an API event to the new aspect architecture and applies the action it returns. builder
     * carries the request itself: url, scheme, domain, path, query, headers, cookies and method,
     * plus response data after the call. featureInfo carries derived traits such as sandbox
     * region, domain type, isolation zone and trigger id. Non-API events, and ids other than the
     * OkHttp, URLConnection and TTNet intercepts, send nothing and return null.
     */
    private fun runNewArch(networkEvent: INetworkEvent, isBefore: Boolean): NetworkAspectAction? {
        // Stays null unless one of the three recognized ids sends traffic.
        var normalResult: NetworkAspectAction? = null
        if (networkEvent is NetworkApiEvent) {
            // Start time for the "featureInfo build cost time" log lines in each branch below.
            val startTime = System.currentTimeMillis()
            // Drops one trailing slash for featureInfo["cal_path"], so "/api/list/" becomes
            // "/api/list" and "/" becomes the empty string. builder["path"] still carries the
            // untouched path.
            val path = networkEvent.path?.run {
                if (this.endsWith('/'))
                    this.substring(0, this.length - 1)
                else
                    this
            }
            val builder: MutableMap<String, Any?> = mutableMapOf<String, Any?>(
                "url" to networkEvent.url,
                "scheme" to networkEvent.scheme,
                "domain" to networkEvent.domain,
                "path" to networkEvent.path,
                "query" to networkEvent.queries,
                "header" to networkEvent.headers,
                "cookie" to networkEvent.cookies,
                "method" to networkEvent.method,
                "event_type" to networkEvent.baseEvent.eventType,
                "function_sig_name" to RoMI.getApiId(networkEvent.baseEvent.invokeContext.id)
            )

            // Null when settings or ttpRegion is missing. This gives three outcomes below: "1"
            // when the last sandbox region is listed, "0" when it is not, and "pns-null" when
            // there is nothing to check.
            val isTtpRegion = NetworkComponent.settings?.ttpRegion?.contains(NetworkEnvForPumbaa.lastSandboxRegion);
            var featureInfo: MutableMap<String, Any?> = mutableMapOf<String, Any?>(
                "is_in_sandbox_region" to (if(isTtpRegion == true)"1" else if(isTtpRegion == false) "0" else "pns-null"),
                "sandbox_region_criteria" to NetworkEnvForPumbaa.lastSandboxRegionCriteria,
                "sandbox_state" to (NetworkComponent.commonProxy?.sandboxStateGetter?.invoke() ?: "pns-null")
            );

            // URLConnection events carry no network_event entry and no response data, even after
            // the call.
            if (networkEvent.baseEvent.invokeContext.id != Constant.ID_URLCONNECTION_ON_CONNECT) {
                builder["network_event"] = networkEvent
                // Response headers, cookies and code are added only after the call. The log id and
                // trace flag are copied from the first value of their response headers.
                if (!isBefore) {
                    builder["resp_header"] = networkEvent.resHeaders
                    networkEvent.resHeaders?.let {
                        it["X-Tt-Logid"]?.run {
                            featureInfo["x_tt_logid"] = this[0];
                        }
                        it["X-Tt-Traceflag"]?.run {
                            featureInfo["x_tt_traceflag"] = this[0];
                        }
                    }
                    builder["resp_cookie"] = networkEvent.resCookies
                    // The response code is sent as a string, or as null when none was recorded.
                    builder["response_code"] = networkEvent.responseCode?.toString()
                }
            }
            // Before the call, the domain type comes from the request domain, using "" when it is
            // null. After the call, it comes from the domain the request resolved to.
            if (isBefore) {
                featureInfo["domain_type"] = NetworkDomainRecognize.domainIdentityRecognize(networkEvent.domain ?: "")
            } else {
                // Resolution order is tncDomain, then redirectDomain, then domain, then
                // "pns-null". An event with both a tncDomain and a redirectDomain therefore
                // reports the tncDomain. For OkHttp and URLConnection, builder["domain_after_tnc"]
                // is overwritten below with the plain domain, so this chain only reaches the
                // traffic center for TTNet.
                networkEvent.let {
                    var domain = it.tncDomain
                    if (domain == null) {
                        domain = it.redirectDomain
                        if (domain == null) {
                            domain = it.domain ?: "pns-null";
                        }
                    }
                    builder["domain_after_tnc"] = domain;
                    featureInfo["domain_type"] = NetworkDomainRecognize.domainIdentityRecognize(domain)
                }
            }
            featureInfo["cal_path"] = path
            featureInfo["event_source"] = networkEvent.baseEvent.eventSource
            // Sent as the strings "1" or "0" rather than a boolean.
            featureInfo["hybrid_is_isolate"] = if (networkEvent.isIsolate) "1" else "0"
            featureInfo["webview_url"] = networkEvent.webviewUrl
            featureInfo["webview_channel"] = networkEvent.webviewChannel
            featureInfo["dfid"] = networkEvent.dfid
            // Looks up "User-Agent" and then "user-agent", takes the first value of whichever is
            // found, and falls back to "pns-null".
            featureInfo["user_agent"] = networkEvent.headers?.get("User-Agent")?.get(0)
                ?: networkEvent.headers?.get("user-agent")?.get(0) ?: "pns-null"
            featureInfo["dynamic_request_id"] = networkEvent.dynamicRequestId
            // A one-element list wrapping the single exemptedId, which may itself be null.
            featureInfo["exempted_id_list"] = listOf(networkEvent.exemptedId)
            featureInfo["call_site"] = networkEvent.baseEvent.invokeContext.extraInfo?.hashOfCallSiteClass
            featureInfo["is_third_party"] = TrafficTypeUtils.isRequestFrom3rdParty(networkEvent)
            featureInfo["isolation_zone"] = networkEvent.isolationZone

            // The id selects both the trigger_id label, using the same strings as getTriggerId,
            // and the source name passed to sendTraffic. Each branch logs the map-building time
            // just before sending.
            when (networkEvent.baseEvent.invokeContext.id) {
                Constant.ID_OKHTTP_INTERCEPT -> {
                    featureInfo["trigger_id"] = if (isBefore) "4387(pre)" else "4387"
                    // OkHttp reports the plain request domain as domain_after_tnc, whatever the
                    // resolution chain above produced.
                    builder["domain_after_tnc"] = networkEvent.domain;
                    Log.d(TAG, "featureInfo build cost time: " + (System.currentTimeMillis() - startTime));
                    normalResult = NetworkAspectCenter.sendTraffic(builder, featureInfo, "OkHttp")
                }

                Constant.ID_URLCONNECTION_ON_CONNECT -> {
                    featureInfo["trigger_id"] = if (isBefore) "4388(pre)" else "4388"
                    builder["domain_after_tnc"] = networkEvent.domain
                    Log.d(TAG, "featureInfo build cost time: " + (System.currentTimeMillis() - startTime));
                    normalResult =
                        NetworkAspectCenter.sendTraffic(builder, featureInfo, "UrlConnection")
                }

                // TTNet adds the task uuid and the hybrid fields. The hybrid origin domain is set
                // only when hybridOriginUrl is present.
                Constant.ID_TTNET_INTERCEPT -> {

                    featureInfo["ttnet_task_id"] = networkEvent.baseEvent.uuid
                    featureInfo["trigger_id"] = if (isBefore) "4097(pre)" else "4097"
                    featureInfo["hybrid_channel"] = networkEvent.hybridChannel
                    featureInfo["hybrid_origin_url"] = networkEvent.hybridOriginUrl
                    featureInfo["hybrid_reason"] = networkEvent.hybridReason
                    featureInfo["hybrid_router_dataflow_id"] = networkEvent.hybridRouterDataflowId
                    if (networkEvent.hybridOriginUrl != null) {
                        var hybridOriginUrlDomain: String? = null;
                        // URL throws MalformedURLException on an unparsable origin url. Catching
                        // it here lets the maps still be sent, with a null origin domain.
                        try {
                            val hybridOriginUrl = networkEvent.hybridOriginUrl;
                            val originUrlObj = URL(hybridOriginUrl);
                            hybridOriginUrlDomain = originUrlObj?.host;
                        } catch (e : Exception) {
                            // an unparsable origin url leaves the domain unset
                        }
                        featureInfo["hybrid_origin_url_domain"] = hybridOriginUrlDomain
                    }
                    Log.d(TAG, "featureInfo build cost time: " + (System.currentTimeMillis() - startTime));
                    normalResult = NetworkAspectCenter.sendTraffic(builder, featureInfo, "ttnet")
                }
            }
            // Times how long applying the returned action takes; startTime2 and startTime3 only
            // feed the log line at the end.
            var startTime2 = System.currentTimeMillis();
            // Only modify and fuse actions have effects. Any other action type, or null, falls
            // through without changing the request.
            when(normalResult) {
                is NetworkModifyAction -> {
                    // Each section (scheme, query, header, cookie) is read from params as a
                    // JSONObject. A value of another type fails the cast, and the exception
                    // propagates to the caller's catch.
                    val params = normalResult.params();
                    if(params.containsKey("scheme")) {
                        val schemeParamsObj = params["scheme"] as JSONObject;
                        // Schemes support only "update". Each key's replacement value is wrapped
                        // in ReplaceConfig and kept in a LinkedHashMap, which preserves the JSON
                        // iteration order, then applied in one replaceScheme call.
                        if (schemeParamsObj.has("update")) {
                            val schemeUpdateObj = schemeParamsObj.getJSONObject("update");
                            val updateSchemes = LinkedHashMap<String, ReplaceConfig>()
                            val keys = schemeUpdateObj.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = schemeUpdateObj.getString(key)
                                updateSchemes[key] = ReplaceConfig(value)
                                Log.d("PumbaaEventPipeline", (networkEvent as NetworkApiEvent).domain + "'s scheme " + key + " would be updated to " +  schemeUpdateObj.getString(key))
                            }
                            (networkEvent as NetworkApiEvent).service?.replaceScheme(
                                networkEvent as NetworkApiEvent,
                                updateSchemes
                            );
                        }
                    }
                    if(params.containsKey("query")) {
                        val queryParamsObj = params["query"] as JSONObject;
                        // An update removes the named query keys before adding them back with the
                        // new values. For {"lang":"en"}, the service is asked to remove ["lang"]
                        // and then add lang=en.
                        if (queryParamsObj.has("update")) {
                            val queryUpdateObj = queryParamsObj.getJSONObject("update");
                            val updateQueries = LinkedHashMap<String, String>()
                            val keys = queryUpdateObj.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = queryUpdateObj.getString(key)
                                updateQueries.put(key, value)
                                Log.d("PumbaaEventPipeline", networkEvent.domain + "'s query " + key + " would be updated to " + queryUpdateObj.getString(key))
                            }
                            (networkEvent as NetworkApiEvent).service?.removeQueries(
                                networkEvent as NetworkApiEvent,
                                updateQueries.keys.toList()
                            );
                            (networkEvent as NetworkApiEvent).service?.addQueries(
                                networkEvent as NetworkApiEvent,
                                updateQueries
                            );
                        }
                        // Removals run after updates, so a key listed in both "update" and
                        // "remove" is added and then removed again.
                        if (queryParamsObj.has("remove")) {
                            val queryRemoveArr = queryParamsObj.getJSONArray("remove");
                            val removeKeys = mutableListOf<String>()
                            for (i in 0 until queryRemoveArr.length()) {
                                removeKeys.add(queryRemoveArr.getString(i))
                                Log.d("PumbaaEventPipeline", networkEvent.domain + "'s query " + queryRemoveArr.getString(i) + " would be removed")
                            }
                            (networkEvent as NetworkApiEvent).service?.removeQueries(
                                networkEvent as NetworkApiEvent,
                                removeKeys
                            );
                        }
                    }
                    if(params.containsKey("header")) {
                        val headerParamsObj = params["header"] as JSONObject;
                        // Headers follow the same update-then-remove order as queries.
                        if (headerParamsObj.has("update")) {
                            val headerUpdateObj = headerParamsObj.getJSONObject("update");
                            val updateHeaders = LinkedHashMap<String, String>()
                            val keys = headerUpdateObj.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                var value = headerUpdateObj.getString(key)
                                // The placeholder value "$hybrid_origin_url" is replaced by the
                                // event's hybridOriginUrl. When that is null, the key is skipped
                                // entirely, so the header is neither removed nor added. The log
                                // line below still prints the raw JSON value.
                                if(value.startsWith('$') && value == "\$hybrid_origin_url"){
                                    value = networkEvent.hybridOriginUrl ?: continue;
                                }
                                updateHeaders.put(key, value)
                                Log.d("PumbaaEventPipeline", networkEvent.domain + "'s header " + key + " would be updated to " + headerUpdateObj.getString(key))
                            }
                            (networkEvent as NetworkApiEvent).service?.removeHeaders(
                                networkEvent as NetworkApiEvent,
                                updateHeaders.keys.toList()
                            );
                            (networkEvent as NetworkApiEvent).service?.addHeaders(
                                networkEvent as NetworkApiEvent,
                                updateHeaders
                            );
                        }
                        if (headerParamsObj.has("remove")) {
                            val headerRemoveArr = headerParamsObj.getJSONArray("remove");
                            val removeKeys = mutableListOf<String>()
                            for (i in 0 until headerRemoveArr.length()) {
                                removeKeys.add(headerRemoveArr.getString(i))
                                Log.d("PumbaaEventPipeline", networkEvent.domain + "'s header " + headerRemoveArr.getString(i) + " would be removed")
                            }
                            (networkEvent as NetworkApiEvent).service?.removeHeaders(
                                networkEvent as NetworkApiEvent,
                                removeKeys
                            );
                        }
                    }
                    if(params.containsKey("cookie")) {
                        val cookieParamsObj = params["cookie"] as JSONObject;
                        // Cookies follow the same update-then-remove pattern, through
                        // removeCookies and addCookies.
                        if (cookieParamsObj.has("update")) {
                            val cookieUpdateObj = cookieParamsObj.getJSONObject("update");
                            val updateCookies = LinkedHashMap<String, String>()
                            val keys = cookieUpdateObj.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = cookieUpdateObj.getString(key)
                                updateCookies.put(key, value)
                                Log.d("PumbaaEventPipeline", networkEvent.domain + "'s cookie " + key + " would be updated to " + cookieUpdateObj.getString(key))
                            }
                            (networkEvent as NetworkApiEvent).service?.removeCookies(
                                networkEvent as NetworkApiEvent,
                                updateCookies.keys.toList()
                            );
                            (networkEvent as NetworkApiEvent).service?.addCookies(
                                networkEvent as NetworkApiEvent,
                                updateCookies
                            );
                        }
                        if (cookieParamsObj.has("remove")) {
                            val cookieRemoveArr = cookieParamsObj.getJSONArray("remove");
                            val removeKeys = mutableListOf<String>()
                            for (i in 0 until cookieRemoveArr.length()) {
                                removeKeys.add(cookieRemoveArr.getString(i))
                                Log.d("PumbaaEventPipeline", networkEvent.domain + "'s cookie " + cookieRemoveArr.getString(i) + " would be removed")
                            }
                            (networkEvent as NetworkApiEvent).service?.removeCookies(
                                networkEvent as NetworkApiEvent,
                                removeKeys
                            );
                        }
                    }
                }
                is NetworkFuseAction ->{
                    // errCode is used only if params holds an Int, otherwise -1; a missing or
                    // non-String msg falls back to a default text. Both go to dropRequest, which
                    // runs only when the event has a service.
                    val errCode = normalResult.params()["errCode"] as? Int ?: -1;
                    val msg = normalResult.params()["msg"] as? String ?: "pns default error msg";
                    Log.d("PumbaaNetworkAspect", networkEvent.domain + " would be fuse, " + errCode + ", " + msg)
                    // In preInvoke, this same action also makes the returned Result an intercept.
                    networkEvent.service?.dropRequest(networkEvent, errCode, msg)
                }
            }
            var startTime3 = System.currentTimeMillis();
            Log.d(TAG, "aspectAction process cost time: " + (startTime3 - startTime2) + " ms")
        }

        // preInvoke checks the returned action for NetworkFuseAction; postInvoke ignores it.
        return normalResult
    }

    /**
     * Runs after an intercepted call has returned and builds a fresh "after" event that includes
     * the call's result. It returns nothing, so pipeline outcomes here cannot change the hook's
     * result. It restores pre-call fields, decides whether the response is recorded for inventory,
     * and then runs the pipelines.
     */
    override fun postInvoke(
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any,
        parameters: Array<Any?>?,
        result: Any?,
        extraInfo: ExtraInfo?,
        isOriginalCalled: Boolean
    ) {
        try {
            val timeLine = CostTimeline()
            LogUtil.logcat(
                "Helios:Network-Invoke",
                { "postInvoke id: $id className: $className memberName: $memberName" },
                2
            )
            // Same enable check as in preInvoke; when the component is off, nothing is recorded.
            if (!NetworkComponent.isNetworkEnabled()) {
                LogUtil.logcat(
                    "Helios:Network-Invoke",
                    { "isNetworkEnabled: ${NetworkComponent.isNetworkEnabled()}" },
                    2
                )
                return
            }

            // The APPLOG and APM ids skip this combined check because they are filtered per phase
            // further down. Every other id stops here when an "after" or "around" allow-list entry
            // applies, or when the URL connection service is missing.
            if (id != Constant.ID_APPLOG_PUT_COMMON_PARAMS && id != Constant.ID_APM_SERIALIZE && filterAllowNetworkId(id, "after") != null) {
                LogUtil.logcat(
                    "Helios:Network-Invoke",
                    { "filterAllowNetworkId: true id: $id" },
                    2
                )
                return
            }

            // Unlike in preInvoke, the context carries the call's result and isOriginalCalled,
            // while returnType defaults to null and is stored as "".
            val originalInvokeContext = createOriginalInvokeContext(
                invokeType = "after",
                id = id,
                className = className,
                memberName = memberName,
                thisOrClass = thisOrClass,
                parameters = parameters,
                result = result,
                extraInfo = extraInfo,
                isOriginalCalled = isOriginalCalled
            )
            timeLine.logCostTime("beforeNetworkEvent")
            // With no event there is nothing to process, so the hook returns quietly.
            var event = NetworkEventFactory.createNetworkEvent(originalInvokeContext) ?: return
            // With the urlReplace shutdown setting, events for NETWORK_APIS ids take their request
            // identity from the last call parameter. That parameter is expected to be a
            // NetworkApiEvent; any other non-null type fails the cast and ends in the catch.
            if (NetworkComponent.settings?.networkConfig?.shutdownConfig?.urlReplace == true
                && Constant.NETWORK_APIS.contains(id) && event is NetworkApiEvent) {
                val src = (if (parameters != null) parameters[parameters.size - 1] else null) as NetworkApiEvent?
                if (src?.agControl == true && NetworkComponent.isOffLineEnv()) {
                    StackManager.getStackList(true)?.let { stack ->
                        Log.d("AgControl", StackTraceUtils.getMultiStack(stack))
                    }
                }
                // Copies handle result, uuid, URL parts, TNC domain, monitor scenes and
                // exemptions. The post-call event then carries the source event's values rather
                // than those the factory derived.
                if (src != null) {
                    event.baseEvent.handleResult = src.baseEvent.handleResult
                    event.baseEvent.uuid = src.baseEvent.uuid
                    event.url = src.url
                    event.domain = src.domain
                    event.scheme = src.scheme
                    event.path = src.path
                    event.originDomain = src.originDomain
                    event.tncDomain = src.tncDomain
                    event.baseEvent.monitorScenes = src.baseEvent.monitorScenes
                    event.exemptedId = src.exemptedId
                    event.exemptedList = src.exemptedList
                }
            }
            // Inventory sampling applies only to API events. It is skipped in kids mode unless a
            // test inventory config is set.
            if (event is NetworkApiEvent && (NetworkComponent.testInventoryConfig != null || !NetworkComponent.isKidsMode)) {
                // 跨軌追蹤 - 策略沉淺
                if(NetworkComponent.testInventoryConfig == null && NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_cross_stack_enabled")?.invoke() == true){
                    // This cross-stack branch runs only when no test config is set and the
                    // "is_cross_stack_enabled" scene getter returns true. If
                    // attributionInventoryConfig is then disabled, no sampling happens at all,
                    // because the else branch is not taken.
                    val attributionInventoryConfig = NetworkComponent.settings?.networkConfig?.attributionInventoryConfig
                    if (attributionInventoryConfig?.enabled == true) {
                        // Domain, path and URL conditions are tried in that order, and each later
                        // list is consulted only when no earlier one matched. Every condition in a
                        // list is checked with no early exit, so the last match wins: if
                        // conditions with rates 0.1 and 0.5 both match, inventorySample ends as
                        // 0.5.
                        if(attributionInventoryConfig.specified.domainCondition.isNotEmpty()){
                            event.domain?.let { domain ->
                                for(domainCondition in attributionInventoryConfig.specified.domainCondition){
                                    if(domainCondition.decision(domain)) {
                                        event.baseEvent.inventoryCollection = true
                                        event.baseEvent.inventorySample = domainCondition.sampleRate
                                    }
                                }
                            }
                        }
                        if(!event.baseEvent.inventoryCollection){
                            if(attributionInventoryConfig.specified.pathCondition.isNotEmpty()){
                                event.path?.let { path ->
                                    for(pathCondition in attributionInventoryConfig.specified.pathCondition){
                                        if(pathCondition.decision(path)){
                                            event.baseEvent.inventoryCollection = true
                                            event.baseEvent.inventorySample = pathCondition.sampleRate;
                                        }
                                    }
                                }
                            }
                        }
                        if(!event.baseEvent.inventoryCollection){
                            if(attributionInventoryConfig.specified.urlCondition.isNotEmpty()){
                                event.url?.let { url ->
                                    for(urlCondition in attributionInventoryConfig.specified.urlCondition){
                                        if(urlCondition.decision(url)){
                                            event.baseEvent.inventoryCollection = true
                                            event.baseEvent.inventorySample = urlCondition.sampleRate;
                                        }
                                    }
                                }
                            }
                        }
                        // Without any condition match, one random draw at the config's sample rate
                        // can still mark the event for collection, leaving inventorySample unset.
                        if(!event.baseEvent.inventoryCollection){
                            if(SampleRateManager.generateSampleRateResult(attributionInventoryConfig.sample)){
                                event.baseEvent.inventoryCollection = true
                            }
                        }
                    }
                } else {
                    // A test inventory config takes precedence over the one from settings.
                    var inventorySwitch = NetworkComponent.testInventoryConfig ?: NetworkComponent.settings?.networkConfig?.inventoryConfig;
                    if (inventorySwitch?.enabled == true) {
                        // Two nested draws are made. The event is collected at the sample rate,
                        // and only a collected event gets a second stackSample draw that attaches
                        // a new Throwable capturing the current call stack.
                        if (SampleRateManager.generateSampleRateResult(inventorySwitch.sample)) {
                            event.baseEvent.inventoryCollection = true
                            if (SampleRateManager.generateSampleRateResult(inventorySwitch.stackSample)) {
                                event.baseEvent.throwable = Throwable()
                            }
                        }
                    }
                }
            }
            timeLine.logCostTime("createNetworkEvent")
            // Only events marked for inventory collection have their response copied.
            if (event.baseEvent.inventoryCollection) {
                NetworkPipeline.handleCopyResponse(event)
            }

            // These two ids run both phases here. First the fuse pipeline runs with the event
            // relabeled "before", then the guard pipeline runs on a copy labeled "after". Each
            // phase is skipped when its own allow-list filter matches.
            if (id == Constant.ID_APPLOG_PUT_COMMON_PARAMS || id == Constant.ID_APM_SERIALIZE) {
                if (filterAllowNetworkId(id, "before") == null) {
                    // Relabeling changes this event's context in place, which is why the "after"
                    // run below works on a copy with its own context.
                    event.baseEvent.invokeContext.invokeType = "before"
                    NetworkPipeline.startFusePipeline(event, timeLine)
                }
                if (filterAllowNetworkId(id, "after") == null) {
                    // copy event，把invokeType改替换为after
                    val fuseEvent = (event as NetworkContentEvent).copyEvent(
                        event.baseEvent.invokeContext.copy(invokeType = "after")
                    )
                    NetworkPipeline.startGuardPipeline(fuseEvent, timeLine)
                }
            } else {
                // For other ids, the new architecture can run in monitor mode and the old guard
                // pipeline can run as well. The two experiment flags are independent, so either,
                // both or neither may run. The action runNewArch returns is discarded here, but
                // any modify or fuse action is still applied to the event inside it.
                if (NewArchCompareExperiment.isEnableNewArchMonitor) {
                    if (event is NetworkApiEvent) {
                        runNewArch(event as INetworkEvent,false);
                    }
                }
                if (NewArchCompareExperiment.isEnableOldArchMonitor) {
                    NetworkPipeline.startGuardPipeline(event, timeLine)
                }
            }
        } catch (t: Throwable) {
            // Errors are logged at level 6 and dropped; postInvoke has no result to reset.
            LogUtil.logcat("Helios:Network-Invoke", { "network_post_invoke" }, 6, t)
        }
    }

    /**
     * Passes a measured API cost to AutoSkipApiManager while the network component is enabled. Any
     * failure is logged at level 6 without a message and swallowed.
     */
    fun statisticsApiCost(id: Int, cost: Long) {
        try {
            if (!NetworkComponent.isNetworkEnabled()) {
                return
            }

            AutoSkipApiManager.statisticsApiCost(id, cost)
        } catch (t: Throwable) {
            LogUtil.logcat(
                "Helios:Network-Invoke",
                null,
                6,
                t
            )
        }
    }

    /**
     * Decides whether an id is excluded in a given phase: Result(false, null) means excluded, null
     * means continue. An entry matches when its invokeType is "around" or equals the phase, and
     * its apiIds contain the id. For example, an entry with invokeType "around" listing the id
     * excludes it in both "before" and "after". Missing settings or config give a null verdict,
     * which counts as no match.
     */
    private fun filterAllowNetworkId(id: Int, invokeType: String?): Result? {
        val settingsModel = NetworkComponent.settings
        val verdict =
            settingsModel?.networkConfig?.allowNetworkIdConfigs?.any { config: AllowNetworkIdConfig ->
                (config.invokeType == "around" || config.invokeType == invokeType)
                        && config.apiIds.contains(id)
            }
        // The URLConnection open and on-connect ids are also excluded in every phase while
        // urlConnectionService is null.
        val shouldIntercept = when (id) {
            // these ids are skipped while no URL connection service is registered
            Constant.ID_URLCONNECTION_OPEN_CONNECTION, Constant.ID_URLCONNECTION_ON_CONNECT -> NetworkComponent.urlConnectionService == null
            else -> false
        }
        return if (verdict == true || shouldIntercept) Result(
            false,
            null
        ) else null
    }

    /**
     * Attaches an interceptor when the intercepted call is an OkHttp or TTNet client build,
     * passing the builder object (thisOrClass) and the call-site hash to the matching service. The
     * service's return value is only logged. For those two ids the method returns Result(false,
     * null) even when the service is missing; for every other id it returns null.
     */
    private fun addInterceptor(
        id: Int,
        thisOrClass: Any,
        parameters: Array<Any?>?,
        callSite: String
    ): Result? {
        return when (id) {
            Constant.ID_OKHTTP_BUILD -> {
                NetworkComponent.okHttpService?.addInterceptor(thisOrClass, callSite).also {
                    LogUtil.logcat(
                        "Helios:Network-Invoke",
                        { "addInterceptor id: $id result: $it" },
                        2
                    )
                }
                Result(false, null)
            }

            Constant.ID_TTNET_BUILD -> {
                NetworkComponent.ttNetService?.addInterceptor(thisOrClass, callSite).also {
                    LogUtil.logcat(
                        "Helios:Network-Invoke",
                        { "addInterceptor id: $id result: $it" },
                        2
                    )
                }
                Result(false, null)
            }

            else -> null
        }
    }

    /**
     * Builds the context that the event factory and pipelines read. The hook definition comes from
     * ApiHookConfig by id, or from the virtual network config when the id is not registered there.
     * Null class and member names, return type and resource fields become empty strings, missing
     * data types become an empty set, and dataTypes is copied into a new mutable set.
     */
    private fun createOriginalInvokeContext(
        invokeType: String,
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any,
        parameters: Array<Any?>?,
        extraInfo: ExtraInfo?,
        returnType: String? = null,
        result: Any? = null,
        isOriginalCalled: Boolean = true
    ): OriginalInvokeContext {
        val apiHookDef = (ApiHookConfig.getApiConfigs()[id] as ApiHookDef?)
            ?: NetworkVirtualApiConfig.getVirtualApiConfig(id)
        return OriginalInvokeContext(
            id,
            invokeType,
            className ?: "",
            memberName ?: "",
            thisOrClass,
            parameters,
            returnType ?: "",
            result,
            isOriginalCalled,
            extraInfo,
            apiHookDef?.resourceId ?: "",
            apiHookDef?.resourceName ?: "",
            apiHookDef?.dataTypes?.toMutableSet() ?: mutableSetOf()
        )
    }
}
