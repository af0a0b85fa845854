/*
 * Models an invalid-signature event whose payload records a config source type and a version.
 * Metadata turns into a two-key JSON object, and its companion parses that form back. The event's
 * companion rebuilds an event from a stored DBEvent by reusing its id and timestamp and parsing
 * its metadata string. Both getName and getId return the payload JSON.
 */
package cyvidor

import java.util.Date
import java.util.UUID
import org.json.JSONObject
import ttp.orbu.sdk.repository.model.DBEvent

public class SignatureEvent(
    private val id: UUID = UUID.randomUUID(),
    private val timestamp: Date = Date(),
    private val metadata: Metadata,
) : TtpEvent<SignatureEvent.Metadata> {
    override fun getUuid(): UUID = id
    override fun getTimestamp(): Date = timestamp
    override fun getName(): String = getPayload().toJsonString()
    /**
     * Each event of this type is sampled with SamplingPolicy.Always.
     */
    override fun getContext(): SamplingPolicy = signatureType
    override fun getSchema(): String = NAME
    override fun getPayload(): Metadata = metadata
    override fun getMetadata(): String = "android"
    override fun getId(): String = getPayload().toJson()

    /**
     * Although it is declared after getContext, it is initialised at construction, before any
     * method can be called.
     */
    private val signatureType: SamplingPolicy.Always = SamplingPolicy.Always

    public data class Metadata(val type: ConfigSource2, val version: Int) : Payload {
        override fun toJson(): String =
            JSONObject()
                .apply {
                    // The type is stored as its value string, which parse turns back through
                    // ConfigSource2.fromValue; version 3 is written as "version":3.
                    put(TYPE_KEY, type.value)
                    put(VERSION_KEY, version)
                }
                .toString()

        override fun toJsonString(): String = toJson()

        public companion object : Payload.Parser<Metadata> {
            public const val TYPE_KEY: String = "signatureType"
            public const val VERSION_KEY: String = "version"

            // This throws JSONException if either key is absent, so the source must be in the form
            // that toJson writes.
            override fun parse(source: String): Metadata {
                val json = JSONObject(source)
                val type = ConfigSource2.fromValue(json.getString(TYPE_KEY))
                val version = json.getInt(VERSION_KEY)
                return Metadata(type, version)
            }
        }
    }

    public companion object : EventFactory<SignatureEvent> {
        public const val NAME: String = "invalidSignature"

        /**
         * event.metadata must hold the JSON written by Metadata.toJson for parse to succeed.
         */
        override fun create(event: DBEvent): SignatureEvent =
            SignatureEvent(
                id = event.id,
                timestamp = event.timestamp,
                metadata = Metadata.parse(event.metadata),
            )
    }
}
