package com.bytedance.helios.api.consumer

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The event handlers of each stage of a sensitive API call (0 before control decides, 1 after an
 * interception), run in the order registered.
 */
class EventHandlerCenter private constructor() {
    private val handlers = ConcurrentHashMap<Int, CopyOnWriteArrayList<EventHandler>>()

    fun registerEventHandler(stage: Int, handler: EventHandler) {
        handlers.getOrPut(stage) { CopyOnWriteArrayList() }.addIfAbsent(handler)
    }

    fun unregisterEventHandler(stage: Int, handler: EventHandler) {
        handlers[stage]?.remove(handler)
    }

    /**
     * True when a handler consumed the event (later ones are then not asked).
     */
    fun handleEventStage(stage: Int, event: Event): Boolean =
        handlers[stage]?.any { it.handleEvent(event) } ?: false

    companion object {
        private val INSTANCE = EventHandlerCenter()

        @JvmStatic
        fun getInstance(): EventHandlerCenter = INSTANCE
    }
}
