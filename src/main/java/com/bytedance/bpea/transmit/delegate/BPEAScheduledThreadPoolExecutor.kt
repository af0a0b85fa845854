/*
 * Wraps each task handed to the scheduled executor so it runs under the trace context captured at
 * submission time. Each schedule variant passes its task through wrapRunnable or wrapCallable
 * before it reaches the JDK executor, and wrapping happens only while isThreadPoolHookEnable is
 * set. The JDK's execute and submit on ScheduledThreadPoolExecutor go through schedule, so these
 * overrides cover them too.
 */
package com.bytedance.bpea.transmit.delegate

import com.bytedance.bpea.transmit.ConfigCenter
import java.util.concurrent.Callable
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

open class BPEAScheduledThreadPoolExecutor : ScheduledThreadPoolExecutor {
    constructor(corePoolSize: Int) : super(corePoolSize)
    constructor(corePoolSize: Int, threadFactory: ThreadFactory?) : super(corePoolSize, threadFactory)
    constructor(
            corePoolSize: Int,
            handler: RejectedExecutionHandler?
    ) : super(corePoolSize, handler)

    constructor(
            corePoolSize: Int,
            threadFactory: ThreadFactory?,
            handler: RejectedExecutionHandler?
    ) : super(corePoolSize, threadFactory, handler)

    /**
     * With the hook on, delegateIfNeed captures the current context and wraps the task only when a
     * context exists and the task is not already a DelegateRunnable; with the hook off, the task
     * passes through unchanged.
     */
    private fun wrapRunnable(runnable: Runnable?): Runnable? {
        return if (ConfigCenter.isThreadPoolHookEnable) {
            runnable?.let { DelegateRunnable.delegateIfNeed(runnable) };
        } else {
            runnable
        }
    }

    /**
     * This mirrors wrapRunnable for callables, and a callable that is already a DelegateCallable
     * is never wrapped a second time.
     */
    private fun <V : Any?> wrapCallable(callable: Callable<V>?): Callable<V>? {
        return if (ConfigCenter.isThreadPoolHookEnable) {
            callable?.let { DelegateCallable.delegateIfNeed(callable) };
        } else {
            callable
        }
    }

    override fun schedule(command: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> {
        return super.schedule(wrapRunnable(command), delay, unit)
    }

    override fun <V : Any?> schedule(callable: Callable<V>, delay: Long, unit: TimeUnit): ScheduledFuture<V> {
        return super.schedule(wrapCallable(callable), delay, unit)
    }

    /**
     * A periodic task is wrapped once, so every run replays the same context captured at
     * scheduling time.
     */
    override fun scheduleAtFixedRate(command: Runnable, initialDelay: Long, period: Long, unit: TimeUnit): ScheduledFuture<*> {
        return super.scheduleAtFixedRate(wrapRunnable(command), initialDelay, period, unit)
    }

    override fun scheduleWithFixedDelay(command: Runnable, initialDelay: Long, delay: Long, unit: TimeUnit): ScheduledFuture<*> {
        return super.scheduleWithFixedDelay(wrapRunnable(command), initialDelay, delay, unit)
    }
}
