/*
 * Defines the SDK's self-report events and how they round-trip through the event database. The
 * lifecycle events (activation, heartbeat, bundle validation, rebuilt database) share
 * DetailsEvent, which holds a string-map payload plus a fixed kind and sampling policy.
 * NativeValidationEvent holds the native validator's fields instead. Each payload writes itself
 * with toJson. Each event's companion is an EventFactory that rebuilds the event from a DBEvent by
 * parsing its metadata text with the matching parse, so toJson and parse must stay in step.
 */
package cyvidor

import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import ttp.orbu.sdk.repository.model.DBEvent

/** Key-value details of an SDK lifecycle event. */
data class EventDetails(val values: Map<String, String> = emptyMap()) : Payload {
    /**
     * Each map entry becomes a string member, so {reason=timeout} gives {"reason":"timeout"} and
     * an empty map gives {}.
     */
    override fun toJson(): String = JSONObject(values).toString()

    companion object : PayloadParser<EventDetails> {
        // Text that is not a JSON object makes the JSONObject constructor throw JSONException,
        // which reaches whoever called the factory.
        override fun parse(source: String): EventDetails = EventDetails(JSONObject(source).toStringMap())
    }
}

/** An SDK lifecycle event of one kind whose payload is its details. */
abstract class DetailsEvent(
    private val id: UUID,
    private val timestamp: Date,
    private val details: EventDetails,
    private val kind: String,
    private val policy: SamplingPolicy,
) : TtpEvent<EventDetails> {
    override fun getUuid(): UUID = id
    /**
     * Name and id are both the payload JSON, so two events with equal details have equal names and
     * ids; only getUuid tells them apart.
     */
    override fun getName(): String = getPayload().toJson()
    override fun getContext(): SamplingPolicy = policy
    override fun getSchema(): String = kind
    override fun getPayload(): EventDetails = details
    /**
     * The metadata string is the constant "android", not the details; callers get the details
     * through getPayload, getName and getId.
     */
    override fun getMetadata(): String = "android"
    override fun getId(): String = getPayload().toJson()
    override fun getTimestamp(): Date = timestamp
}

/** The SDK was activated; reported once. */
class ActivationEvent(
    id: UUID = UUID.randomUUID(),
    timestamp: Date = Date(),
    details: EventDetails = EventDetails(),
) : DetailsEvent(id, timestamp, details, KIND, SamplingPolicy.Once) {
    /**
     * The companion is also the factory, so ActivationEvent.create(dbEvent) rebuilds the event
     * from a stored row.
     */
    companion object : EventFactory<ActivationEvent> {
        /**
         * KIND is what getSchema returns, and SentEventFactory writes it into the sent_event
         * record of an event just sent.
         */
        const val KIND = "activation"
        /**
         * Passes on the stored id and timestamp instead of the constructor defaults, so a reloaded
         * event keeps its identity and time.
         */
        override fun create(event: DBEvent) = ActivationEvent(event.id, event.timestamp, EventDetails.parse(event.metadata))
    }
}

/** The SDK is alive; reported at most once a week by default. */
class HeartbeatEvent(
    id: UUID = UUID.randomUUID(),
    timestamp: Date = Date(),
    details: EventDetails = EventDetails(),
) : DetailsEvent(id, timestamp, details, KIND, SamplingPolicy.Timed(604_800_000L)) {
    /**
     * The Timed(604_800_000L) policy above is 7 × 24 × 3,600 × 1,000 ms, which is one week.
     */
    companion object : EventFactory<HeartbeatEvent> {
        const val KIND = "heartbeat"
        override fun create(event: DBEvent) = HeartbeatEvent(event.id, event.timestamp, EventDetails.parse(event.metadata))
    }
}

