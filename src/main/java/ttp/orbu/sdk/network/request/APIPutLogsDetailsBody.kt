package ttp.orbu.sdk.network.request

import org.json.JSONObject

data class APIPutLogsDetailsBody(
    val specversion: String,
    val logEntryBatches: List<APILogEntryBatch>,
)

/**
 * The JSON keys are string literals, so renaming a property leaves the output keys unchanged.
 */
fun APIPutLogsDetailsBody.toJSONObject(): JSONObject {
    val obj = JSONObject()

    obj.put("specversion", specversion)
    obj.put("logEntryBatches", logEntryBatches)

    return obj
}
