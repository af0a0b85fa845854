/*
 * Turns a SandboxNetworkEvent into two maps and passes both to NetworkAspectCenter.sendTraffic
 * under the "sandbox" tag. The params map describes the request; the settings map carries report
 * metadata. The returned code decides whether the request goes ahead: a NetworkFuseAction gives 0
 * and any other result gives 1. Any exception is printed and yields 1, so a failure while building
 * or sending never blocks the request.
 */
package com.bytedance.helios.network

import com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize
import com.bytedance.pumbaa.network.adapter.api.NetworkAspectCenter
import com.bytedance.pumbaa.network.adapter.api.NetworkFuseAction
import java.net.URL

object SandboxAspect {
    fun sendTraffic(event: SandboxNetworkEvent): Int {
        val runCatchingResult = kotlin.runCatching {
            val params = kotlin.collections.mutableMapOf<String, Any?>()
            val settings = kotlin.collections.mutableMapOf<String, Any?>()
            settings["report_reason"] = "2030"
            params["event_type"] = "SandboxNetwork"
            params["sandbox_method"] = event.method
            event.url?.let { urlString ->
                var url: URL? = null
                try {
                    // A malformed url throws here and the error is swallowed, leaving url null.
                    // The scheme, domain_after_tnc, path and query_str keys are then still
                    // written, but with null values, and domain_type is not set.
                    url = URL(urlString)
                } catch (t: Throwable) {
                }
                params["scheme"] = url?.protocol
                params["domain_after_tnc"] = url?.host
                params["path"] = url?.path
                params["query_str"] = url?.query
                url?.host?.let { host ->
                    settings["domain_type"] = NetworkDomainRecognize.domainIdentityRecognize(host)
                }
            }
            //parse event
            event.extra?.let {
                settings["event_source"] = it["event_source"]
                settings["function_sig_name"] = it["function_sig_name"]
                settings["trigger_id"] = settings["function_sig_name"]
                settings["dfid"] = it["dfid"]
                settings["transition_dfid"] = it["transition_dfid"]
                // Stores true only when the extra value is exactly the string "true"; a missing
                // key or any other text gives false.
                settings["sandbox_result"]=it["sandbox_result"]== "true"?:false
                settings["is_in_sandbox_region"] = it["is_in_sandbox_region"]
                settings["sandbox_state"] = it["sandbox_state"]
                settings["sandbox_channel"] = it["sandbox_channel"]
            }
            event.headers?.let {
                // Keys are matched exactly, so only these two spellings of the header name are
                // tried.
                settings["content_type"] = it["Content-Type"] ?: it["content-type"]
                settings["hybrid_origin_url"] = it["x-metasec-hybrid-origin-url"]
                settings["hybrid_router_dataflow_id"] = it["x-metasec-webview-dataflow-id"]
                params["header_mss"] = it
                val cdnDomain = it["x-tt-ttnet-origin-host"]
                // A missing origin-host header is recorded as the literal "pns-null" rather than
                // as null.
                settings["dynamic_cdn_domain"] = if (cdnDomain != null) cdnDomain else "pns-null"
            }
            val reflect = NetworkAspectCenter.sendTraffic(params, settings, "sandbox")
            if (reflect is NetworkFuseAction) {
                0 //0表示被熔断，1表示直接走接口
            } else {
                1
            }
        }

        runCatchingResult.onFailure {
            it.printStackTrace()
        }

        return runCatchingResult.getOrDefault(1)!!
    }

}
