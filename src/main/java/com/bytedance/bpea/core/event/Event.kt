package com.bytedance.bpea.core.event

import com.bytedance.bpea.basics.CertContext

/**
 * One step of a cert check (the main check, a checker, the PDP request) with its outcome and
 * timing.
 */
class Event private constructor(val context: CertContext, val type: String) {
    var eventLevel: EventLevel = EventLevel.INFO
    var status: Int = 0
    var msg: String? = null
    var stack: Throwable? = null
    var extraMap: MutableMap<String, Any?>? = null
    val timeAnchor = TimeAnchor()

    /**
     * Start and end of the step; end() keeps the first end time.
     */
    class TimeAnchor {
        val startNanos: Long = System.nanoTime()
        var endNanos: Long = 0L
            private set

        fun end() {
            if (endNanos == 0L) endNanos = System.nanoTime()
        }

        val costMicros: Long
            get() = ((if (endNanos == 0L) System.nanoTime() else endNanos) - startNanos) / 1000
    }

    override fun toString(): String {
        return "Event(type=$type, level=$eventLevel, status=$status, msg=$msg, cost=${timeAnchor.costMicros}us, " +
            "entry=${context.entryToken}, api=${context.apiId})"
    }

    companion object {
        @JvmStatic
        fun obtain(context: CertContext, type: String): Event = Event(context, type)
    }
}
