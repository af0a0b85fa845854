package com.bytedance.helios.network.stack

import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.NetworkStackEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * Stack events waiting for the request they belong to (by call object or path); an entry older
 * than the pair-cache interval is stale.
 */
object StackEventCacheManager {
    private class Entry(val event: NetworkStackEvent, val time: Long)

    private val cache = ConcurrentHashMap<Any, Entry>()

    fun cacheEvent(key: Any, event: NetworkStackEvent) {
        val now = System.currentTimeMillis()
        val interval = NetworkComponent.settings?.networkConfig?.pairCacheInterval ?: 1000L
        cache.values.removeAll { now - it.time > interval }
        cache[key] = Entry(event, now)
    }

    /**
     * Takes the stack event cached under key, or null when there is none or it is stale.
     */
    fun pairCacheEvent(key: Any?): NetworkStackEvent? {
        key ?: return null
        val entry = cache.remove(key) ?: return null
        val interval = NetworkComponent.settings?.networkConfig?.pairCacheInterval ?: 1000L
        return if (System.currentTimeMillis() - entry.time <= interval) entry.event else null
    }
}
