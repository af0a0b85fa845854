package cyvidor

import java.util.Date
import java.util.UUID
import org.json.JSONObject
import ttp.orbu.sdk.repository.model.DBEvent

public class SignatureEvent(
    private val id: UUID = UUID.randomUUID(),
    override val timestamp: Date = Date(),
    private val metadata: Metadata,
) : TtpEvent {
    override val uuid: UUID
        get() = id
    override val name: String
        get() = payload.toJsonString()
    override val context: SamplingPolicy.Always
        get() = signatureType
    override val schema: String
        get() = NAME
    override val payload: Metadata
        get() = metadata
    override val platform: String
        get() = "android"
    override val eventId: String
        get() = payload.toJson()

    private val signatureType: SamplingPolicy.Always = SamplingPolicy.Always

    public data class Metadata(val type: ConfigSource, val version: Int) : Payload {
        override fun toJson(): String =
            JSONObject()
                .apply {
                    put(TYPE_KEY, type.value)
                    put(VERSION_KEY, version)
                }
                .toString()

        override fun toJsonString(): String = toJson()

        public companion object : Payload.Parser<Metadata> {
            public const val TYPE_KEY: String = "signatureType"
            public const val VERSION_KEY: String = "version"

            override fun parse(source: String): Metadata {
                val json = JSONObject(source)
                val type = ConfigSource.fromValue(json.getString(TYPE_KEY))
                val version = json.getInt(VERSION_KEY)
                return Metadata(type, version)
            }
        }
    }

    public companion object : EventFactory<SignatureEvent> {
        public const val NAME: String = "invalidSignature"

        override fun create(event: DBEvent): SignatureEvent =
            SignatureEvent(
                id = event.id,
                timestamp = event.timestamp,
                metadata = Metadata.parse(event.metadata),
            )
    }
}
