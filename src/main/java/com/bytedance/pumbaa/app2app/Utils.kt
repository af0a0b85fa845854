/*
 * Holds the app2app logging helpers, a lazily resolved exception monitor, and Intent extensions
 * that read or remove the sandbox dataflow id extra. reportError sends a throwable to the monitor,
 * then logs it.
 */
package com.bytedance.pumbaa.app2app

import android.content.Intent
import android.util.Log
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.ss.android.ugc.aweme.framework.services.ServiceManager

const val LOG_TAG = "APP2APP_DEBUG"
/**
 * Resolved once, on first access; if the lookup throws, the failure is logged and the value stays
 * null, so reportError skips monitoring.
 */
val iExceptionMonitor: IExceptionMonitor? by lazy {
    try {
        ServiceManager.get().getService(IExceptionMonitor::class.java)
    } catch (e: Throwable) {
        debugError(msg = "get IExceptionMonitor fail", throwable = e)
        null
    }
}

fun debugLog(tag: String? = null, msg: String, throwable: Throwable? = null) {
    // A tag is appended to the base tag, e.g. "x" gives "APP2APP_DEBUG_x".
    Log.d(if (tag == null) LOG_TAG else LOG_TAG + "_" + tag, msg, throwable)
}

fun debugError(tag: String? = null, msg: String, throwable: Throwable? = null) {
    Log.e(if (tag == null) LOG_TAG else LOG_TAG + "_" + tag, msg, throwable)
}

// Returns the sandbox dataflow id as a hex string, or null when absent.
fun Intent.getDFID(): String? {
    return try {
        // The -1 default marks a missing extra; a stored 255 yields "0xff".
        extras?.getInt("pns.sandbox.dataflow_id", -1)?.let {
            if (it != -1) {
                "0x${it.toString(16)}"
            } else null
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

fun Intent.removeDFID() {
    removeExtra("pns.sandbox.dataflow_id")
}

fun reportError(throwable: Throwable, message: String) {
    try {
        // If the monitor throws, the debug log below is skipped and the catch logs the failure
        // instead.
        iExceptionMonitor?.monitorThrowable(throwable, message, emptyMap())
        debugError("report_error", message, throwable)
    } catch (e: Throwable) {
        debugError(msg = "reportError fail", throwable = e)
        e.printStackTrace()
    }
}
