/*
 * Forwards all four standard ThreadPoolExecutor constructors unchanged and overrides only execute
 * and submit(Callable). Those two methods wrap the task before handing it to the base pool.
 * ConfigCenter.isThreadPoolHookEnable is read on every call, so switching it affects only tasks
 * queued afterwards. When the hook is off, tasks pass through untouched.
 */
package com.bytedance.bpea.transmit.delegate

import com.bytedance.bpea.transmit.ConfigCenter
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A ThreadPoolExecutor whose tasks carry the submitting thread's trace context when the thread
 * pool hook is on.
 */
open class BPEAThreadPoolExecutor : ThreadPoolExecutor {
    constructor(
        corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long, unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>
    ) : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue)

    constructor(
        corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long, unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>, threadFactory: ThreadFactory
    ) : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory)

    constructor(
        corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long, unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>, handler: RejectedExecutionHandler
    ) : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler)

    constructor(
        corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long, unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>, threadFactory: ThreadFactory, handler: RejectedExecutionHandler
    ) : super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler)

    /**
     * The wrapping happens on the caller's thread at enqueue time, before the pool runs the task
     * on a worker.
     */
    override fun execute(command: Runnable) {
        super.execute(if (ConfigCenter.isThreadPoolHookEnable) DelegateRunnable.delegateIfNeed(command) else command)
    }

    /**
     * The Callable is wrapped before the base submit builds its Future around it.
     */
    override fun <T : Any?> submit(task: Callable<T>): Future<T> {
        return super.submit(if (ConfigCenter.isThreadPoolHookEnable) DelegateCallable.delegateIfNeed(task) else task)
    }
}
