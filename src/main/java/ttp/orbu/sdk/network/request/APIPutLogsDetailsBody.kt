/*
 * Builds the request body for sending batches of log entries and turns it into org.json objects.
 * Each batch and each entry becomes a nested object whose keys are spelled exactly like the
 * properties.
 */
package ttp.orbu.sdk.network.request

import org.json.JSONArray
import org.json.JSONObject

data class APIPutLogsDetailsBody(
    val specversion: String,
    val logEntryBatches: List<APILogEntryBatch>,
)

fun APIPutLogsDetailsBody.toJSONObject(): JSONObject {
    val obj = JSONObject()

    obj.put("specversion", specversion)
    /**
     * With org.json, putting a null subject removes the key, so a batch without a subject has no
     * subject field in the output.
     */
    obj.put("logEntryBatches", JSONArray(logEntryBatches.map { batch ->
        JSONObject()
            .put("defaultlogentrytime", batch.defaultlogentrytime)
            .put("entries", JSONArray(batch.entries.map { JSONObject().put("data", it.data).put("id", it.id).put("time", it.time) }))
            .put("source", batch.source)
            .put("subject", batch.subject)
            .put("type", batch.type)
    }))

    return obj
}
