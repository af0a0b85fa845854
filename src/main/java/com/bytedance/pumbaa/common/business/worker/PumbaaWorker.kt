package com.bytedance.pumbaa.common.business.worker

/**
 * Holds the handler that Pumbaa's worker threads report their uncaught exceptions to.
 */
object PumbaaWorker {
    @Volatile
    var uncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
        private set

    @JvmStatic
    fun setUncaughtExceptionHandler(handler: Thread.UncaughtExceptionHandler?) {
        uncaughtExceptionHandler = handler
    }
}
