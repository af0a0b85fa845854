/*
 * Captures the trace context when a TimerTask is constructed, if isTimerHookEnable is set, and
 * keeps it in a protected field for subclasses; otherwise the field is null.
 */
package com.bytedance.bpea.transmit.delegate

import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager
import com.bytedance.bpea.transmit.ConfigCenter
import java.util.TimerTask

abstract class BPEATimerTask : TimerTask(){
    protected val bpeaTraceContext: BPEATraceContext?

    init {
        bpeaTraceContext = if (ConfigCenter.isTimerHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }
}
