/*
 * Passes each Event to every registered listener. Events above INFO are first written to the log
 * as warnings under the tag "BPEA-Event".
 */
package com.bytedance.bpea.core.event

import com.bytedance.bpea.basics.BPEALogUtil
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands every check event to the registered listeners; warnings and errors are also logged.
 */
object EventCenter {

    fun interface Listener {
        fun onEvent(event: Event)
    }

    /**
     * A copy-on-write set holds each listener at most once, and sendEvent can iterate over it
     * while other threads add or remove listeners.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun sendEvent(event: Event) {
        if (event.eventLevel != EventLevel.INFO) {
            BPEALogUtil.w("BPEA-Event", event.toString())
        }
        // runCatching drops any exception a listener throws, so later listeners still receive the
        // event.
        listeners.forEach { runCatching { it.onEvent(event) } }
    }
}
