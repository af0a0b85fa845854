/*
 * Turns a network event that has passed through a guard, fuse or inventory pipeline into tagged
 * report data, and sends it to the event monitor when at least one tag applies. handleReport adds
 * tags and report params to the event's baseEvent, then posts report to the monitor thread's
 * handler. report calls createApmEventFromNetworkEvent, which fills one ApmEvent's categories,
 * metrics and extras in a fixed order: base info, then network or content info, then the event's
 * own report params. Later writes to the same key replace earlier ones, and addProperty drops any
 * key found in the configured reportBlockList. The convert helpers turn headers, queries and
 * cookies into JSON arrays of field names with detected value types.
 */
package com.bytedance.helios.network.pipeline

import android.util.Log

import com.bytedance.apm.ApmAgent
import com.bytedance.bpea.transmit.StackManager
import com.bytedance.helios.api.config.InventoryConfig
import com.bytedance.helios.api.consumer.ApmEvent
import com.bytedance.helios.api.consumer.ReportParam
import com.bytedance.helios.common.utils.LogUtil
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkContentEvent
import com.bytedance.helios.network.content.ContentService
import com.bytedance.helios.network.sampletrate.SampleRateManager
import com.bytedance.helios.network.util.GsonUtils
import com.bytedance.helios.network.util.TrafficTypeUtils
import com.bytedance.helios.network.valuetype.ValueTypeProcessor
import com.bytedance.pumbaa.audit.api.OpenAuditService
import com.bytedance.pumbaa.common.business.SignalCenter
import com.bytedance.pumbaa.common.business.utils.PumbaaTransmit
import com.bytedance.pumbaa.common.business.utils.RoMI
import com.bytedance.pumbaa.network.adapter.api.NetworkEnvForPumbaa
import com.google.gson.JsonElement
import com.google.gson.JsonNull

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton, so it keeps no state of its own. Its behaviour depends on the settings,
 * proxies and flags it reads from NetworkComponent, and it mutates the event it is given.
 */
object NetworkReportManager {

