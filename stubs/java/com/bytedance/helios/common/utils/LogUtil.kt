// Stand-in for the Helios SDK's LogUtil (com.bytedance.helios.common.utils), not published:
// lazily built log lines written to logcat at the given android.util.Log priority.
package com.bytedance.helios.common.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    @JvmOverloads
    fun logcat(tag: String, msg: (() -> String)?, level: Int = Log.DEBUG, tr: Throwable? = null) {
        val text = msg?.invoke() ?: ""
        when (level) {
            Log.VERBOSE -> Log.v(tag, text, tr)
            Log.DEBUG -> Log.d(tag, text, tr)
            Log.INFO -> Log.i(tag, text, tr)
            Log.WARN -> Log.w(tag, text, tr)
            else -> Log.e(tag, text, tr)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
