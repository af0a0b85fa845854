package com.bytedance.pumbaa.bpea.adapter

import com.bytedance.bpea.core.event.Event

/**
 * Turns BPEA check events into monitor info kept per thread, so code that runs inside a guarded
 * call (a sandbox interceptor, an alert) can tell which cert the call was made with.
 */
object BPEAMonitorTransform {

    @JvmField
    val bpeaMonitorInfoHolder = ThreadLocal<BPEAMonitorInfo?>()

    fun onEvent(event: Event) {
        bpeaMonitorInfoHolder.set(BPEAMonitorInfo(event.context, event.type))
    }
}
