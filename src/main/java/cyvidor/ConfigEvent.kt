/*
 * Describes a configuration event whose payload holds an event type, a message and an optional
 * config type. A new event gets a random id and the current time. The companion rebuilds an event
 * from a stored DBEvent, keeping its id and timestamp, and turns its metadata string back into a
 * payload with Metadata.parse, which reads the JSON that toJson writes.
 */
package cyvidor

import java.util.Date
import java.util.UUID
import org.json.JSONObject
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.repository.model.DBEvent

class ConfigEvent(
    private val id: UUID = UUID.randomUUID(),
    private val timestamp: Date = Date(),
    private val metadata: Metadata
) : TtpEvent<ConfigEvent.Metadata>
{

    override fun getPayload(): Metadata = metadata
    override fun getSchema(): String = KIND
    override fun getContext(): SamplingPolicy = SamplingPolicy.Always
    override fun getMetadata(): String = "android"
    /**
     * getId and getName both return the payload's JSON string, so the two are always equal.
     */
    override fun getId(): String = getPayload().toJson()
    override fun getName(): String = getPayload().serialize()
    override fun getUuid(): UUID = id
    override fun getTimestamp(): Date = timestamp

    companion object : EventFactory<ConfigEvent>
    {
        const val KIND = "configuration"

        override fun create(event: DBEvent)
            = ConfigEvent(
            id = event.id,
            timestamp = event.timestamp,
            metadata = Metadata.parse(event.metadata),
        )
    }

    data class Metadata(
        val configEventType: ConfigEventType,
        val message: String,
        val configType: ConfigType? = null,
    ) : Payload
    {
        override fun serialize() = toJson()
        override fun toJson(): String = JSONObject()
            .apply {
                put(KEY_CONFIG_EVENT_TYPE, configEventType.name)
                put(KEY_MESSAGE, message)
                // With no config type, both of its keys are left out of the JSON.
                configType?.let {
                    put(CONFIG_TYPE, configType.type)
                    put(FILE_NAME, configType.fileName)
                }
            }
            .toString()

        companion object : PayloadParser<Metadata>
        {
            const val KEY_CONFIG_EVENT_TYPE = "configEventType"
            const val KEY_MESSAGE = "message"
            const val CONFIG_TYPE = "configType"
            const val FILE_NAME = "fileName"

            override fun parse(source: String): Metadata
            {
                val json = JSONObject(source)
                // A missing key or an unknown enum name throws here, so parse fails.
                val configEventType = ConfigEventType
                    .valueOf(json.getString(KEY_CONFIG_EVENT_TYPE))
                // optString gives an empty message when the key is absent.
                val message = json.optString(KEY_MESSAGE)
                // Only the type string is read back; fileName is written but never parsed.
                val configType = json.getStringOrNull(CONFIG_TYPE)?.let {
                    ConfigType.fromType(it)
                }

                return Metadata(configEventType, message, configType)
            }
        }
    }
}
