package ttp.orbu.sdk.logging

import java.util.Date

/**
 * One log upload: the entries, who sends them (the SDK version) and of which kind, the extra
 * request headers (challenge and session id) and the log id the server files them under.
 */
data class LogParams(
    val logEntries: List<LogEntry>,
    val sdkVersion: String,
    val type: String,
    val headers: Map<String, String>,
    val logId: String,
) {
    val additionalHeaders: Map<String, String> get() = headers
    val source: String get() = sdkVersion
    val subject: String get() = logId
    val kind: String get() = type
}

/** One logged event: its id, its JSON and when it happened. */
data class LogEntry(val logId: String, val eventJson: String, val logDate: Date) {
    val id: String get() = logId
    val data: String get() = eventJson
    val time: Date get() = logDate
}
