/*
 * Sends debug and warning messages to android.util.Log, under the tag "BPEA" unless the caller
 * gives a tag that is not null.
 */
package com.bytedance.bpea.basics

import android.util.Log

/**
 * BPEA's log: tag "BPEA" unless one is given.
 */
object BPEALogUtil {
    private const val TAG = "BPEA"

    @JvmStatic
    fun d(msg: String) = d(TAG, msg)

    @JvmStatic
    fun d(tag: String?, msg: String) {
        Log.d(tag ?: TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) = w(TAG, msg)

    @JvmStatic
    fun w(tag: String?, msg: String) {
        Log.w(tag ?: TAG, msg)
    }
}
