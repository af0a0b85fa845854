/*
 * Debug logging, nanosecond-to-millisecond conversion and running work on the executor set in the
 * decision config.
 */
package com.bytedance.pumbaa.pdp.util

import android.util.Log
import com.bytedance.pumbaa.pdp.config.PDPConfigCenter

fun log(tag: String, message: String) {
    Log.d(tag, message)
}

/**
 * Nanoseconds to milliseconds, e.g. 2_500_000 gives 2.5.
 */
fun Long.nao2millis(): Float = this / 1_000_000f

fun runInBackground(block: () -> Unit) {
    PDPConfigCenter.asyncExecutor.execute(block)
}
