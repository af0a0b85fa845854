/*
 * Stand-in for TTNet's SsHttpExecutor (not served by any registry): the executor that runs
 * enqueued Retrofit calls, on a shared pool of daemon threads.
 */
package com.bytedance.frameworks.baselib.network.http.retrofit;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SsHttpExecutor implements Executor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ss-http-executor");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void execute(Runnable command) {
        POOL.execute(command);
    }
}
