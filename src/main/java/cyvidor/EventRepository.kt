package cyvidor

/** The last send of each event kind (table sent_event), read by the ONCE and Timed sampling rules. */
interface EventRepository {
    fun set(value: SentEvent): Boolean

    fun deleteByKey(key: String): Boolean

    fun get(key: String): SentEvent?

    fun getLastEventByType(type: String): SentEvent?

    fun update(value: SentEvent): Boolean
}
