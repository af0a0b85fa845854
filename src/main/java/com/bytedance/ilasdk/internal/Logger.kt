/*
 * Routes log messages from the native layer to an optional ILogger, and falls back to Android's
 * Log when none is given.
 */
package com.bytedance.ilasdk.internal

import android.util.Log
import com.bytedance.ilasdk.ILogger
import com.bytedance.ilasdk.jni.LogSeverity
import com.bytedance.ilasdk.jni.LoggerDelegate

class Logger(private val impl: ILogger? = null) : LoggerDelegate(), ILogger {
    override fun Log(log_level: Int, tag: String?, msg: String?) {
        // A null tag or message becomes an empty string, and any exception thrown while logging is
        // caught and reported with a fixed error line.
        runCatching {
            impl?.print(log_level, tag.getOrDefault(), msg.getOrDefault())
                ?: print(log_level, tag.getOrDefault(), msg.getOrDefault())
        }.onFailure { Log.e("Logger", "log failed") }
    }

    override fun print(log_level: Int, tag: String, msg: String) {
        // Fatal is written at error level, and any level not matched here, including unknown
        // values, falls through to verbose.
        when (log_level) {
            LogSeverity.kLogWarn.swigValue() -> Log.w(tag, msg)
            LogSeverity.kLogDebug.swigValue() -> Log.d(tag, msg)
            LogSeverity.kLogError.swigValue() -> Log.e(tag, msg)
            LogSeverity.kLogFata.swigValue() -> Log.e(tag, msg)
            LogSeverity.kLogInfo.swigValue() -> Log.i(tag, msg)
            else -> Log.v(tag, msg)
        }
    }
}
