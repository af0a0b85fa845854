/*
 * Sends Android log calls under one fixed tag behind a process-wide switch that starts off, so d,
 * w and e are dropped until setEnable(true) is called.
 */
package com.bytedance.pns.engine.internal

import android.util.Log

internal object Logging {

    private const val TAG = "PnsRuleEngine-java"

    private var enable = false

    @JvmStatic
    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    @JvmStatic
    fun d(msg: String?) {
        if (!this.enable) {
            return
        }
        // A null message is skipped even when logging is on.
        msg?.run {
            Log.d(TAG, this@run)
        }
    }

    @JvmStatic
    fun w(msg: String?, tr: Throwable?) {
        if (!this.enable) {
            return
        }
        msg?.run {
            Log.w(TAG, this@run, tr)
        }
    }

    @JvmStatic
    fun e(msg: String?, tr: Throwable?) {
        if (!this.enable) {
            return
        }
        msg?.run {
            Log.e(TAG, this@run, tr)
        }
    }
}
