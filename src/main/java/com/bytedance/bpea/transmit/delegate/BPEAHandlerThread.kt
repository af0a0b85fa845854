/*
 * Captures the trace context of the thread that constructs the HandlerThread, when
 * isHandlerThreadHookEnable is set, and keeps it in a protected field for subclasses; otherwise
 * the field is null.
 */
package com.bytedance.bpea.transmit.delegate

import android.os.HandlerThread
import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager
import com.bytedance.bpea.transmit.ConfigCenter

open class BPEAHandlerThread : HandlerThread {

    protected val bpeaTraceContext = if (ConfigCenter.isHandlerThreadHookEnable) {
        BPEATraceContextManager.capture()
    } else {
        null
    }

    constructor(name: String) : super(name)

    constructor(name: String, priority: Int) : super(name, priority)
}
