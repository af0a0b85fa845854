/*
 * Passes sandbox events from the ITTKEventReport callbacks to the configured reporter after a
 * per-event sampling check, turning the JSON params into a HashMap, and logs errors through the
 * sandbox logger.
 */
package com.bytedance.privacy.sandbox.report

import com.bytedance.privacy.sandbox.SandboxManager
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.mob.ITTKEventReport

import java.util.HashMap

import org.json.JSONObject

object OrbuCombineReporter : ITTKEventReport {

    private const val TAG = "Sandbox_LOG-OrbuCombineReporter"

    override fun onEvent(eventName: String, params: JSONObject?) {
        // If the config or its sample-rate model is missing, the event is dropped. The intercept
        // event name uses its own rate, and every other name uses the default rate.
        var sampleRate = SandboxManager.config?.sandboxSettingsModel?.sandboxModelConfig?.invoke()?.sampleRate ?: return
        val sampleGet = if (eventName == "pns_sandbox_intercept") sampleRate.pnsInterceptSampleRate else sampleRate.default
        if (!SandboxReportUtils.shouldReport(sampleGet)) return
        SandboxManager.config?.report?.onEvent(eventName, json2Map(params))

        SandboxManager.config?.log?.d(
            TAG,
            "OrbuCombineReporter onEvent -> eventName=$eventName, params=$params"
        )
    }

    override fun onError(t: Throwable) {
        SandboxManager.config?.log?.e(TAG, "OrbuCombineReporter onError -> $t")
    }

    override fun onTTKRequest(request: ITTKOrbuRequest<*>, hasDataFlowId: Boolean) {

    }

    /**
     * Null params give null rather than an empty map. Each key maps to params[key] as the
     * JSONObject returns it.
     */
    private fun json2Map(params: JSONObject?): HashMap<String, Any>? {
        if (params == null) return null
        val result = HashMap<String, Any>()
        val it = params.keys()
        while (it.hasNext()) {
            val key = it.next()
            val value = params[key]
            result[key] = value
        }
        return result
    }

    override fun hitSampleDrop(eventName: String): Boolean {
        // Sampling is applied in onEvent.
        return false
    }

}
