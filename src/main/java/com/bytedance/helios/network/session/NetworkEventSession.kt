/*
 * Turns a sandbox network event into a report-parameter map and decides whether to ignore, report
 * or intercept it. parseParams flattens url, extra and header fields into one map, storing
 * "pns-null" for most missing values. makeDecision sends the parsed URL through AgControl when the
 * settings enable sandbox control, and otherwise falls back to sampled reporting. Intercepted
 * requests can send a spark notice, may show an alert in an offline environment, and are reported
 * here under the intercept reason. Sampling rates and reason codes live in companion vars shared
 * by every session.
 */
package com.bytedance.helios.network.session

import android.net.Uri
import android.util.Log
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.SandboxNetworkEvent
import com.bytedance.helios.network.pipeline.AgControl
import com.bytedance.pumbaa.settings.impl.PumbaaSandboxSettings
import java.net.URL
import kotlin.random.Random

class NetworkEventSession(val event: SandboxNetworkEvent) : NetworkSession<SandboxNetworkEvent, Unit>(event) {

    /**
     * Returns the shared companion set, so every session reports the same category keys; "body" is
     * in neither this set nor the extras set.
     */
    override fun onGetCategoryKeys(): Set<String> {
        return categories
    }

    override fun onGetExtraKeys(): Set<String> {
        return extras
    }

    /**
     * Does nothing to the event, so any interception rests on the NetworkAction that makeDecision
     * returns.
     */
    override fun onIntercept(client: SandboxNetworkEvent) {
    }

    override fun onModify(client: SandboxNetworkEvent) {
    }

