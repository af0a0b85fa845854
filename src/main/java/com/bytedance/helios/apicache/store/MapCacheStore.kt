package com.bytedance.helios.apicache.store

/**
 * A cache store in memory; a stored null counts as a cached result.
 */
class MapCacheStore : CacheStore {
    private val map = HashMap<String, Any?>()

    override fun get(key: String): Any? = synchronized(map) { map[key] }

    override fun put(key: String, value: Any?) {
        synchronized(map) { map[key] = value }
    }

    override fun clear(key: String) {
        synchronized(map) { map.remove(key) }
    }

    override fun isCacheValid(key: String): Boolean = synchronized(map) { map.containsKey(key) }
}