/** A Gecko bundle was checked against its signed manifest. */
class BundleValidationEvent(
    id: UUID = UUID.randomUUID(),
    timestamp: Date = Date(),
    details: EventDetails = EventDetails(),
) : DetailsEvent(id, timestamp, details, KIND, SamplingPolicy.Always) {
    /**
     * Sampled Always, like CompromisedDbEvent and NativeValidationEvent, unlike the Once and Timed
     * lifecycle events.
     */
    companion object : EventFactory<BundleValidationEvent> {
        const val KIND = "bundleValidation"
        override fun create(event: DBEvent) = BundleValidationEvent(event.id, event.timestamp, EventDetails.parse(event.metadata))
    }
}

/** The SDK database could not be opened and was rebuilt. */
class CompromisedDbEvent(
    id: UUID = UUID.randomUUID(),
    timestamp: Date = Date(),
    details: EventDetails = EventDetails(),
) : DetailsEvent(id, timestamp, details, KIND, SamplingPolicy.Always) {
    companion object : EventFactory<CompromisedDbEvent> {
        const val KIND = "compromisedDb"
        override fun create(event: DBEvent) = CompromisedDbEvent(event.id, event.timestamp, EventDetails.parse(event.metadata))
    }
}

/** A request the native validator judged, as it reported it. */
class NativeValidationEvent(
    private val id: UUID = UUID.randomUUID(),
    private val timestamp: Date = Date(),
    private val ev: Metadata,
) : TtpEvent<NativeValidationEvent.Metadata> {
    override fun getUuid(): UUID = id
    override fun getName(): String = getPayload().toJson()
    /**
     * Unlike DetailsEvent, the policy is not a parameter here: every native validation event is
     * sampled Always.
     */
    override fun getContext(): SamplingPolicy = SamplingPolicy.Always
    override fun getSchema(): String = KIND
    override fun getPayload(): Metadata = ev
    override fun getMetadata(): String = "android"
    override fun getId(): String = getPayload().toJson()
    override fun getTimestamp(): Date = timestamp

    /** Headers and metadata are arrays of {"key", "value"} objects. */
    data class Metadata(
        val eventType: Int,
        val dataFlowId: Int,
        val codeOffset: Int,
        val requestMethod: String?,
        val url: String?,
        val headers: JSONArray?,
        val metadata: JSONArray?,
    ) : Payload {
        /**
         * putOpt skips null values, so a null url leaves the "url" key out entirely; the three
         * ints are always written.
         */
        override fun toJson(): String = JSONObject()
            .put(KEY_EVENT_TYPE, eventType)
            .put(KEY_DATAFLOW_ID, dataFlowId)
            .put(KEY_CODE_OFFSET, codeOffset)
            .putOpt(KEY_METHOD, requestMethod)
            .putOpt(KEY_URL, url)
            .putOpt(KEY_HEADERS, headers)
            .putOpt(KEY_METADATA, metadata)
            .toString()

        companion object : PayloadParser<Metadata> {
            const val KEY_EVENT_TYPE = "eventType"
            const val KEY_DATAFLOW_ID = "dataFlowId"
            const val KEY_CODE_OFFSET = "codeOffset"
            const val KEY_METHOD = "requestMethod"
            const val KEY_URL = "url"
            const val KEY_HEADERS = "headers"
            const val KEY_METADATA = "metadata"

            // The three int keys are required, and a missing one makes getInt throw JSONException;
            // the other four are read with the OrNull helpers.
            override fun parse(source: String): Metadata {
                val json = JSONObject(source)
                return Metadata(
                    json.getInt(KEY_EVENT_TYPE),
                    json.getInt(KEY_DATAFLOW_ID),
                    json.getInt(KEY_CODE_OFFSET),
                    json.getStringOrNull(KEY_METHOD),
                    json.getStringOrNull(KEY_URL),
                    json.getJsonArrayOrNull(KEY_HEADERS),
                    json.getJsonArrayOrNull(KEY_METADATA),
                )
            }
        }
    }

    companion object : EventFactory<NativeValidationEvent> {
        const val KIND = "nativeNetworkValidation"
        /**
         * Parses the row's metadata as Metadata JSON, so a row whose text lacks the int fields
         * fails here and yields no event.
         */
        override fun create(event: DBEvent) = NativeValidationEvent(event.id, event.timestamp, Metadata.parse(event.metadata))
    }
}
