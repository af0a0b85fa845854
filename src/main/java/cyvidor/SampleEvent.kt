/*
 * SampleEvent pairs a Metadata payload with an id and timestamp and exposes them through the
 * TtpEvent accessors. Events are rebuilt from storage by the companion's create, which parses the
 * stored metadata string with Metadata.fromJson. Outbound, getId wraps the metadata in a JSON
 * envelope through toJsonObject, while getName and payload use toJsonString. The two serializers
 * differ: toJsonString writes startTime as the raw long and drops o3 when it is empty, while
 * toJsonObject passes startTime through formatMillis and always writes o3.
 */
package cyvidor

import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import ttp.orbu.sdk.repository.model.DBEvent

/**
 * A [TtpEvent] of kind [KIND_SAMPLE].
 *
 * The *metadata* contains the data that was captured about the sample.
 *
 * The *id* identifies the event and the *timestamp* tells when the event occurred.
 */
data class SampleEvent(
    private val id: UUID = UUID.randomUUID(),
    private val timestamp: Date = Date(),
    private val metadata: Metadata
) : TtpEvent<SampleEvent.Metadata> {
    override fun getSchema(): String = KIND_SAMPLE
    /**
     * Every sample event reports the same SamplingPolicy.Always context, whatever its metadata
     * holds.
     */
    override fun getContext(): SamplingPolicy = SamplingPolicy.Always
    override fun getUuid(): UUID = id
    override fun getTimestamp(): Date = timestamp
    override fun getPayload(): Metadata = metadata

    /**
     * Rebuilds the metadata's compact JSON string on every call by going through payload and
     * toJsonString.
     */
    override fun getName(): String = metadata.payload

    /**
     * A new envelope is built and serialized on each call, with sent always false; the timestamp
     * goes through formatIsoTimestamp, and the metadata comes from toJsonObject, so startTime here
     * is the formatMillis form rather than the raw long.
     */
    override fun getId(): String = JSONObject()
        .put("\$schema", "http://example.com/schemas/events/event.schema.json")
        .put("operatingSystem", "android")
        .put("id", id)
        .put("kind", getSchema())
        .put("timestamp", timestamp.formatIsoTimestamp())
        .put("sent", false)
        .put("metadata", metadata.toJsonObject())
        .toString()

    /**
     * Returns the same fixed operating-system string that getId writes under operatingSystem, not
     * anything taken from the metadata.
     */
    override fun getMetadata(): String = "android"

    /**
     * Metadata of a [SampleEvent].
     */
    data class Metadata(
        /** Value of the *bucketId* map entry. */
        val bucketId: String,
        /** Value of the *actualBucketId* map entry. */
        val actualBucketId: String,
        /** Value of the *frequencyId* map entry. */
        val frequencyId: Int,
        /** Value of the *startTime* map entry. */
        val startTime: Long,
        /** Value of the *requestType* map entry. */
        val requestType: String,
        /** Value of the *requestMetadata* map entry. */
        val requestMetadata: Map<String, String>,
        /** Value of the *data* map entry. */
        var data: String,
        /** Value of the *clientIdentifier* map entry. */
        val clientIdentifier: String,
        /** Value of the *o3* map entry. */
        val genericPayloadItems: Map<String, String>
    ) : Payload {
        /**
         * Computed on each access, so a change to the mutable data field shows up in the next
         * read.
         */
        override val payload: String
            get() = toJsonString()

        override fun toJsonString(): String {
            val json = JSONObject()

            json.put(KEY_BUCKET_ID, bucketId)
            json.put(KEY_ACTUAL_BUCKET_ID, actualBucketId)
            json.put(KEY_FREQUENCY_ID, frequencyId)
            json.put(KEY_START_TIME, startTime)
            json.put(KEY_REQUEST_TYPE, requestType)

            val requestMetadataJson = JSONObject()
            for ((key, value) in requestMetadata) {
                requestMetadataJson.put(key, value)
            }
            json.put(KEY_REQUEST_METADATA, requestMetadataJson)
            json.put(KEY_DATA, data)
            json.put(KEY_CLIENT_IDENTIFIER, clientIdentifier)

            // The o3 key is left out when the map is empty; fromJson then reads o3 as null and
            // yields an empty map, so the empty case survives a round trip.
            if (genericPayloadItems.isNotEmpty()) {
                val o3Dict = JSONObject()
                genericPayloadItems.forEach { (key, value) -> o3Dict.put(key, value) }

                json.put(KEY_O3, o3Dict)
            }

            return json.toString()
        }

        @Throws(JSONException::class)
        fun toJsonObject(): JSONObject {
            val json = JSONObject()

            json.put(KEY_BUCKET_ID, bucketId)
            json.put(KEY_ACTUAL_BUCKET_ID, actualBucketId)
            json.put(KEY_FREQUENCY_ID, frequencyId)
            // This differs from toJsonString, which stores startTime as the raw long value.
            json.put(KEY_START_TIME, startTime.formatMillis())
            json.put(KEY_REQUEST_TYPE, requestType)

            val requestMetadataJson = JSONObject()
            for ((key, value) in requestMetadata) {
                requestMetadataJson.put(key, value)
            }
            json.put(KEY_REQUEST_METADATA, requestMetadataJson)
            // putOpt writes only when key and value are both non-null; data is a non-null String,
            // so this behaves like put.
            json.putOpt(KEY_DATA, data)
            json.put(KEY_CLIENT_IDENTIFIER, clientIdentifier)

            // Unlike toJsonString, o3 is always written here, as an empty object when there are no
            // items.
            val o3Dict = JSONObject()
            genericPayloadItems.forEach { (key, value) -> o3Dict.put(key, value) }

            json.put(KEY_O3, o3Dict)

            return json
        }

        /**
         * Parses [Metadata] from its JSON form.
         */
        companion object : Payload.PayloadParser<Metadata> {
            const val KEY_BUCKET_ID = "bucketId"
            const val KEY_ACTUAL_BUCKET_ID = "actualBucketId"
            const val KEY_FREQUENCY_ID = "frequencyId"
            const val KEY_START_TIME = "startTime"
            const val KEY_REQUEST_TYPE = "requestType"
            const val KEY_REQUEST_METADATA = "requestMetadata"
            const val KEY_DATA = "data"
            const val KEY_CLIENT_IDENTIFIER = "clientIdentifier"
            const val KEY_O3 = "o3"

            /**
             * bucketId, actualBucketId, frequencyId, startTime and requestType are required and
             * throw JSONException when absent, while requestMetadata defaults to an empty map and
             * data and clientIdentifier default to empty strings.
             */
            override fun fromJson(source: String): Metadata {
                val parentJson = JSONObject(source)
                val o3 = parentJson.getJsonObjectOrNull(KEY_O3)
                // Only the codes of known client fields that have a value are kept
                val o3Items: Map<String, String> =
                    if (o3 == null) emptyMap()
                    else {
                        // Each ClientField code is looked up in o3 and absent codes are dropped.
                        // For example, with o3 {"1":"a","99":"b"} and a field whose code is 1 but
                        // none with 99, the result is {"1":"a"}. Fields that share a code string
                        // overwrite one another in the map.
                        ClientField.values().associateByTo(
                            destination = mutableMapOf(),
                            keySelector = { it.code.toString() },
                            valueTransform = { o3.getStringOrNull(it.code.toString()) })
                            .mapNotNull { it.value?.let { value -> it.key to value } }
                            .toMap()
                            .toMutableMap()
                    }

                val bucketId = parentJson.getString(KEY_BUCKET_ID)
                val actualBucketId = parentJson.getString(KEY_ACTUAL_BUCKET_ID)
                val frequencyId = parentJson.getInt(KEY_FREQUENCY_ID)
                val startTime = parentJson.getLong(KEY_START_TIME)
                val requestType = parentJson.getString(KEY_REQUEST_TYPE)
                val requestMetadata =
                    parentJson.getJsonObjectOrNull(KEY_REQUEST_METADATA)?.toStringMap()
                        ?: mapOf()
                val data = parentJson.getStringOrNull(KEY_DATA) ?: ""
                val clientIdentifier = parentJson.getStringOrNull(KEY_CLIENT_IDENTIFIER) ?: ""

                return Metadata(
                    bucketId,
                    actualBucketId,
                    frequencyId,
                    startTime,
                    requestType,
                    requestMetadata,
                    data,
                    clientIdentifier,
                    o3Items
                )
            }
        }
    }

    /** Generates [SampleEvent] from its database form */
    companion object : EventFactory<SampleEvent> {
        const val KIND_SAMPLE = "sample"

        /**
         * id and timestamp are copied from the DBEvent, and a malformed metadata string makes the
         * JSONException from fromJson propagate to the caller.
         */
        override fun create(event: DBEvent): SampleEvent = SampleEvent(
            id = event.id,
            timestamp = event.timestamp,
            metadata = Metadata.fromJson(event.metadata)
        )
    }
}
