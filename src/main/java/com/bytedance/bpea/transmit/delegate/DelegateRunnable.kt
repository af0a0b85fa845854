/*
 * Runs a Runnable under a trace context captured when the wrapper is made, and restores afterwards
 * even when the task throws, provided the replay returned true.
 */
package com.bytedance.bpea.transmit.delegate

import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager

open class DelegateRunnable internal constructor(val originRunnable: Runnable, private val context: BPEATraceContext? = BPEATraceContextManager.capture()) : Runnable, IDelegate<Runnable> {
    override fun run() {
        val replay = BPEATraceContextManager.replay(context)
        try {
            originRunnable.run()
        } finally {
            if (replay) {
                BPEATraceContextManager.restore()
            }
        }
    }

    /**
     * Equality and hash follow the original runnable, so two wrappers around the same task are
     * equal; a wrapper never equals the bare runnable, because equals requires a DelegateRunnable.
     */
    override fun equals(other: Any?): Boolean {
        return other is DelegateRunnable && originRunnable == other.originRunnable
    }

    override fun hashCode(): Int {
        return originRunnable.hashCode()
    }

    override fun getOrigin(): Runnable {
        return originRunnable
    }

    companion object{
        /**
         * Captures the context now; when there is no context, or the runnable is already a
         * DelegateRunnable, it is returned as is, so this method never wraps a DelegateRunnable
         * again.
         */
        fun delegateIfNeed(runnable: Runnable): Runnable {
            val context = BPEATraceContextManager.capture()
            return if (context != null && runnable !is DelegateRunnable) {
                DelegateRunnable(runnable, context)
            } else runnable
        }
    }
}
