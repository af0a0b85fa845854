package com.bytedance.pitaya.cep_engine.inner

import android.util.Log

/**
 * Logs, with the host's identity, a crash of a thread that died inside the engine's code, then
 * hands the crash on to the handler that was there before.
 */
internal object CrashCollector {
    private const val TAG = "CEP-Crash"
    private const val ENGINE_PACKAGE = "com.bytedance.pitaya.cep_engine"

    @Volatile
    private var installed = false

    @Synchronized
    fun init() {
        if (installed) return
        installed = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            if (error.stackTrace.any { it.className.startsWith(ENGINE_PACKAGE) }) {
                Log.e(TAG, "engine crash on ${thread.name}, host ${Monitor.commonParams()}", error)
            }
            previous?.uncaughtException(thread, error)
        }
    }
}
