/*
 * Turns each network request it is handed into a privacy event, runs that event through the event
 * pipeline, and turns the pipeline's decisions into an action for the network layer. After init
 * registers the singleton with NetworkAspectCenter, onTraffic receives two maps: request details
 * and feature context. onTraffic builds the event with createEvent and then walks the pipeline
 * results. A "fuse" result returns a fuse action at once, while "modify" results are merged into
 * one config and may edit the header and query maps inside networkInfo in place. Formatted fields
 * are attached as lazy values, so the formatting work runs only if something reads them.
 */
package com.bytedance.helios.network

import com.bytedance.helios.common.utils.WorkerThread
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.pipeline.NetworkReportManager
import com.bytedance.helios.network.util.NetworkUtils
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.EventPipeline
import com.bytedance.pumbaa.core.event.PrivacyEvent
import com.bytedance.pumbaa.core.event.signal.DirectValue
import com.bytedance.pumbaa.core.event.signal.LazyValue
import com.bytedance.pumbaa.network.adapter.api.NetworkAspectAction
import com.bytedance.pumbaa.network.adapter.api.NetworkAspectCenter
import com.bytedance.pumbaa.network.adapter.api.NetworkFuseAction
import com.bytedance.pumbaa.network.adapter.api.NetworkHandler
import com.bytedance.pumbaa.network.adapter.api.NetworkModifyAction
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.json.JSONObject

/**
 * Holds no mutable fields of its own; the only state onTraffic changes is the maps passed in by
 * the caller and the event it builds.
 */
object PumbaaNetworkHandler: NetworkHandler {
    private const val TAG: String = "PumbaaNetworkHandler"

    /**
     * Hands this singleton to NetworkAspectCenter as a NetworkHandler; init and name are the only
     * calls here that do not need the request maps.
     */
    fun init() {
        NetworkAspectCenter.registerHandler(this)
    }

