/*
 * Drop-in replacements for the java.util.concurrent.Executors factory methods. Each one checks
 * ConfigCenter.isThreadPoolHookEnable at call time. When the flag is set, it builds a
 * BPEAThreadPoolExecutor or BPEAScheduledThreadPoolExecutor with the same pool parameters as the
 * replaced method; otherwise it calls Executors directly. Because the flag is read only at
 * creation, changing it later does not affect pools already handed out. The work-stealing
 * factories ignore the flag and always return the plain Executors pool.
 */
package com.bytedance.bpea.transmit.hook

import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.delegate.BPEAScheduledThreadPoolExecutor
import com.bytedance.bpea.transmit.delegate.BPEAThreadPoolExecutor
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

class ExecutorsHook {
    companion object {

        /**
         * Core and maximum are both nThreads, keep-alive is 0 and the LinkedBlockingQueue is
         * unbounded, so the thread count stays fixed and excess tasks queue.
         */
        @JvmStatic
        fun newFixedThreadPool(nThreads: Int): ExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAThreadPoolExecutor(nThreads, nThreads, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
            } else {
                Executors.newFixedThreadPool(nThreads)
            }
        }


        /**
         * Not wrapped under either setting, so tasks sent here go to the ForkJoinPool-based
         * executor from Executors.
         */
        @JvmStatic
        fun newWorkStealingPool(parallelism: Int): ExecutorService {
            return Executors.newWorkStealingPool(parallelism)
        }


        @JvmStatic
        fun newWorkStealingPool(): ExecutorService {
            return Executors.newWorkStealingPool()
        }


        /**
         * Same sizing as the single-argument version, with threads created by the given factory.
         */
        @JvmStatic
        fun newFixedThreadPool(nThreads: Int, threadFactory: ThreadFactory): ExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAThreadPoolExecutor(nThreads, nThreads, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(), threadFactory)
            } else {
                Executors.newFixedThreadPool(nThreads, threadFactory)
            }
        }


        /**
         * One core and one maximum thread over an unbounded queue, so tasks run one at a time in
         * submission order.
         */
        @JvmStatic
        fun newSingleThreadExecutor(): ExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAThreadPoolExecutor(1, 1, 0,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue<Runnable>())
            } else {
                Executors.newSingleThreadExecutor()
            }
        }


        @JvmStatic
        fun newSingleThreadExecutor(threadFactory: ThreadFactory): ExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAThreadPoolExecutor(1, 1, 0,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue<Runnable>(),
                    threadFactory)
            } else {
                Executors.newSingleThreadExecutor(threadFactory)
            }
        }


        /**
         * Zero core threads, a maximum of Integer.MAX_VALUE and a SynchronousQueue that holds
         * nothing, so each task that finds no idle thread starts a new one; idle threads end after
         * 60 seconds.
         */
        @JvmStatic
        fun newCachedThreadPool(): ExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    SynchronousQueue<Runnable>())
            } else {
                Executors.newCachedThreadPool()
            }
        }


        @JvmStatic
        fun newCachedThreadPool(threadFactory: ThreadFactory): ExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    SynchronousQueue<Runnable>(),
                    threadFactory)
            } else {
                Executors.newCachedThreadPool(threadFactory)
            }
        }


        /**
         * The scheduled variants pass the core size straight to BPEAScheduledThreadPoolExecutor;
         * the single-thread ones use 1.
         */
        @JvmStatic
        fun newSingleThreadScheduledExecutor(): ScheduledExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAScheduledThreadPoolExecutor(1)
            } else {
                Executors.newSingleThreadScheduledExecutor()
            }
        }


        @JvmStatic
        fun newSingleThreadScheduledExecutor(threadFactory: ThreadFactory): ScheduledExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAScheduledThreadPoolExecutor(1, threadFactory)
            } else {
                Executors.newSingleThreadScheduledExecutor(threadFactory)
            }
        }


        /**
         * corePoolSize is passed through unchanged, so any check on its value is left to the
         * executor being constructed.
         */
        @JvmStatic
        fun newScheduledThreadPool(corePoolSize: Int): ScheduledExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAScheduledThreadPoolExecutor(corePoolSize)
            } else {
                Executors.newScheduledThreadPool(corePoolSize)
            }
        }


        @JvmStatic
        fun newScheduledThreadPool(corePoolSize: Int, threadFactory: ThreadFactory): ScheduledExecutorService {
            return if (ConfigCenter.isThreadPoolHookEnable) {
                BPEAScheduledThreadPoolExecutor(corePoolSize, threadFactory)
            } else {
                Executors.newScheduledThreadPool(corePoolSize, threadFactory)
            }
        }

    }

}
