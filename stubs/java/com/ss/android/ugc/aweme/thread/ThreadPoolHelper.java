// Stand-in for the host framework's ThreadPoolHelper (com.ss.android.ugc.aweme.thread), not
// published: builds a java.util.concurrent pool from ThreadPoolOptions.
package com.ss.android.ugc.aweme.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolHelper {
    private ThreadPoolHelper() {
    }

    public static ExecutorService createExecutor(final ThreadPoolOptions options) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, options.name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        if (options.type == ThreadPoolType.FIXED) {
            return Executors.newFixedThreadPool(Math.max(1, options.nThread), factory);
        }
        return Executors.newCachedThreadPool(factory);
    }
}
