/*
 * Routes AsyncTask submissions through wrapping executors and runnables when ConfigCenter reports
 * the AsyncTask hook as enabled. When it is disabled, calls go straight to the platform AsyncTask
 * methods. Every entry point reads that flag on each call, so changing it affects only later
 * submissions. Work aimed at the shared AsyncTask.THREAD_POOL_EXECUTOR is redirected to a lazily
 * built pool owned here. Work that pool rejects spills into a second lazily built pool with an
 * unbounded queue. Both pools share one thread factory and lock on the class object.
 */
package com.bytedance.bpea.transmit.hook;

import android.os.AsyncTask;

import com.bytedance.bpea.transmit.ConfigCenter;
import com.bytedance.bpea.transmit.delegate.BPEAThreadPoolExecutor;
import com.bytedance.bpea.transmit.delegate.DelegateExecutor;
import com.bytedance.bpea.transmit.delegate.DelegateRunnable;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskHook {

    /**
     * The plain execute call uses SERIAL_EXECUTOR by default, so the hooked path wraps that
     * executor in a DelegateExecutor and switches to executeOnExecutor, keeping serial order.
     */
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(AsyncTask<Params, Progress, Result> task, Params... params) {
        if (ConfigCenter.INSTANCE.isAsyncTaskHookEnable()) {
            return task.executeOnExecutor(new DelegateExecutor(AsyncTask.SERIAL_EXECUTOR), params);
        } else {
            return task.execute(params);
        }
    }

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeOnExecutor(AsyncTask<Params, Progress, Result> task, Executor exec, Params... params) {
        if (ConfigCenter.INSTANCE.isAsyncTaskHookEnable()) {
            return task.executeOnExecutor(new DelegateExecutor(exec), params);
        } else {
            return task.executeOnExecutor(exec, params);
        }
    }

    /**
     * A null command is handed unchanged to AsyncTask.execute, so the platform's own null handling
     * applies; only non-null commands go through delegateIfNeed.
     */
    public static void execute(Runnable command) {
        if (ConfigCenter.INSTANCE.isAsyncTaskHookEnable()) {
            if (command == null) {
                AsyncTask.execute(command);
            } else {
                AsyncTask.execute(DelegateRunnable.Companion.delegateIfNeed(command));
            }
        } else {
            AsyncTask.execute(command);
        }
    }

    public static Executor delegateExecutor(Executor target) {
        if (!ConfigCenter.INSTANCE.isAsyncTaskHookEnable()) {
            return target;
        }
        // These are identity checks against the two platform executors. The shared pool is swapped
        // for this class's pool, the serial one is wrapped, and any other executor is returned as
        // is.
        if (target == AsyncTask.THREAD_POOL_EXECUTOR) {
            return getBPEAAsyncTaskThreadPool();
        }
        if (target == AsyncTask.SERIAL_EXECUTOR) {
            return new DelegateExecutor(target);
        }
        return target;
    }

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The counter is shared by both pools, so thread names run BPEAAsyncTask #1, #2 and so on
        // across them.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "BPEAAsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final RejectedExecutionHandler sRunOnSerialPolicy =
            new RejectedExecutionHandler() {
                public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                    // As a last ditch fallback, run it on an executor with an unbounded queue.
                    // Create this executor lazily, hopefully almost never.
                    synchronized (AsyncTaskHook.class) {
                        // Built under the class lock on the first rejection. The 5 core threads
                        // may time out after 3 idle seconds, and the unbounded queue takes
                        // overflow tasks instead of rejecting them.
                        if (sBackupExecutor == null) {
                            sBackupExecutor
                                    = new ThreadPoolExecutor(5, 5, 3L, TimeUnit.SECONDS,
                                    new LinkedBlockingQueue<Runnable>(),
                                    sThreadFactory
                            );
                            sBackupExecutor.allowCoreThreadTimeOut(true);
                        }
                        sBackupExecutor.execute(r);
                    }
                }
    };

    private static ThreadPoolExecutor sBackupExecutor;
    private static BPEAThreadPoolExecutor THREAD_POOL_EXECUTOR;

    private static synchronized Executor getBPEAAsyncTaskThreadPool() {
        if (THREAD_POOL_EXECUTOR == null) {
            // A SynchronousQueue holds no tasks, so each submission needs an idle or new thread.
            // With 1 core and 20 maximum threads, a 21st concurrent task is rejected and goes to
            // sRunOnSerialPolicy.
            int corePoolSize = 1;
            int maximumPoolSize = 20;
            int keepAliveSeconds = 3;
            THREAD_POOL_EXECUTOR = new BPEAThreadPoolExecutor(
                    corePoolSize,
                    maximumPoolSize,
                    keepAliveSeconds, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(),
                    sThreadFactory
            );
            THREAD_POOL_EXECUTOR.setRejectedExecutionHandler(sRunOnSerialPolicy);
        }
        return THREAD_POOL_EXECUTOR;
    }

}
