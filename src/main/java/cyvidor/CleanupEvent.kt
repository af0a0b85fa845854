/*
 * Models a cleanup event whose payload holds a reason code, a return code and a client identifier,
 * kept as JSON. The companion factory rebuilds an event from a stored DBEvent by reusing its id
 * and timestamp and parsing its metadata string with Metadata.parse, which reads back what
 * Metadata.toJson writes. The sampling policy is fixed to Always.
 */
package cyvidor

import java.util.Date
import java.util.UUID

import org.json.JSONObject

import ttp.orbu.sdk.repository.model.DBEvent

class CleanupEvent(
    id: UUID = UUID.randomUUID(),
    timestamp: Date = Date(),
    metadata: Metadata,
) : TtpEvent<CleanupEvent.Metadata> {
    private val uuidValue: UUID = id
    private val timestampValue: Date = timestamp
    val metadataValue: Metadata = metadata
    private val eventName: String = CLEANUP_EVENT_NAME
    val samplingPolicy: SamplingPolicy.Always = SamplingPolicy.Always
    override fun getUuid(): UUID = uuidValue
    override fun getName(): String = getPayload().serialize()
    override fun getContext(): SamplingPolicy = samplingPolicy
    override fun getSchema(): String = eventName
    override fun getPayload(): Metadata = metadataValue
    override fun getMetadata(): String = "android"
    override fun getId(): String = getPayload().toJson()
    override fun getTimestamp(): Date = timestampValue

    data class Metadata(
        val reasonCode: String,
        val returnCode: Int,
        val clientIdentifier: String,
    ) : Payload {
        override fun serialize(): String = toJson()

        /**
         * Writes the three fields under the same keys that parse reads, so toJson output parses
         * back into an equal Metadata.
         */
        override fun toJson(): String =
            JSONObject().apply {
                put("reasonCode", reasonCode)
                put("returnCode", returnCode)
                put("clientIdentifier", clientIdentifier)
            }.toString()

        override fun toString(): String = "Metadata(reasonCode=$reasonCode, resultCode=$returnCode, clientIdentifier=$clientIdentifier)"

        companion object : PayloadParser<Metadata> {
            /**
             * org.json throws JSONException if source is not valid JSON, if any of the three keys
             * is missing, or if returnCode cannot be read as an int.
             */
            override fun parse(source: String): Metadata =
                JSONObject(source).run {
                    Metadata(
                        getString("reasonCode"),
                        getInt("returnCode"),
                        getString("clientIdentifier"),
                    )
                }
        }
    }
    companion object : EventFactory<CleanupEvent> {
        const val CLEANUP_EVENT_NAME = "cleanup"

        /**
         * Passes the stored id and timestamp instead of the constructor defaults, so a reloaded
         * event keeps its identity and time rather than getting a fresh UUID and the current date.
         */
        override fun create(event: DBEvent): CleanupEvent =
            CleanupEvent(event.id, event.timestamp, Metadata.parse(event.metadata))
    }
}
