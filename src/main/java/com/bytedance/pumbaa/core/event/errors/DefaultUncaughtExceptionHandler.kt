/*
 * Logs an uncaught exception with its thread name, then hands it to EventReporter.reportException
 * with the thread name as extra data, using a fixed message when the throwable has none.
 */
package com.bytedance.pumbaa.core.event.errors

import android.util.Log
import com.bytedance.pumbaa.core.event.report.EventReporter

object DefaultUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("Pumbaa-Crash", "${thread.name}: $throwable", throwable)
        EventReporter.reportException(
            throwable, throwable.message ?: "Pumbaa-Crash",
            mutableMapOf(
                "thread_name" to thread.name,
            )
        )
    }
}
