/*
 * Stores and reads events through an event DAO, offering two styles of access. The suspending
 * methods wrap each DAO call in runCatching, log the failure and rethrow it as a distinct
 * EventStoreException subtype per operation. The non-suspending methods hand the DAO call to
 * DatabaseHelper.execute, mostly with a default value as the last argument. Both paths turn
 * DBEvent rows back into events through the EventRegistry, and shouldReport decides sampling from
 * the configuration and the sent-event table.
 */
package cyvidor

import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.runBlocking

import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.repository.model.DBEvent

/**
 * Class which implements [EventRepository2], and [EventRepository3] for the event scheduler.
 */
class EventRepositoryImpl(
    private val eventDao: EventDao,
    private val sentEventDao: SentEventDao,
    private val configurationHandler: ConfigurationHandler,
    private val eventsRegistry: EventRegistry,
    private val secureRandom: SecureRandom,
) : EventRepository2, EventRepository3 {

    override suspend fun addEvent(event: TtpEvent<out Payload>) {
        runCatching {
            eventDao.insert(event.toDBEvent())
        }.getOrElse {
            Logger.loge(it) { "Event add error" }
            throw EventRepository2.EventStoreException.AddException(it)
        }
    }

    override suspend fun countByType(type: String): Int {
        return runCatching {
            eventDao.countByKind(type)
        }.getOrElse {
            Logger.loge(it) { "Event countByType error" }
            throw EventRepository2.EventStoreException.CountException(it)
        }
    }

    override suspend fun deleteEvent(id: UUID): Boolean {
        return runCatching {
            // deleteById reports the number of removed rows, so an unknown id yields false rather
            // than an exception.
            eventDao.deleteById(id) > 0
        }.getOrElse {
            Logger.loge(it) { "Event delete error" }
            throw EventRepository2.EventStoreException.DeleteException(it)
        }
    }

    override suspend fun getAllTypes(): List<String> {
        return runCatching {
            eventDao.distinctKinds
        }.getOrElse {
            Logger.loge(it) { "Event getAllTypes error" }
            throw EventRepository2.EventStoreException.GetTypesException(it)
        }
    }

    override suspend fun getByType(type: String, limit: Int): List<TtpEvent<out Payload>> {
        return runCatching {
            eventDao.getByKind(type, limit).map { it.toEvent() }
        }.getOrElse {
            Logger.loge(it) { "Event getByType error" }
            throw EventRepository2.EventStoreException.GetByTypeException(it)
        }
    }

    override suspend fun shouldReport(event: TtpEvent<out Payload>): Boolean {
        return runCatching {
            // If the configuration is not a GeneralConfig the cast throws, and that surfaces as a
            // ValidityException.
            val config = configurationHandler.get() as GeneralConfig
            val eventConfiguration = config.events
                .firstOrNull { it.eventType == event.schema }
            // A configured entry for this schema overrides the event's own policy; when several
            // entries share the type, the first one wins.
            val samplingPolicy = eventConfiguration?.reportingFrequency ?: event.context
            when (samplingPolicy) {
                is SamplingPolicy.Sample -> {
                    // nextInt(size) returns 0 until size minus 1, so the event is reported with
                    // chance 1/size, e.g. 10 percent for size 10. A size of zero or less makes
                    // nextInt throw, which ends up as a ValidityException.
                    val nextInt: Int = secureRandom.nextInt(samplingPolicy.size)
                    nextInt == 0
                }

                SamplingPolicy.Once -> {
                    // The sent record is looked up by schema, not by event id, so once any event
                    // of this schema has a record, no later one is reported.
                    sentEventDao.findById(event.schema) == null
                }

                is SamplingPolicy.Timed -> {
                    val lastSentDBEvent = sentEventDao.findById(event.schema)
                    // The comparison is strict: with lastSentDate 1000 and duration 500, a
                    // timestamp of 1500 is not reported and 1501 is. The three values must share
                    // the units of event.timestamp.time.
                    lastSentDBEvent == null || lastSentDBEvent.lastSentDate + samplingPolicy.duration < event.timestamp.time
                }

                is SamplingPolicy.Always -> true
                is SamplingPolicy.Never -> false
            }
        }.getOrElse {
            Logger.loge(it) { "Error while verifying if the event is valid" }
            throw EventRepository2.EventStoreException.ValidityException(it)
        }

    }

    override fun countAll(excludeKinds: List<String>): Int = DatabaseHelper.execute(eventDao::countExcluding, excludeKinds, 0)

    override fun countByKind(kind: String): Int = DatabaseHelper.execute(eventDao::countByKind, kind, 0)

    /**
     * Conversion runs only when execute returns a row; otherwise the result is null.
     */
    override fun get(key: UUID): TtpEvent<out Payload>? = DatabaseHelper.execute(eventDao::getById, key)?.toEvent()

    /** Only a positive insert result counts as success. */
    override fun set(value: TtpEvent<out Payload>): Boolean = DatabaseHelper.execute(eventDao::insert, value.toDbEvent(), -1L) > 0

    override fun update(value: TtpEvent<out Payload>): Boolean = DatabaseHelper.execute(eventDao::insert, value.toDbEvent(), -1L) > 0

    override fun delete(key: UUID): Boolean = DatabaseHelper.execute(eventDao::deleteById, key, 0) > 0

    override fun getKinds(): List<String> = DatabaseHelper.execute(eventDao::getDistinctKinds, emptyList())

    /**
     * The limit is applied in the query, before rows are converted to events.
     */
    override fun getAll(limit: Int, excludeKinds: List<String>): List<TtpEvent<out Payload>> =
        DatabaseHelper.execute(eventDao::getAllExcluding, excludeKinds, limit, emptyList()).map { it.toEvent() }

    override fun getByKind(limit: Int, kind: String): List<TtpEvent<out Payload>> =
        DatabaseHelper.execute(eventDao::getByKind, kind, limit, emptyList()).map { it.toEvent() }

    private fun DBEvent.toEvent(): TtpEvent<out Payload> {
        // An unknown event kind throws IllegalStateException. In getByType this becomes a
        // GetByTypeException, but in getAll, getByKind and get the conversion runs after execute
        // returns, so it propagates unchanged.
        return eventsRegistry.createEvent(this) ?: error("TtpEvent factory not found")
    }
}
