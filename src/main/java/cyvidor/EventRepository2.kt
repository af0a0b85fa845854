package cyvidor

import java.util.UUID
import kotlinx.coroutines.runBlocking

/** The stored events, with the reporting decision for a new event. */
interface EventRepository2 {
    suspend fun addEvent(event: TtpEvent<out Payload>)

    suspend fun countByType(type: String): Int

    suspend fun deleteEvent(id: UUID): Boolean

    suspend fun getAllTypes(): List<String>

    suspend fun getByType(type: String, limit: Int): List<TtpEvent<out Payload>>

    /** Whether the event's sampling policy (or the configured one for its kind) lets it be stored. */
    suspend fun shouldReport(event: TtpEvent<out Payload>): Boolean

    /** Blocking forms for callers off the coroutine world (native callbacks on background threads). */
    fun canStore(event: TtpEvent<out Payload>): Boolean = runBlocking { shouldReport(event) }

    fun store(event: TtpEvent<out Payload>) = runBlocking { addEvent(event) }

    sealed class EventStoreException(cause: Throwable) : Exception(cause) {
        class AddException(cause: Throwable) : EventStoreException(cause)
        class CountException(cause: Throwable) : EventStoreException(cause)
        class DeleteException(cause: Throwable) : EventStoreException(cause)
        class GetTypesException(cause: Throwable) : EventStoreException(cause)
        class GetByTypeException(cause: Throwable) : EventStoreException(cause)
        class ValidityException(cause: Throwable) : EventStoreException(cause)
    }
}