    /**
     * Reads the origin only for sandbox_method; every other field comes from the session's own
     * event. If anything throws, filling stops and the keys already put are still returned.
     */
    override fun parseParams(origin: SandboxNetworkEvent, source: String): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            try {
                put("event_type", "SandboxNetwork")
                put("report_reason", reportReason)
                put("report_sample", reportSample.toString())
                put("sandbox_method", origin.method ?: "pns-null")
                // A null url adds none of these five keys, while a URI part missing from a present
                // url is stored as "pns-null".
                event.url?.let {
                    val uri = Uri.parse(it)
                    put("scheme", uri.scheme ?: "pns-null")
                    put("domain_after_tnc", uri.host ?: "pns-null")
                    put("path", uri.path ?: "pns-null")
                    put("query_keys",uri.queryParameterNames ?: setOf<String>())
                }
                event.extra?.let {
                    put("event_source", it["event_source"] ?: "pns-null")
                    put("function_sig_name", it["function_sig_name"] ?: "pns-null")
                    put("store_region", it["store_region"] ?: "pns-null")
                    // Copied as-is and may be null, as is is_in_sandbox_region, unlike the other
                    // extra fields.
                    put("dfid", it["dfid"])
                    put("transition_dfid", it["transition_dfid"] ?: "pns-null")
                    // Only the exact string "true" gives true; a missing or any other value gives
                    // false.
                    put("sandbox_result", it["sandbox_result"] == "true")
                    put("is_in_sandbox_region", it["is_in_sandbox_region"])
                    put("sandbox_state", it["sandbox_state"] ?: "pns-null")
                    put("sandbox_channel", it["sandbox_channel"] ?: "pns-null")
                }
                event.headers?.let {
                    // Tries the capitalised header name first, then the lower-case one, before
                    // falling back to "pns-null".
                    put("content_type", it["Content-Type"] ?: event.headers?.get("content-type") ?: "pns-null")
                    put("header_keys", it.keys)
                    put("origin_url", event.headers?.get("x-metasec-hybrid-origin-url") ?: "pns-null")
                    put("hybrid_router_dataflow_id", event.headers?.get("x-metasec-webview-dataflow-id") ?: "pns-null")
                    put("dynamic_cdn_domain", it["x-tt-ttnet-origin-host"] ?: "pns-null")
                }
                // The body is decoded lazily, only when the value is asked for
                put("body", {
                    event.body?.let { body ->
                        runCatching {
                            // Copies bodySize bytes out of the body; a failed read yields a null
                            // body instead of an exception.
                            val bytes = ByteArray(event.bodySize).also { body.get(it) }
                            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                            String(bytes)
                        }.getOrNull()
                    }
                })
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Rates at or above 1 always pass and rates at or below 0 never do; NaN fails every comparison
     * and lands in the else branch as false.
     */
    private fun generateSampleRateResult(sampleRateConfig: Double): Boolean {
        return when {
            sampleRateConfig >= 1.0 -> {
                true
            }

            sampleRateConfig <= 0 -> {
                false
            }

            sampleRateConfig in 0.0..1.0 -> {
                // With a rate of 0.25, a draw of 0.2 passes and a draw of 0.6 fails, so about a
                // quarter of calls return true.
                Random.nextDouble(0.0, 1.0).let {
                    it <= sampleRateConfig
                }
            }

            else -> {
                false
            }
        }
    }

    /**
     * With no url there is no action. AgControl decides only when the URL parses and sandbox
     * control is on; every other path ends in the sampled report at the bottom.
     */
    public override fun makeDecision(params: Map<String, Any?>): NetworkAction {
        // parseParams builds a mutable map, so the report reason can be rewritten in it.
        val parameters = params as MutableMap<String, Any?>

        event.url ?: return NetworkAction.ACTION_NONE
        var url :URL? = null
        try {
             // A malformed url leaves url null, which skips AgControl and falls through to sampled
             // reporting.
             url = URL(event.url)
        }catch (e: Exception){

        }
        // Missing settings, network config or ag control config also skip the control step.
        NetworkComponent.settings?.networkConfig?.agControlConfig?.apply {
            if (controlInSandbox)
            {
                url?.let { urlObj ->
                    val  result =   AgControl.handle(urlObj.protocol,urlObj.host,urlObj.path,event.headers)
                    when(result)
                    {
                        AgControl.PASS -> {

                            // A passed request is reported only when the reportSample draw
                            // succeeds, keeping reportReason from parseParams.
                            return if (generateSampleRateResult(reportSample)) {
                                NetworkAction.ACTION_REPORT
                            } else {
                                NetworkAction.ACTION_NONE
                            }

                        }
                        AgControl.INTERCEPT -> {

                            // A request carrying a spark event id gets a code 101 drop notice
                            // through the common proxy, if one is set.
                            event.headers?.get("x-metasec-spark-event-id")?.let {
                                NetworkComponent.commonProxy?.notifySpark?.invoke(it, mapOf("code" to "101",
                                    "errMsg" to "This request is dropped by PNS network control."))
                            }

                            if (generateSampleRateResult(reportInterceptSample))
                            {

                                    // Overwrites report_reason in the caller's map before onReport
                                    // sends it; reporting happens here because the return value is
                                    // ACTION_INTERCEPT, not ACTION_REPORT.
                                    parameters["report_reason"] = reportInterceptReason
                                    onReport(client,parameters)
                            }
                            return NetworkAction.ACTION_INTERCEPT
                        }
                        else -> {
                            //如果是离线环境需要弹销毁弹窗
                            if( NetworkComponent.isOffLineEnv())
                            {
                                Log.d("AgControl", "popup by sandbox channel")

                                // Only codes 2 and 3 produce popup text; any other non-pass code
                                // gets no popup but is still intercepted below.
                                val errorInfo =  when (result) {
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
                                errorInfo?.let {
                                    try {
                                        // Loads the dialog manager by reflection, so if the class
                                        // or method is absent, only "Popup failed" is logged and
                                        // the interception still goes ahead.
                                        val simpleAlertDialogManagerClazz = Class.forName("com.bytedance.helios.tools.skyeye.ui.dialog.AlertDialogManager")
                                        simpleAlertDialogManagerClazz.getDeclaredConstructor().newInstance()?.let {
                                            val showSimpleAlertDialog =  simpleAlertDialogManagerClazz.getDeclaredMethod("showSimpleAlertDialog", String::class.java, String::class.java)
                                            // The message shows host and path plus the event
                                            // source header, which defaults to "native".
                                            showSimpleAlertDialog.invoke(it, errorInfo, "url: ${urlObj.host}${urlObj.path}\n"+"event_source: ${event.headers?.get("x-metasec-event-source") ?: "native"}\n"+"plz contact: dev.one dev.two\n" + "If not your traffic, plz ignore")
                                        }
                                    }catch (e: Exception) {
                                        Log.e("AgControl", "Popup failed")
                                    }
                                }
                            }


                            // From here this branch repeats the INTERCEPT handling: spark notice,
                            // sampled intercept report and ACTION_INTERCEPT.
                            event.headers?.get("x-metasec-spark-event-id")?.let {
                                NetworkComponent.commonProxy?.notifySpark?.invoke(it, mapOf("code" to "101",
                                    "errMsg" to "This request is dropped by PNS network control."))
                            }
                            if (generateSampleRateResult(reportInterceptSample))
                            {
                                parameters["report_reason"] = reportInterceptReason
                                onReport(client,parameters)
                            }
                            return NetworkAction.ACTION_INTERCEPT
                        }
                    }
                }
            }
        }

        // Reached when control is skipped or off, so reportSample alone chooses between a report
        // and no action.
        return if (generateSampleRateResult(reportSample)) {
            NetworkAction.ACTION_REPORT
        } else {
            NetworkAction.ACTION_NONE
        }
    }

    companion object {
        /**
         * Shared by all sessions: parseParams always writes reportReason, and the intercept paths
         * replace it with reportInterceptReason.
         */
        var reportReason  = "2030"
        var  reportInterceptReason  = "2031"
        /**
         * Read from the sandbox settings once, when the companion object is first initialised;
         * later settings changes show up here only if these vars are reassigned.
         */
        var  reportSample = PumbaaSandboxSettings.config.reportSampleRate
        var reportInterceptSample = PumbaaSandboxSettings.config.reportInterceptSampleRate
        private val categories = setOf(
            "function_sig_name", "event_source","event_type", "dfid", "transition_dfid", "report_reason", "report_sample", "scheme", "domain_after_tnc",
            "dfid","is_in_sandbox_region","sandbox_result","sandbox_method","sandbox_channel","sandbox_state",
            "content_type", "hybrid_router_dataflow_id", "dynamic_cdn_domain"
        )

        /**
         * Keys whose values are sets or free-form strings, kept apart from the category keys
         * above.
         */
        private val extras = setOf(
            "header_keys", "query_keys", "path","origin_url"
        )

        /**
         * These names match keys that parseParams copies from the event extra map.
         */
        const val FIELD_SANDBOX_RESULT = "sandbox_result"
        const val FIELD_SANDBOX_STATE = "sandbox_state"
        const val FIELD_SANDBOX_METHOD = "sandbox_method"
        const val FIELD_SANDBOX_CHANNEL = "sandbox_channel"
        const val FIELD_IS_IN_SANDBOX_REGION = "is_in_sandbox_region"


    }


}
