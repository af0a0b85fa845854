/*
 * Carries the trace context from the thread that constructs a BPEAThread into the new thread's
 * run(). Every constructor captures the current context when isThreadHookEnable is set and stores
 * it in bpeaTraceContext; run() replays it before the thread body and restores afterwards. The
 * capture happens on the constructing thread, not on the thread that calls start().
 */
package com.bytedance.bpea.transmit.delegate

import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager
import com.bytedance.bpea.transmit.ConfigCenter

open class BPEAThread : Thread {
    /**
     * The field is public and mutable, so a caller may replace the captured context before
     * start(); run() reads it once and then clears it.
     */
    var bpeaTraceContext: BPEATraceContext? = null

    constructor() : super() {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }
    constructor(
            target: Runnable?
    ) : super(target) {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }

    constructor(target: Runnable?, name: String) : super(target, name) {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }

    constructor(name: String) : super(name) {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }

    constructor(
            group: ThreadGroup?,
            target: Runnable?
    ) : super(group, target) {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }

    constructor(
            group: ThreadGroup?,
            target: Runnable?,
            name: String
    ) : super(group, target, name) {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }

    constructor(
            group: ThreadGroup?,
            target: Runnable?,
            name: String,
            stackSize: Long
    ) : super(group, target, name, stackSize) {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }

    constructor(group: ThreadGroup?, name: String) : super(group, name) {
        bpeaTraceContext = if (ConfigCenter.isThreadHookEnable) {
            BPEATraceContextManager.capture()
        } else {
            null
        }
    }

    /**
     * The field is cleared right after the replay, so a second call to run() replays null and the
     * thread no longer holds the context. The restore sits in finally, so it runs even when the
     * body throws, but only if replay returned true.
     */
    override fun run() {
        val createBPEAContext: Boolean = BPEATraceContextManager.replay(bpeaTraceContext)
        bpeaTraceContext = null
        try {
            super.run()
        } finally {
            if(createBPEAContext){
                BPEATraceContextManager.restore()
            }
        }
    }
}
