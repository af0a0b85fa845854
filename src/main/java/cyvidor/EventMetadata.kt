/*
 * Serialises SDK events to JSON strings and batches them into LogParams for upload. toLogParams
 * maps each event through eventToJson, which chooses a metadata object. buildEventJson then adds
 * that object to the common fields built by commonEventData, which are the platform, id, kind, ISO
 * timestamp and sent flag.
 */
package cyvidor

import org.json.JSONObject
import ttp.orbu.sdk.logging.LogEntry
import ttp.orbu.sdk.logging.LogParams
import java.util.Date

object EventMetadata {
    private const val OS_KEY = "operatingSystem"
    private const val ID_KEY = "id"
    private const val KIND_KEY = "kind"
    private const val TIMESTAMP_KEY = "timestamp"
    private const val METADATA_KEY = "metadata"
    private const val SENT_KEY = "sent"
    private const val PLATFORM_ANDROID = "android"

    /**
     * Builds the fields shared by every event. sent defaults to true and is stored as a JSON
     * boolean.
     */
    fun commonEventData(
        id: String,
        kind: String,
        timestamp: Date,
        sent: Boolean = true
    ): JSONObject =
        JSONObject().apply {
            put(OS_KEY, PLATFORM_ANDROID)
            put(ID_KEY, id)
            put(KIND_KEY, kind)
            put(TIMESTAMP_KEY, timestamp.formatIsoTimestamp())
            put(SENT_KEY, sent)
        }

    fun buildEventJson(
        metadata: JSONObject,
        id: String,
        kind: String,
        timestamp: Date,
        sent: Boolean = true
    ): String = commonEventData(id, kind, timestamp, sent)
        .apply { put(METADATA_KEY, metadata) }
        .toString()

    fun TtpEvent<out Payload>.eventToJson(): String {
        // Only code-log and sample events supply their payload as metadata. For any other event,
        // the name is parsed as JSON text, so a name that is not a JSON object makes org.json
        // throw.
        val metadata: JSONObject = when (this) {
            is CodeLogEvent -> this.getPayload().toJsonObject()
            is SampleEvent -> this.getPayload().toJsonObject()
            else -> JSONObject(this.name)
        }
        return buildEventJson(
            metadata = metadata,
            id = this.uuid.toString(),
            kind = this.schema,
            timestamp = this.timestamp,
        )
    }

    fun toLogParams(
        events: List<TtpEvent<out Payload>>,
        type: String,
        challengeHeaders: Map<String, String> = emptyMap(),
        sessionIdHeaders: Map<String, String> = emptyMap(),
        logId: String = if (LOGGER.getEnabled()) "testLogId1" else "logId1",
    ): LogParams {
        LOGGER.logi("Transform to LogParams", EventMetadata::class.simpleName)
        return LogParams(
            logEntries = events.map {
                // Each entry takes the event's uuid as its own log id, which is separate from the
                // batch-level logId argument.
                LogEntry(
                    logId = it.uuid.toString(),
                    eventJson = it.eventToJson(),
                    logDate = it.timestamp
                )
            },
            sdkVersion = SdkInfo.getSdkVersion(),
            type = type,
            headers = challengeHeaders.toMutableMap().apply { putAll(sessionIdHeaders) },
            logId = logId,
        )
    }
}
