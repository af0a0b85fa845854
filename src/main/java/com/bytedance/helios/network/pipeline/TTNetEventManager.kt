package com.bytedance.helios.network.pipeline

import com.bytedance.helios.common.utils.LRU
import com.bytedance.helios.network.api.event.NetworkApiEvent

/**
 * The Java events of TTNet requests, by the event id the request carries in
 * x-metasec-pns-event-id, until TTNet's native request callback takes them.
 */
object TTNetEventManager {
    private val events = LRU<String, NetworkApiEvent>(200)

    fun pushEvent(eventId: String, event: NetworkApiEvent) {
        synchronized(events) { events[eventId] = event }
    }

    fun popEvent(eventId: String): NetworkApiEvent? = synchronized(events) { events.remove(eventId) }
}
