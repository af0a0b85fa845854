/*
 * Maps event repository calls onto eventsDao through DatabaseHelper.execute, turning stored
 * DBEvent rows into TtpEvent values through eventsRegistry and back through toDbEvent. Null
 * results from execute become zero counts, empty lists or false, so get is the only method that
 * returns null.
 */
package cyvidor

import java.util.UUID
import ttp.orbu.sdk.repository.model.DBEvent

class EventRepositoryImpl(
    private val eventsDao: EventDao,
    private val eventsRegistry: EventRegistry,
) : EventRepository3 {

    override fun countAll(omitEventKind: List<String>): Int =
        DatabaseHelper.execute(eventsDao::countAll, omitEventKind, 0) ?: 0

    override fun countByKind(kind: String): Int =
        DatabaseHelper.execute(eventsDao::countByKind, kind, 0) ?: 0

    override fun get(key: UUID): TtpEvent<out Payload>? =
        DatabaseHelper.execute(eventsDao::get, key)?.toTtpEvent()

    /**
     * Success means the DAO returned a positive value; a null result maps to -1, so it counts as
     * failure.
     */
    override fun set(value: TtpEvent<out Payload>): Boolean =
        (DatabaseHelper.execute(eventsDao::set, value.toDbEvent()) ?: -1) > 0

    override fun update(value: TtpEvent<out Payload>): Boolean =
        (DatabaseHelper.execute(eventsDao::update, value.toDbEvent()) ?: 0) > 0

    override fun delete(key: UUID): Boolean =
        (DatabaseHelper.execute(eventsDao::delete, key) ?: 0) > 0

    override fun getKinds(): List<String> =
        DatabaseHelper.execute(eventsDao::getAllKinds, emptyList())

    override fun getAll(limit: Int, omitEventKind: List<String>): List<TtpEvent<out Payload>> =
        DatabaseHelper.execute(eventsDao::getAll, omitEventKind, limit, emptyList())?.map { it.toTtpEvent() }
            ?: emptyList()

    override fun getByKind(limit: Int, kind: String): List<TtpEvent<out Payload>> =
        DatabaseHelper.execute(eventsDao::getByKind, kind, limit, emptyList())?.map { it.toTtpEvent() }
            ?: emptyList()

    /**
     * Throws when eventsRegistry has no factory for the row, so one unknown row makes a whole
     * getAll or getByKind call fail.
     */
    private fun DBEvent.toTtpEvent(): TtpEvent<out Payload> =
        eventsRegistry.create(this)
            ?: throw IllegalStateException("TtpEvent factory not found")
}
