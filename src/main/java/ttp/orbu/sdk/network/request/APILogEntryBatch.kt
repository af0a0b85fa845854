/*
 * Groups log entries that share a source, subject, type and default entry time.
 */
package ttp.orbu.sdk.network.request

data class APILogEntryBatch(
    val defaultlogentrytime: String,
    val entries: List<APILogEntry>,
    val source: String,
    val subject: String?,
    val type: String,
)