    /**
     * Copies each present, non-null key into call-site info; missing keys are skipped, so two
     * empty maps still give an event carrying only a trigger id and biz. DirectValue entries
     * tagged ContextType.String store whatever object the map holds, with no conversion.
     */
    fun createEvent(
        networkInfo: Map<String, Any?>,
        featureInfo: Map<String, Any?>
    ): PrivacyEvent {
        // A missing or non-String trigger_id falls back to "pns-null", so the event always has a
        // trigger id.
        val event = PrivacyEvent(
            (featureInfo["trigger_id"] as? String) ?: "pns-null",
            NetworkFieldDefineProvider.TRIGGER_BIZ
        )
        networkInfo["scheme"]?.let {
            event.addCallSiteInfo("scheme", DirectValue(ContextType.String, it))
        }
        networkInfo["domain"]?.let {
            event.addCallSiteInfo("domain", DirectValue(ContextType.String, it))
        }
        networkInfo["domain_after_tnc"]?.let {
            event.addCallSiteInfo("domain_after_tnc", DirectValue(ContextType.String, it))
        }
        networkInfo["path"]?.let {
            event.addCallSiteInfo("path", DirectValue(ContextType.String, it))
        }
        featureInfo["cal_path"]?.let {
            event.addCallSiteInfo("cal_path", DirectValue(ContextType.String, it))
        }
        // query_mss is a flat string-to-string map. The raw map is stored as "query", and its
        // formatted text is only computed when read, so a failing cast inside the lambda shows up
        // at read time, not here.
        networkInfo["query_mss"]?.let {
            // query_fields 为格式化后的fields文本
            event.addCallSiteInfo(
                "query_fields", LazyValue(
                    ContextType.String,
                ) {
                    // Uses the Mss formatter because these values are single strings, not lists.
                    NetworkReportManager.convertFiledFormatForMss(
                        it as Map<String, String>?
                    )
                }
            )
            event.addCallSiteInfo("query", DirectValue(ContextType.Any, it))
        }
        // query_str is a raw query string. It is parsed separately inside each lazy value, and
        // only if that value is read; a non-String value is parsed as an empty string.
        networkInfo["query_str"]?.let {
            event.addCallSiteInfo(
                "query_fields", LazyValue(
                    ContextType.String,
                ) {
                    NetworkReportManager.convertFiledFormat(
                        NetworkUtils.parseQuery(
                            (it as? String) ?: ""
                        )
                    )
                }
            )
            event.addCallSiteInfo(
                "query", LazyValue(
                    ContextType.Any,
                ) {
                    NetworkUtils.parseQuery(
                        (it as? String) ?: ""
                    )
                }
            )
        }
        // This query map holds a list of values per key. It is added after query_mss and
        // query_str, so its entries are registered last under the same names.
        networkInfo["query"]?.let {
            // query_fields 为格式化后的fields文本
            event.addCallSiteInfo(
                "query_fields",
                LazyValue(
                    ContextType.String,
                ) {
                    NetworkReportManager.convertFiledFormat(
                        it as Map<String, List<String>>?
                    )
                }
            )
            // query 为可读格式的字段，每个value只取列表中的第一个值
            val query = mutableMapOf<Any?, Any>()
            (it as? Map<*, *>)?.forEach {
                (it.value as List<String>?)?.firstOrNull()?.let { value ->
                    query[it.key] = value
                }
            }
            event.addCallSiteInfo("query", DirectValue(ContextType.Any, query))
        }
        // A preformatted query_fields from the caller is stored as given, after the query blocks
        // above.
        networkInfo["query_fields"]?.let {
            event.addCallSiteInfo("query_fields", DirectValue(ContextType.String, it))
        }
        // Same handling as query_mss, but for request headers.
        networkInfo["header_mss"]?.let {
            // header_fields 为格式化后的fields文本
            event.addCallSiteInfo(
                "header_fields", LazyValue(
                    ContextType.String,
                ) {
                    NetworkReportManager.convertFiledFormatForMss(
                        it as Map<String, String>?
                    )
                }
            )
            // header 为原始请求头
            event.addCallSiteInfo("header", DirectValue(ContextType.Any, it))
        }
        // Same flattening as the query block: each header keeps only the first value of its list,
        // while header_fields formats the full lists lazily.
        networkInfo["header"]?.let {
            // header_fields 为格式化后的fields文本
            event.addCallSiteInfo(
                "header_fields",
                LazyValue(
                    ContextType.String,
                ) {
                    NetworkReportManager.convertFiledFormat(
                        it as Map<String, List<String>>?
                    )
                }
            )
            // header 为可读格式的字段，每个value只取列表中的第一个值
            val header = mutableMapOf<Any?, Any>()
            (it as? Map<*, *>)?.forEach {
                (it.value as List<String>?)?.firstOrNull()?.let { value ->
                    header[it.key] = value
                }
            }
            event.addCallSiteInfo("header", DirectValue(ContextType.Any, header))
        }
        networkInfo["header_fields"]?.let {
            event.addCallSiteInfo("header_fields", DirectValue(ContextType.String, it))
        }
        // Unlike request headers, the response header map is stored raw, with no first-value
        // flattening; only its formatted text is lazy.
        networkInfo["resp_header"]?.let {
            event.addCallSiteInfo(
                "resp_header_fields",
                LazyValue(
                    ContextType.String,
                ) {
                    NetworkReportManager.convertFiledFormat(
                        it as Map<String, List<String>>?
                    )
                }
            )
            event.addCallSiteInfo("resp_header", DirectValue(ContextType.Any, it))
        }
        // Only the formatted cookie text is attached; no raw cookie entry is added to the event.
        networkInfo["cookie"]?.let {
            event.addCallSiteInfo(
                "cookie_fields",
                LazyValue(
                    ContextType.String,
                ) {
                    NetworkReportManager.convertCookieFormat(
                        it as Map<String, String>?
                    )
                }
            )
        }
        networkInfo["resp_cookie"]?.let {
            event.addCallSiteInfo(
                "resp_cookie_fields",
                LazyValue(
                    ContextType.String,
                ) {
                    NetworkReportManager.convertCookieFormat(
                        it as Map<String, String>?
                    )
                }
            )
        }
        // response_code is tagged as a string whatever its actual type in the map.
        networkInfo["response_code"]?.let {
            event.addCallSiteInfo("response_code", DirectValue(ContextType.String, it))
        }
        // network_event must be a NetworkApiEvent, or the cast fails when a lazy value is read.
        // The request body structure text is always attached.
        networkInfo["network_event"]?.let {
            // body_fields 为格式化后的fields文本
            event.addCallSiteInfo(
                "body_fields", LazyValue(
                    ContextType.String,
                ) {
                    (it as NetworkApiEvent).reqBodyStruct.toString()
                }
            )
            // The response body and the Base64 request body are attached only when
            // NetworkComponent reports an offline environment.
            if (NetworkComponent.isOffLineEnv()) {
                event.addCallSiteInfo(
                    "resp_body_fields", LazyValue(
                        ContextType.String,
                    ) {
                        (it as NetworkApiEvent).resBody.toString()
                    }
                )
                // body_string 为请求body的Base64字符串
                event.addCallSiteInfo(
                    "body_string", LazyValue(
                        ContextType.String,
                    ) {
                        (it as NetworkApiEvent).reqBodyBase64.toString()
                    }
                )
            }
        }
        networkInfo["method"]?.let {
            event.addCallSiteInfo("method", DirectValue(ContextType.String, it))
        }
        networkInfo["sandbox_method"]?.let {
            event.addCallSiteInfo("sandbox_method", DirectValue(ContextType.String, it))
        }
        networkInfo["event_type"]?.let {
            event.addCallSiteInfo("event_type", DirectValue(ContextType.String, it))
        }
        // The remaining featureInfo keys are copied verbatim as string-tagged direct values, each
        // only when present and non-null.
        featureInfo["domain_type"]?.let {
            event.addCallSiteInfo("domain_type", DirectValue(ContextType.String, it))
        }
        featureInfo["event_source"]?.let {
            event.addCallSiteInfo("event_source", DirectValue(ContextType.String, it))
        }
        featureInfo["hybrid_is_isolate"]?.let {
            event.addCallSiteInfo("hybrid_is_isolate", DirectValue(ContextType.String, it))
        }
        featureInfo["webview_url"]?.let {
            event.addCallSiteInfo("webview_url", DirectValue(ContextType.String, it))
        }
        featureInfo["webview_channel"]?.let {
            event.addCallSiteInfo("webview_channel", DirectValue(ContextType.String, it))
        }
        featureInfo["dfid"]?.let {
            event.addCallSiteInfo("dfid", DirectValue(ContextType.String, it))
        }
        featureInfo["transition_dfid"]?.let {
            event.addCallSiteInfo("transition_dfid", DirectValue(ContextType.String, it))
        }
        featureInfo["user_agent"]?.let {
            event.addCallSiteInfo("user_agent", DirectValue(ContextType.String, it))
        }
        featureInfo["dynamic_request_id"]?.let {
            event.addCallSiteInfo("dynamic_request_id", DirectValue(ContextType.String, it))
        }
        featureInfo["exempted_id_list"]?.let {
            event.addCallSiteInfo("exempted_id_list", DirectValue(ContextType.String, it))
        }
        featureInfo["call_site"]?.let {
            event.addCallSiteInfo("call_site", DirectValue(ContextType.String, it))
        }
        featureInfo["is_third_party"]?.let {
            event.addCallSiteInfo("is_third_party", DirectValue(ContextType.String, it))
        }
        featureInfo["hybrid_channel"]?.let {
            event.addCallSiteInfo("hybrid_channel", DirectValue(ContextType.String, it))
        }
        featureInfo["hybrid_origin_url"]?.let {
            event.addCallSiteInfo("hybrid_origin_url", DirectValue(ContextType.String, it))
        }
        featureInfo["hybrid_origin_url_domain"]?.let {
            event.addCallSiteInfo("hybrid_origin_url_domain", DirectValue(ContextType.String, it))
        }
        featureInfo["hybrid_router_dataflow_id"]?.let {
            event.addCallSiteInfo("hybrid_router_dataflow_id", DirectValue(ContextType.String, it))
        }
        featureInfo["hybrid_reason"]?.let {
            event.addCallSiteInfo("hybrid_reason", DirectValue(ContextType.String, it))
        }
        featureInfo["ttnet_task_id"]?.let {
            event.addCallSiteInfo("ttnet_task_id", DirectValue(ContextType.String, it))
        }
        featureInfo["is_in_sandbox_region"]?.let {
            event.addCallSiteInfo("is_in_sandbox_region", DirectValue(ContextType.String, it))
        }
        featureInfo["sandbox_region_criteria"]?.let {
            event.addCallSiteInfo("sandbox_region_criteria", DirectValue(ContextType.String, it))
        }
        featureInfo["sandbox_state"]?.let {
            event.addCallSiteInfo("sandbox_state", DirectValue(ContextType.String, it))
        }
        featureInfo["report_reason"]?.let {
            event.addCallSiteInfo("report_reason", DirectValue(ContextType.String, it))
        }
        featureInfo["content_type"]?.let {
            event.addCallSiteInfo("content_type", DirectValue(ContextType.String, it))
        }
        featureInfo["hybrid_router_dataflow_id"]?.let {
            event.addCallSiteInfo("hybrid_router_dataflow_id", DirectValue(ContextType.String, it))
        }
        featureInfo["sandbox_channel"]?.let {
            event.addCallSiteInfo("sandbox_channel", DirectValue(ContextType.String, it))
        }
        featureInfo["sandbox_result"]?.let {
            event.addCallSiteInfo("sandbox_result", DirectValue(ContextType.String, it))
        }
        featureInfo["function_sig_name"]?.let {
            event.addCallSiteInfo("function_sig_name", DirectValue(ContextType.String, it))
        }
        featureInfo["isolation_zone"]?.let {
            event.addCallSiteInfo("isolation_zone", DirectValue(ContextType.String, it))
        }
        featureInfo["dynamic_cdn_domain"]?.let {
            event.addCallSiteInfo("dynamic_cdn_domain", DirectValue(ContextType.String, it))
        }
        featureInfo["x_tt_logid"]?.let {
            event.addCallSiteInfo("x_tt_logid", DirectValue(ContextType.String, it))
        }
        featureInfo["x_tt_traceflag"]?.let {
            event.addCallSiteInfo("x_tt_traceflag", DirectValue(ContextType.String, it))
        }
        // The event is returned without being sent anywhere; onTraffic is what passes it to the
        // pipeline.
        return event
    }


