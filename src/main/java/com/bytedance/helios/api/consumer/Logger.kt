package com.bytedance.helios.api.consumer

import android.util.Log

/**
 * Helios' own log lines.
 */
object Logger {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
