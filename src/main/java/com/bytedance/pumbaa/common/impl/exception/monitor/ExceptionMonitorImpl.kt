package com.bytedance.pumbaa.common.impl.exception.monitor

import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.bytedance.services.apm.api.EnsureManager

/**
 * The host's exception channel: every report goes to the APM service's EnsureManager as a state
 * that should never be reached, with its message, thread, data and stack.
 */
class ExceptionMonitorImpl : IExceptionMonitor {

    override fun monitorNativeException(
        nativeStack: String,
        javaStack: String,
        threadName: String,
        message: String,
        data: Map<String, String>
    ) {
        EnsureManager.ensureNotReachHere("$message [$threadName] data=$data\n$nativeStack\n$javaStack")
    }

    override fun monitorThrowable(
        javaStack: String,
        message: String,
        logType: String,
        ensureType: String,
        threadName: String,
        isCore: Boolean,
        customData: Map<String, String>,
        filterData: Map<String, String>
    ) {
        EnsureManager.ensureNotReachHere(
            "$message ($logType, $ensureType, core=$isCore) [$threadName] custom=$customData filter=$filterData\n$javaStack"
        )
    }

    override fun monitorThrowable(throwable: Throwable, message: String, data: Map<String, String>) {
        EnsureManager.ensureNotReachHere(throwable, "$message data=$data")
    }

    /** EnsureManager reports the same way in every build. */
    override fun setDebugMode(isDebug: Boolean) {
    }
}
