package cyvidor

import java.util.concurrent.ConcurrentHashMap
import ttp.orbu.sdk.repository.model.DBEvent

/** Maps an event kind to the factory that rebuilds stored events of that kind. */
interface EventRegistry {
    fun register(kind: String, factory: EventFactory<TtpEvent<out Payload>?>)

    fun create(event: DBEvent): TtpEvent<out Payload>?

    fun createEvent(event: DBEvent): TtpEvent<out Payload>? = create(event)
}

class EventRegistryImpl : EventRegistry {
    private val factories = ConcurrentHashMap<String, EventFactory<TtpEvent<out Payload>?>>()

    override fun register(kind: String, factory: EventFactory<TtpEvent<out Payload>?>) {
        factories[kind] = factory
    }

    /** Null when no factory is registered for the row's kind. */
    override fun create(event: DBEvent): TtpEvent<out Payload>? = factories[event.kind]?.create(event)
}

/** The stored form of an event: its payload JSON under its kind. */
fun TtpEvent<out Payload>.toDbEvent(): DBEvent = DBEvent(getUuid(), getTimestamp(), getSchema(), getPayload().toJson())

fun TtpEvent<out Payload>.toDBEvent(): DBEvent = toDbEvent()
