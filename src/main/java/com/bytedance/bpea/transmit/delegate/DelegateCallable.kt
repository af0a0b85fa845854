/*
 * Runs a Callable under a trace context captured earlier, and restores afterwards even when call()
 * throws, as long as the replay returned true.
 */
package com.bytedance.bpea.transmit.delegate

import com.bytedance.bpea.transmit.BPEATraceContext
import com.bytedance.bpea.transmit.BPEATraceContextManager
import java.util.concurrent.Callable

/**
 * The default argument captures on the thread that builds the wrapper, so the wrapper must be
 * constructed on the submitting thread.
 */
class DelegateCallable<V> internal constructor(private val callable: Callable<V>,
                                               private val context: BPEATraceContext? = BPEATraceContextManager.capture()) : Callable<V> {
    override fun call(): V {
        val replay = BPEATraceContextManager.replay(context)
        try {
            return callable.call()
        } finally {
            if (replay) {
                BPEATraceContextManager.restore()
            }
        }
    }

    companion object{
        /**
         * Returns the callable unchanged when there is no current context or when it is already a
         * DelegateCallable, so wrapping twice never stacks contexts.
         */
        fun <V> delegateIfNeed(callable: Callable<V>): Callable<V> {
            val context = BPEATraceContextManager.capture()
            return if (context != null && callable !is DelegateCallable<*>) {
                DelegateCallable(callable, context)
            } else callable
        }
    }
}
