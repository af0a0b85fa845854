package com.bytedance.helios.apicache.store

/**
 * Where cached API results are kept, by store key.
 */
interface CacheStore {
    fun get(key: String): Any?

    fun put(key: String, value: Any?)

    fun clear(key: String)

    /**
     * True when a value (null included) is stored under the key.
     */
    fun isCacheValid(key: String): Boolean
}