    /*
     * 根据 pipelineType（guard / fuse / inventory）为事件打上报标签，
     * 有上报标签时在监控线程异步上报。
     */
    fun handleReport(networkEvent: INetworkEvent, pipelineType: String) {
        // The event stage is recorded before any tagging, so this runs even when the inventory
        // branch returns early.
        EventHandlerManager.handleEventStage(9, networkEvent)
        networkEvent.baseEvent.apply {
            when (pipelineType) {
                "fuse" -> {
                    // 命中熔断规则时增加 control 标签
                    if (handleResult.isReport && hitRules.isNotEmpty() && sampleRateModel.interceptError) {
                        reportTags.add("control")
                    }
                }
                "inventory" -> {
                    // This `return` sits inside the inline `apply` lambda, so it leaves
                    // handleReport itself. No report is posted and no logcat line is written for a
                    // non-API event, or in kids mode when there is no test inventory config.
                    if ((NetworkComponent.testInventoryConfig == null && NetworkComponent.isKidsMode) || networkEvent !is NetworkApiEvent) return
                    if (networkEvent.baseEvent.inventoryCollection) {
                        reportTags.add("analyze")
                        // The stack list decides which stack is recorded. If it is null, no
                        // cross-stack params are added. If it is empty, the current call stack
                        // from a new Throwable is used. Otherwise the collected stacks are merged
                        // with getMultiStack.
                        StackManager.getCrossThreadStackInfo(false)
                            .apply {
                                stackList?.run {
                                    val stack = if (isNotEmpty()) {
                                        StackTraceUtils.getMultiStack(this)
                                    } else {
                                        StackTraceUtils.getStack(Throwable())
                                    }
                                    reportParams.add(
                                        ReportParam(
                                            "cross_stack",
                                            stack,
                                            "log_extra"
                                        )
                                    )
                                    // Stored with the single-argument-plus-value constructor, so
                                    // its type is whatever ReportParam defaults to. It only
                                    // reaches the report if that type is one of the three handled
                                    // in handleReportParams.
                                    reportParams.add(
                                        ReportParam(
                                            "has_cross_stack",
                                            true
                                        )
                                    )

                                    reportParams.add(
                                        ReportParam(
                                            "stack_extra_info",
                                            extraInfo.toString(),
                                            "log_extra"
                                        )
                                    )
                                }
                            }
                    }

                    // Added whenever the event carries a throwable, whether or not
                    // inventoryCollection is set. The fourth argument sets isCheckConflict on the
                    // param.
                    networkEvent.baseEvent.throwable?.let {
                        networkEvent.baseEvent.reportParams.add(
                            ReportParam(
                                "stack",
                                StackTraceUtils.getStack(it),
                                "log_extra",
                                true
                            )
                        )
                    }
                }
                "guard" -> {
                    // 满足 guard 采样且命中规则时增加 control 标签
                    var needDegrade = sampleRateModel.monitorNormal || (handleResult.isReport && hitRules.isNotEmpty() && sampleRateModel.monitorError)
                    // For filtered API events, a random draw at allowApiSampleRate must also pass.
                    // The rate falls back to 0.0 when settings or networkConfig are missing. The
                    // draw runs on every such event, even when needDegrade is already false.
                    if (networkEvent is NetworkApiEvent && handleResult.isFilter) {
                        val sampleRate =
                            NetworkComponent.settings?.networkConfig?.allowApiSampleRate
                                ?: 0.0
                        val sampleResult = SampleRateManager.generateSampleRateResult(sampleRate)
                        needDegrade = needDegrade && sampleResult
                    }

                    // monitorNormal alone can make needDegrade true, but the tag still needs
                    // isReport, a hit rule and monitorError. For example, monitorNormal=true with
                    // no hit rules adds no "control" tag.
                    if (needDegrade && handleResult.isReport && hitRules.isNotEmpty() && sampleRateModel.monitorError) {
                        reportTags.add("control")
                    }
                    if (networkEvent is NetworkApiEvent) {
                        val networkStackEvent = networkEvent.networkStackEvent
                        // The info and stack tags depend on the stack event's own handleResult,
                        // not on the API event's.
                        if (networkStackEvent?.baseEvent?.handleResult?.isReport == true) {
                            if (networkStackEvent.isCollectInfo) {
                                reportTags.add("info")
                            }
                            if (networkStackEvent.isCollectStack) {
                                reportTags.add("stack")
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
        // Reporting is deferred to the monitor thread, so report reads the event later. Any change
        // made to baseEvent after this call can show up in the report.
        if (networkEvent.baseEvent.reportTags.isNotEmpty()) {
            MonitorThread.getHandler().post {
                report(networkEvent)
            }
        }
        // The lambda form leaves building the message to LogUtil, which may skip it.
        LogUtil.logcat("Helios:Network-Invoke", {
            "NetworkReportManager.handleReport " + "isReport:${networkEvent.baseEvent.reportTags.isNotEmpty()} " +
                    "id:${networkEvent.baseEvent.invokeContext.id} " +
                    "uuid:${networkEvent.baseEvent.uuid} " +
                    "pipelineType:$pipelineType " +
                    "reportTags:${networkEvent.baseEvent.reportTags} " +
                    "monitorScenes:${networkEvent.baseEvent.monitorScenes} \n" +
                    "handleResult:${networkEvent.baseEvent.handleResult} sampleRateModel:${networkEvent.baseEvent.sampleRateModel}"
        })
    }

    /**
     * Builds and sends the report synchronously on the calling thread; handleReport invokes it on
     * the monitor thread.
     */
    fun report(networkEvent: INetworkEvent) {
        EventHandlerManager.handleEventStage(7, networkEvent)
        // Without an event monitor, nothing is built or sent, including the audit call and the
        // callback log event below.
        if (NetworkComponent.eventMonitor == null) {
            return
        }
        val apmEvent = createApmEventFromNetworkEvent(networkEvent)
        // The log is written before the two version signals are added, so they never appear in it.
        Log.d("Helios:Network-Invoke",
            " \n========================================================(NetworkReportManager)\n" +
                    "NetworkReportManager.report " +
                    "id:${networkEvent.baseEvent.invokeContext.id} " +
                    "invokeType:${networkEvent.baseEvent.invokeContext.invokeType} " +
                    "uuid:${networkEvent.baseEvent.uuid}\n" +
                    "category:${apmEvent.categories}\n" +
                    "metric:${apmEvent.metrics}\n" +
                    "========================================================")
        // These two keys are written straight into the map and are not checked against
        // reportBlockList.
        apmEvent.categories["pumbaa_app_version"] = SignalCenter.getSignalValue("pumbaa_app_version")
        apmEvent.categories["pumbaa_version_code"] = SignalCenter.getSignalValue("pumbaa_version_code")

        // Each map is converted to its own JSONObject. The same three objects are then passed to
        // both the audit service and the monitor.
        val catagories = JSONObject(apmEvent.categories)
        val metrics = JSONObject(apmEvent.metrics)
        val extras = JSONObject(apmEvent.extras)

        // The audit service receives the data only when a test inventory config is present and the
        // service reports itself enabled.
        NetworkComponent.testInventoryConfig?.let {
            OpenAuditService.get().run {
                if (this.isEnabled()){
                    this.providerNetwork(catagories,metrics, extras)
                }
            }
        }

        NetworkComponent.eventMonitor?.monitorEvent(
            "pns_network",
            catagories,
            metrics,
            extras
        )

        // 上报是否命中 ttnet 回调
        if (networkEvent is NetworkApiEvent){
            // For API events, a separate event records whether tncDomain was set, independent of
            // the main report.
            val mangoLog = JSONObject()
            mangoLog.put("hit_ttnet_callback", networkEvent.tncDomain != null)
            ApmAgent.monitorEvent("sky_eye_apm_log",mangoLog,null,null)
        }
    }

    /**
     * The order of the three calls matters because addProperty overwrites. Report params applied
     * last win over base and network values with the same key. For example, a "category" param
     * keyed "domain" replaces the domain set by handleNetworkInfo.
     */
    fun createApmEventFromNetworkEvent(networkEvent: INetworkEvent): ApmEvent {
        val apmEvent = ApmEvent("pns_network")

        handleBaseInfo(apmEvent, networkEvent)
        handleNetworkInfo(apmEvent, networkEvent)
        handleReportParams(apmEvent, networkEvent.baseEvent.reportParams)

        return apmEvent
    }

    /**
     * Routes each param to categories, metrics or extras by its type. Params with any other type
     * are ignored. The loop runs over a copy made by toList(), not over the live list.
     */
    private fun handleReportParams(apmEvent: ApmEvent, reportParams: MutableList<ReportParam>) {
        val catagories = apmEvent.categories
        val metrics = apmEvent.metrics
        val extras = apmEvent.extras
        for (param in reportParams.toList()) {
            when (param.type) {
                "category" -> addProperty(param.key, param.value, catagories, param.isCheckConflict)
                "metric" -> addProperty(param.key, param.value, metrics, param.isCheckConflict)
                "log_extra" -> addProperty(param.key, param.value, extras, param.isCheckConflict)
            }
        }
    }

    /**
     * Only two event kinds add fields here. Events that are neither NetworkApiEvent nor
     * NetworkContentEvent get no network fields at all.
     */
    private fun handleNetworkInfo(apmEvent: ApmEvent, networkEvent: INetworkEvent) {
        val catagories = apmEvent.categories
        val metrics = apmEvent.metrics
        val extras = apmEvent.extras
        if (networkEvent is NetworkApiEvent) {
            networkEvent.dynamicCdnDomain?.let {
                addProperty("dynamic_cdn_domain", it, catagories)
            }
            // Records the current transmit tag list, with duplicates removed by the set
            // conversion, as one string.
            addProperty(
                "method_id",
                PumbaaTransmit.getTagList().toSet().toString(),
                catagories
            )
            addProperty(
                "isolation_zone",
                networkEvent.isolationZone ?: "pns-null",
                catagories
            )
            addProperty(
                "scheme",
                networkEvent.scheme ?: "pns-null",
                catagories
            )
            addProperty(
                "method",
                networkEvent.method ?: "pns-null",
                catagories
            )

            // Falls back from domain to originDomain, then to the "pns-null" placeholder.
            val domain = networkEvent.domain ?: networkEvent.originDomain ?: "pns-null"
            addProperty("domain", domain, catagories)
            // A redirect takes priority over the tnc domain. If both are missing, or the value is
            // the "pns-null" placeholder, and useDomainIfTncEmpty is on, the plain domain is used
            // instead. For example, redirect=null, tnc=null, flag=true, domain="a.com" gives
            // "a.com". A null domain still ends as "pns-null".
            var domainAfterTnc = networkEvent.redirectDomain ?: networkEvent.tncDomain
            if (domainAfterTnc == null || domainAfterTnc == "pns-null") {
                if (NetworkComponent.settings?.networkConfig?.useDomainIfTncEmpty == true) {
                    domainAfterTnc = networkEvent.domain
                }
            }
            addProperty(
                "domain_after_tnc",
                domainAfterTnc ?: "pns-null",
                catagories
            )
            addProperty(
                "domain_type",
                networkEvent.domainType ?: "unknown",
                catagories
            )

            // 混合栈命中原因
            addProperty("hybrid_reason", networkEvent.hybridReason, catagories)

            addProperty(
                "dynamic_request_id",
                networkEvent.dynamicRequestId ?: "pns-null",
                catagories
            )

            // analyze 标签下的 400203，以及 400101 上报响应码
            if (networkEvent.baseEvent.reportTags.contains("analyze") &&
                networkEvent.baseEvent.invokeContext.id == 400203 ||
                networkEvent.baseEvent.invokeContext.id == 400101
            ) {
                // Kotlin binds && before ||, so this runs for every 400101 event, and for 400203
                // only when the analyze tag is present. A missing response code becomes
                // "pns-null".
                addProperty(
                    "response_code",
                    networkEvent.responseCode?.toString() ?: "pns-null",
                    catagories
                )
            }
            Log.d(
                "Helios:Network-Report",
                "$domainAfterTnc type: ${networkEvent.domainType}"
            )
            // The numeric invoke id is mapped to its API identifier through RoMI.
            addProperty(
                "function_sig_name",
                RoMI.getApiId(networkEvent.baseEvent.invokeContext.id),
                catagories
            )
            addProperty(
                "release_build",
                SignalCenter.getSignalValue("release_build"),
                catagories
            )
            addProperty("path", networkEvent.path ?: "pns-null", extras)
            // 页面信息
            addProperty(
                "pl_btm_stack",
                SignalCenter.getSignalValue("pl_btm_stack"),
                extras
            )
            addProperty(
                "pl_page_stack",
                SignalCenter.getSignalValue("pl_page_stack"),
                extras
            )
            addProperty(
                "exempted_id",
                networkEvent.exemptedId ?: "pns-null",
                catagories
            )
            // The exempted list is serialized to a JSON string through GsonUtils rather than
            // stored as an object.
            addProperty(
                "exempted_id_list",
                GsonUtils.toJsonString(networkEvent.exemptedList),
                catagories
            )
            addProperty(
                "hybrid_channel",
                networkEvent.hybridChannel ?: "pns-null",
                catagories
            )

            addProperty(
                "call_site",
                networkEvent.baseEvent.invokeContext.extraInfo?.hashOfCallSiteClass
                    ?: "pns-null",
                extras
            )
            // 是否来自三方
            addProperty(
                "is_third_party",
                TrafficTypeUtils.isRequestFrom3rdParty(networkEvent),
                catagories
            )
            // attribution
            val attributionInventoryConfig: InventoryConfig? =
                if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_cross_stack_enabled")?.invoke() == true) {
                    // When the "is_cross_stack_enabled" scene getter returns true, the attribution
                    // config is used. Otherwise a test inventory config takes priority over the
                    // settings' inventory config. If the chosen config is null, no sample config
                    // and no header, query, cookie or body fields are reported.
                    NetworkComponent.settings?.networkConfig?.attributionInventoryConfig
                } else {
                    NetworkComponent.testInventoryConfig
                        ?: NetworkComponent.settings?.networkConfig?.inventoryConfig
                }
            attributionInventoryConfig?.let { inventoryConfig ->
                addProperty(
                    "sample_config",
                    mutableMapOf<String, String>().apply {
                        // The event's own inventory sample, when set, overrides the config's
                        // sample value in the report.
                        put(
                            "sample",
                            networkEvent.baseEvent.inventorySample?.toString()?.toString()
                                ?: inventoryConfig.sample.toString()
                        )
                        put("stack_sample", inventoryConfig.stackSample.toString())
                        put("header_sample", inventoryConfig.headerSample.toString())
                        put("query_sample", inventoryConfig.querySample.toString())
                        put("body_sample", inventoryConfig.bodySample.toString())
                        put("cookie_sample", inventoryConfig.cookieSample.toString())
                    },
                    extras
                )
                // Each field group is gated by its own independent random draw. One report can
                // therefore carry headers but not queries, for example.
                if (SampleRateManager.generateSampleRateResult(inventoryConfig.headerSample)) {
                    addProperty(
                        "header_fields",
                        convertFiledFormat(networkEvent.headers),
                        extras
                    )
                }
                if (SampleRateManager.generateSampleRateResult(inventoryConfig.querySample)) {
                    addProperty(
                        "query_fields",
                        convertFiledFormat(networkEvent.queries),
                        extras
                    )
                }
                if (SampleRateManager.generateSampleRateResult(inventoryConfig.cookieSample)) {
                    addProperty(
                        "cookie_fields",
                        convertCookieFormat(networkEvent.cookies),
                        extras
                    )
                }
                // Both body entries share a single draw, so body_fields and body_field_data_types
                // are always present or absent together.
                if (SampleRateManager.generateSampleRateResult(inventoryConfig.bodySample)) {
                    addProperty(
                        "body_fields",
                        networkEvent.reqBodyStruct?.toString(),
                        extras
                    )
                    addProperty(
                        "body_field_data_types",
                        computeBodyDataTypes(networkEvent.reqBodyStruct),
                        extras
                    )
                }
            }
            // Response and base64 request bodies are added only in an offline environment and only
            // under the analyze tag.
            if (networkEvent.baseEvent.reportTags.contains("analyze") &&
                NetworkComponent.isOffLineEnv()
            ) {
                addProperty(
                    "resp_body_fields",
                    networkEvent.resBody,
                    extras
                )
                Log.d("responseBodyFromPumbaa", "respBody: ${networkEvent.resBody}")
                addProperty("body_string", networkEvent.reqBodyBase64, extras)
            }
            // The same key and value are already written by handleBaseInfo, so this overwrites
            // with an identical string unless the key is blocked.
            addProperty(
                "strategy_ids",
                GsonUtils.toJsonString(networkEvent.baseEvent.strategyIds.keys),
                catagories
            )
            // Gives "1" when ttpRegion contains the last sandbox region and "0" when it does not.
            // It gives "pns-null" when settings or ttpRegion are null, because neither comparison
            // to true or false then matches.
            addProperty(
                "is_in_sandbox_region",
                if (NetworkComponent.settings?.ttpRegion?.contains(
                        NetworkEnvForPumbaa.lastSandboxRegion
                    ) == true) "1" else if (NetworkComponent.settings?.ttpRegion?.contains(
                        NetworkEnvForPumbaa.lastSandboxRegion
                    ) == false) "0" else "pns-null",
                catagories
            )
            addProperty(
                "sandbox_region",
                NetworkEnvForPumbaa.lastSandboxRegion,
                catagories
            )
            addProperty(
                "sandbox_region_source",
                NetworkEnvForPumbaa.lastSandboxRegionSource,
                catagories
            )
            addProperty(
                "sandbox_region_criteria",
                NetworkEnvForPumbaa.lastSandboxRegionCriteria,
                catagories
            )
            addProperty(
                "sandbox_state",
                NetworkComponent.commonProxy?.sandboxStateGetter?.invoke()
                    ?: "pns-null",
                catagories
            )
            // hybrid router dataflow id
            addProperty(
                "hybrid_router_dataflow_id",
                networkEvent.hybridRouterDataflowId ?: "pns-null",
                catagories
            )
            addProperty(
                "content_type",
                networkEvent.contentType,
                catagories
            )
            addProperty(
                "content_sub_type",
                networkEvent.contentSubType,
                catagories
            )
            addProperty(
                "uuid",
                networkEvent.baseEvent.uuid,
                extras
            )
            addProperty(
                "caught_by_native_request_interceptor",
                if (networkEvent.caughtByNativeRequestInterceptor) "1" else "0",
                catagories
            )
            // With the shutdown tag, a fuse result or the "not_in_allow_domains" scene selects the
            // fuse sample-rate config. Otherwise a final modification selects the modify config;
            // if neither holds, nothing is added. `or` on Booleans evaluates both sides.
            if (networkEvent.baseEvent.reportTags.contains("shutdown")) {
                if (networkEvent.baseEvent.handleResult.isFuse or networkEvent.baseEvent.monitorScenes.contains("not_in_allow_domains")) {
                    addProperty(
                        "shutdown_sample_rate",
                        networkEvent.shutdownSampleRateModel.fuseSampleRateConfig,
                        extras
                    )
                } else if (networkEvent.baseEvent.isFinalModified) {
                    addProperty(
                        "shutdown_sample_rate",
                        networkEvent.shutdownSampleRateModel.modifySampleRateConfig,
                        extras
                    )
                }
            }
            // Response-side fields exist only for "after" invocations, once a response is
            // available.
            if (networkEvent.baseEvent.invokeContext.invokeType == "after") {
                addProperty("res_content_type", networkEvent.resContentType, catagories)
                addProperty("res_content_sub_type", networkEvent.resContentSubType, catagories)
                addProperty(
                    "res_header_keys",
                    networkEvent.resHeaders?.keys,
                    extras
                )
                // Besides this explicit check, addProperty also drops "res_content" when it is in
                // the block list.
                if (NetworkComponent.settings?.networkConfig?.reportBlockList?.contains("res_content") != true) {
                    addProperty("res_content", networkEvent.resBody, extras)
                }
            }

            // Stack info is added before handleReportParams runs for the API event. The API
            // event's own params can therefore overwrite keys set from the stack event.
            handleStackInfo(networkEvent, apmEvent)
        } else if (networkEvent is NetworkContentEvent) {
            // Content keys are collected only when "content_keys" is not in the block list, so
            // ContentService is not queried for a blocked key.
            if (NetworkComponent.settings?.networkConfig?.reportBlockList?.contains("content_keys") != true) {
                addProperty("content_keys", ContentService.getContentKeys(networkEvent), extras)
            }
            addProperty("map_content", networkEvent.mapContent, extras)
            addProperty("json_object_content", networkEvent.jsonObjectContent, extras)
        }
    }

    /**
     * Returns the JSON structure annotated with data types as a string. When no body struct is
     * present it returns JsonNull's string form.
     */
    private fun computeBodyDataTypes(reqBodyStruct: JsonElement?): String {
        return reqBodyStruct?.run { GsonUtils.jsonStructWithDataType(reqBodyStruct).toString() }
            ?: JsonNull.INSTANCE.toString()
    }

    /**
     * Fills fields common to every network event kind. Scene flags are written as "1" only when
     * the getter exists and returns true; a missing proxy, map entry or getter gives "0".
     */
    private fun handleBaseInfo(apmEvent: ApmEvent, networkEvent: INetworkEvent) {
        val catagories = apmEvent.categories
        val extras = apmEvent.extras
        val baseEvent = networkEvent.baseEvent
        addProperty("report_tags", baseEvent.reportTags, catagories)
        addProperty("event_type", baseEvent.eventType, catagories)
        addProperty("event_source", baseEvent.eventSource, catagories)
        addProperty("store_region", baseEvent.userRegion, catagories)
        addProperty("region_source", baseEvent.regionSource, catagories)
        addProperty(
            "strategy_ids",
            GsonUtils.toJsonString(networkEvent.baseEvent.strategyIds.keys),
            catagories
        )
        addProperty(
            "is_background", if (baseEvent.isBackground) "1" else "0",
            catagories
        )
        addProperty(
            "is_guest_mode",
            if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_guest_mode")?.invoke() == true) "1" else "0",
            catagories
        )
        addProperty(
            "is_regression_test",
            if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_regression_test")?.invoke() == true) "1" else "0",
            catagories
        )
        addProperty(
            "is_login",
            if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_login")?.invoke() == true) "1" else "0",
            catagories
        )
        addProperty(
            "is_not_consent",
            if (NetworkComponent.commonProxy?.sceneStatusGetter?.get("is_not_consent")?.invoke() == true) "1" else "0",
            catagories
        )
        addProperty("priority_region", baseEvent.currentRegion, catagories)
        // monitor_scenes may be replaced later by handleStackInfo with a set that also holds the
        // stack event's URI scenes.
        addProperty("monitor_scenes", baseEvent.monitorScenes, catagories, false)
        addProperty("event_id", baseEvent.invokeContext.id, catagories)
        addProperty("event_name", baseEvent.invokeContext.memberName, catagories)
        addProperty("current_page", baseEvent.currentPage, catagories)
        addProperty("sdk_version", baseEvent.sdkVersion, catagories)
        addProperty("settings_version", baseEvent.settingsVersion, catagories)
        addProperty("app_scenes", baseEvent.appScenes, catagories)
        // lane
        addProperty(
            "network_env",
            NetworkComponent.appInfo?.networkEnv,
            catagories
        )
        addProperty(
            "network_lane",
            NetworkComponent.appInfo?.networkLane,
            catagories
        )
        addProperty("is_debug", NetworkComponent.appInfo?.isDebug ?: false, catagories)
        // 相关指标
        addProperty(
            "analyze_sample_rate",
            baseEvent.sampleRateModel.defaultSampleRateConfig?.monitorNormal ?: 0.0,
            extras
        )
        // Precedence is fuse, then modify, then report. For example, a fused event that was also
        // modified reports "fuse".
        addProperty(
            "action",
            if (baseEvent.handleResult.isFuse) "fuse" else if (baseEvent.isFinalModified) "modify" else "report",
            catagories
        )
        // operatePairs非空才记录
        baseEvent.operateHistory.filter { it.pairs?.isNotEmpty() == true }.let {
            if (it.isNotEmpty()) {
                addProperty("operate_history", GsonUtils.toJsonString(it), catagories)
            }
        }
        addProperty("call_time", baseEvent.callTime, extras)
        // This replaces the milestone_events entry in the event's own extraInfo map with its JSON
        // string, so the change stays on the event after reporting.
        baseEvent.extraInfo["milestone_events"]?.let {
            baseEvent.extraInfo["milestone_events"] =
                GsonUtils.toJsonString(it)
        }
        // The extraInfo map itself is stored, not a copy, so it carries the serialized
        // milestone_events entry.
        addProperty("extra_info", baseEvent.extraInfo, extras)
    }

    /**
     * Merges data from the stack event attached to an API event. It does nothing when there is
     * none.
     */
    private fun handleStackInfo(networkApiEvent: NetworkApiEvent, apmEvent: ApmEvent) {
        val catagories = apmEvent.categories
        val metrics = apmEvent.metrics
        val extras = apmEvent.extras
        networkApiEvent.networkStackEvent?.let { networkStackEvent ->
            val scenes = networkApiEvent.baseEvent.monitorScenes
            networkStackEvent.uriScenes.forEach { (_, sceneSet) ->
                scenes.addAll(sceneSet)
            }
            addProperty("monitor_scenes", scenes, catagories, false)
            addProperty(
                "stack_api_id",
                networkStackEvent.baseEvent.invokeContext.id,
                catagories
            )
            // The stack event's page replaces the one set in handleBaseInfo only when it is not
            // blank.
            if (networkStackEvent.baseEvent.currentPage.isNotBlank()) {
                addProperty(
                    "current_page",
                    networkStackEvent.baseEvent.currentPage,
                    catagories,
                    false
                )
            }
            if (networkApiEvent.baseEvent.invokeContext.invokeType == "after") {
                networkStackEvent.throwable?.let {
                    addProperty("stack", StackTraceUtils.getStack(it), extras)
                }
                addProperty(
                    "is_frequency_collect_stack",
                    networkStackEvent.isFrequencyCollectStack,
                    catagories
                )
                if (NetworkComponent.isOffLineEnv()) {
                    addProperty("stack_uri_scenes", networkStackEvent.uriScenes.toString(), extras)
                }
            }
            // The stack event's report params are applied here, before the API event's params,
            // which therefore win on shared keys.
            handleReportParams(apmEvent, networkStackEvent.baseEvent.reportParams)
        }
    }

    /**
     * Stores the value, including null, under key unless the configured reportBlockList contains
     * that key. An existing entry with the same key is replaced. Every field written through this
     * method is subject to the block list.
     */
    private fun addProperty(key: String, value: Any?, map: MutableMap<String, Any?>, isCheckConflict: Boolean = true) {
        NetworkComponent.settings?.networkConfig?.reportBlockList?.let {
            if (it.contains(key)) {
                return
            }
        }
        map[key] = value
    }

    /**
     * Returns "pns-null" for a null map. Otherwise it returns a JSON array with one object per
     * cookie holding field_name, the raw value only in offline environments, and data_types when
     * ValueTypeProcessor matches the value. Entries with a null value are left out of the array.
     */
    fun convertCookieFormat(map: Map<String, String>?): String {
        if (map == null) {
            return "pns-null"
        }

        var jsonArray = JSONArray()
        for (item in map) {
            val key = item.key
            val value = item.value

            var tempJsonObject = JSONObject()
            tempJsonObject.put("field_name", key)

            if (NetworkComponent.isOffLineEnv()) {
                tempJsonObject.put("field_sampling_value", value ?: "pns-null")
            }

            if (value != null) {
                ValueTypeProcessor.valueMatch(value)?.let {
                    // `Set + it` in Kotlin never yields null, so data_types is written only while
                    // the object has none stored.
                    if (tempJsonObject.opt("data_types") as Set<String>? == null
                        || (tempJsonObject.opt("data_types") as Set<String> + it) == null) {
                        tempJsonObject.put("data_types", it)
                    }
                }
                jsonArray.put(tempJsonObject)
            }
        }
        return jsonArray.toString()
    }

    /**
     * Like convertCookieFormat, but each key maps to a list of values. Keys starting with
     * "x-metasec" are skipped. The offline sample shows only the first value, while data types are
     * checked for each value in turn.
     */
    fun convertFiledFormat(map: Map<String, List<String>>?): String {
        if (map == null) {
            return "pns-null"
        }

        var jsonArray = JSONArray()
        for (item in map) {
            val key = item.key
            val value = item.value
            if (key.startsWith("x-metasec")) {
                continue
            }

            var tempJsonObject = JSONObject()
            tempJsonObject.put("field_name", key)

            if (NetworkComponent.isOffLineEnv()) {
                tempJsonObject.put("field_sampling_value", value?.get(0) ?: "pns-null")
            }

            if (value != null) {
                for (v in value) {
                    ValueTypeProcessor.valueMatch(v)?.let {
                        // Because the second test is never true, the first value in the list that
                        // matches decides data_types for the field.
                        if (tempJsonObject.opt("data_types") as Set<String>? == null
                            || (tempJsonObject.opt("data_types") as Set<String> + it) == null) {
                            tempJsonObject.put("data_types", it)
                        }
                    }
                }
                jsonArray.put(tempJsonObject)
            }
        }
        Log.d("PumbaaNetworkReporter", "$jsonArray")
        return jsonArray.toString()
    }

    /**
     * Same output as convertFiledFormat, but for maps with a single string per key. It also skips
     * keys starting with "x-metasec".
     */
    fun convertFiledFormatForMss(map: Map<String, String>?): String {
        if (map == null) {
            return "pns-null"
        }

        var jsonArray = JSONArray()
        for (item in map) {
            val key = item.key
            val value = item.value
            if (key.startsWith("x-metasec")) {
                continue
            }

            var tempJsonObject = JSONObject()
            tempJsonObject.put("field_name", key)

            if (NetworkComponent.isOffLineEnv()) {
                tempJsonObject.put("field_sampling_value", value ?: "pns-null")
            }

            if (value != null) {
                ValueTypeProcessor.valueMatch(value)?.let {
                    if (tempJsonObject.opt("data_types") as Set<String>? == null
                        || (tempJsonObject.opt("data_types") as Set<String> + it) == null) {
                        tempJsonObject.put("data_types", it)
                    }
                }
                jsonArray.put(tempJsonObject)
            }
        }
        Log.d("PumbaaNetworkReporter", "$jsonArray")
        return jsonArray.toString()
    }
}
