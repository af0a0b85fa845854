/*
 * Repository for sent events that runs each DAO call through DatabaseHelper.execute and casts its
 * untyped result. A result of the wrong type or null becomes false or null rather than an error.
 */
package cyvidor

import ttp.orbu.sdk.repository.model.DBEventSent

class SentEventRepository(private val sentEventDao: SentEventDao) : EventRepository {
    override fun set(value: SentEvent): Boolean {
        // Success means the insert returned a positive Long.
        val result = DatabaseHelper.execute(sentEventDao::insert, value.toDbSentEvent()) as? Long ?: -1L
        return result > 0L
    }

    override fun deleteByKey(key: String): Boolean {
        // True only when at least one row was deleted.
        val result = DatabaseHelper.execute(sentEventDao::deleteById, key) as? Int
        return result != null && result > 0
    }

    override fun get(key: String): SentEvent? {
        val result = DatabaseHelper.execute(sentEventDao::findById, key) as? DBEventSent
        return result?.toSentEvent()
    }

    override fun getLastEventByType(type: String): SentEvent? {
        val result = DatabaseHelper.execute(sentEventDao::findSentEventById, type) as? DBEventSent
        return result?.toSentEvent()
    }

    override fun update(value: SentEvent): Boolean {
        // True only when at least one row was updated.
        val result = DatabaseHelper.execute(sentEventDao::update, value.toDbSentEvent()) as? Int
        return result != null && result > 0
    }
}
