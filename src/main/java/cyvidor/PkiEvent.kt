/*
 * Event of type "pki" whose payload is one message string, kept as JSON. The companion's create
 * rebuilds an event from a DBEvent: it reuses the stored id and timestamp and parses the stored
 * metadata through Metadata.parse. Metadata.toJson writes the same "message" key that parse reads.
 * The sampling context is always SamplingPolicy.Always.
 */
package cyvidor

import java.util.Date
import java.util.UUID

import org.json.JSONObject

import ttp.orbu.sdk.repository.model.DBEvent

class PkiEvent(
    private val id: UUID = UUID.randomUUID(),
    private val timestamp: Date = Date(),
    private val metadata: Metadata
) : TtpEvent<PkiEvent.Metadata> {
    private val type = TYPE_PKI

    val samplingPolicy: SamplingPolicy.Always = SamplingPolicy.Always

    /**
     * Name and id are both the payload's JSON text, for example {"message":"hi"}; getUuid returns
     * the UUID.
     */
    override fun getName(): String = getPayload().toJsonString()

    override fun getId(): String = getPayload().toJson()

    override fun getTimestamp(): Date = timestamp

    override fun getUuid(): UUID = id

    override fun getSchema(): String = type

    override fun getPayload(): Metadata = metadata

    override fun getContext(): SamplingPolicy = samplingPolicy

    override fun getMetadata(): String = "android"

    data class Metadata(val message: String) : Payload {
        companion object : PayloadParser<Metadata> {
            private const val MESSAGE_KEY = "message"

            override fun parse(source: String): Metadata {
                val jsonObject = JSONObject(source)
                // If the key is missing, optString returns a default instead of throwing. A source
                // that is not a JSON object still makes the JSONObject constructor throw
                // JSONException.
                val messageValue = jsonObject.optString(MESSAGE_KEY)
                return Metadata(messageValue)
            }
        }

        override fun toJson(): String {
            val jsonObject = JSONObject()
            jsonObject.put(MESSAGE_KEY, message)
            return jsonObject.toString()
        }

        override fun toJsonString(): String = toJson()
    }

    companion object : EventFactory<PkiEvent> {
        const val TYPE_PKI = "pki"

        override fun create(event: DBEvent): PkiEvent {
            return PkiEvent(
                id = event.id,
                timestamp = event.timestamp,
                metadata = Metadata.parse(event.metadata)
            )
        }
    }
}