    /**
     * 通过event pipeline得到决策结果，并封装成NetworkAspectAction
     * @return Action NetworkModifyAction, NetworkFuseAction
     */
    override fun onTraffic(
        networkInfo: Map<String, Any?>,
        featureInfo: Map<String, Any?>
    ): NetworkAspectAction? {
        // Declared before the try so it is definitely assigned once the catch block has returned.
        val event: PrivacyEvent
        try {
            // Any exception while building the event, such as a failed cast on a map value, is
            // caught here instead of reaching the network call.
            event = createEvent(networkInfo, featureInfo)
        } catch (e: Exception) {
            // This Throwable captures the stack of the current handler call, which is reported
            // together with the original exception's message.
            val thread = Throwable()
            // 投递到工作线程上报异常
            WorkerThread.getHandler().post {
                // If no IExceptionMonitor service is registered, the error is not reported
                // anywhere.
                val service: IExceptionMonitor? =
                    ServiceManager.get().getService(IExceptionMonitor::class.java)
                service?.monitorThrowable(
                    thread,
                    e.message ?: "Create Privacy Event Error",
                    mutableMapOf("sdk_version" to "5.10.0-rc.4-capcut")
                )
            }
            // Returning null means no action, so a failure to build the event leaves the request
            // unchanged.
            return null
        }
        // The order of results sets precedence: a fuse result returns at once, and any modify
        // config gathered before it is discarded.
        val results = EventPipeline.handleEvent(event)
        // Params from every modify result are merged here; a later result overwrites an earlier
        // key of the same name through putAll.
        val actionConfig = mutableMapOf<String, Any?>()
        for (result in results) {
            // The whole config's params are passed on, not just the header, query and scheme parts
            // handled below.
            val config = result!!.actionConfig
            val params = config.params
            val name = config.name
            // Result names other than modify and fuse are ignored.
            when (name) {
                "modify" -> {
                    // 支持本地端更新的字段有 header 和 query 和 scheme
                    actionConfig.putAll(params)
                    // 如果action中带有header模块，则更新header
                    if (params.containsKey("header")) {
                        (params["header"] as JSONObject).run {
                            // 如果带有update，则更新对应的header
                            if (has("update")) {
                                // Each update value is written as a one-element list, matching the
                                // list-valued header shape createEvent reads. For example,
                                // {"update":{"X-A":"1"}} sets header["X-A"] = ["1"]. If the header
                                // map is missing or not mutable, the edit is skipped.
                                val obj = getJSONObject("update")
                                // An update key that is already present replaces that header's
                                // whole value list.
                                for (key in obj.keys()) {
                                    // 更新header
                                    (networkInfo["header"] as? MutableMap<String, Any?>)?.set(
                                        key, listOf(obj.getString(key))
                                    )
                                }
                            }
                            // 如果带有需要删除的header，则删除
                            if (has("remove")) {
                                // Headers are removed by name; a name that is not present changes
                                // nothing.
                                val arr = getJSONArray("remove")
                                for (i in 0 until arr.length()) {
                                    (networkInfo["header"] as? MutableMap<String, Any?>)?.remove(
                                        arr.getString(i)
                                    )
                                }
                            }
                            // header_fields is registered again after the edits. Its lambda reads
                            // networkInfo["header"] when it is evaluated, so it reflects these
                            // edits and any made by later results.
                            event.addCallSiteInfo(
                                "header_fields",
                                LazyValue(
                                    ContextType.String,
                                ) {
                                    NetworkReportManager.convertFiledFormat(
                                        networkInfo["header"] as Map<String, List<String>>?
                                    )
                                }
                            )
                        }
                    }
                    // 如果action中带有query模块，则更新query
                    if (params.containsKey("query")) {
                        (params["query"] as JSONObject).run {
                            // 如果带有update，则更新对应的query
                            if (has("update")) {
                                // Same update rule as for headers: {"update":{"k":"v"}} sets
                                // query["k"] = ["v"] on the caller's map, if that map is mutable.
                                val obj = getJSONObject("update")
                                for (key in obj.keys()) {
                                    // 更新query
                                    (networkInfo["query"] as? MutableMap<String, Any?>)?.set(
                                        key, listOf(obj.getString(key))
                                    )
                                }
                            }
                            // 如果带有需要删除的query，则删除
                            if (has("remove")) {
                                // Query keys are removed by name; a missing key changes nothing.
                                val arr = getJSONArray("remove")
                                for (i in 0 until arr.length()) {
                                    (networkInfo["query"] as? MutableMap<String, Any?>)?.remove(
                                        arr.getString(i)
                                    )
                                }
                            }
                            // The formatted query is registered again, read from networkInfo at
                            // evaluation time, so it reflects the edited map rather than the
                            // snapshot built in createEvent.
                            event.addCallSiteInfo("query_fields",
                                LazyValue(
                                    ContextType.String,
                                ) {
                                    NetworkReportManager.convertFiledFormat(
                                        networkInfo["query"] as Map<String, List<String>>?
                                    )
                                })
                        }
                    }
                    // update scheme
                    if (params.containsKey("scheme")) {
                        (params["scheme"] as JSONObject).run {
                            // 如果update中带有更新的scheme，则更新
                            if (has("update")) {
                                // Update keys are matched against the current scheme. For example,
                                // {"update":{"http":"https"}} with scheme "http" records "https"
                                // on the event.
                                val obj = getJSONObject("update")
                                for (key in obj.keys()) {
                                    // 当前scheme与key一致时，更新为配置中对应的值
                                    if (networkInfo["scheme"] == key) {
                                        event.addCallSiteInfo(
                                            "scheme", DirectValue(
                                                ContextType.String, obj.get(key)
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                "fuse" -> {
                    // Returns right away, so later results in the loop are never looked at.
                    return NetworkFuseAction(params)
                }

                else -> {}
            }
        }
        // Returns a modify action only if at least one modify result had params; an empty merge
        // gives null, just like having no results.
        if (actionConfig.isNotEmpty()) {
            return NetworkModifyAction(actionConfig)
        }
        return null
    }

    /**
     * A fixed identifier that does not depend on any registration or request state.
     */
    override fun name(): String {
        return "PumbaaHandler"
    }
}
