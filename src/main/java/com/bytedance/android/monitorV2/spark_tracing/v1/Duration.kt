/*
 * Measures end minus start, reusing the operand fields x (end) and y (start) and the parsing
 * inherited from Minus.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

class Duration(params: Any?) : Minus(params) {

    override var type: String = "duration"

    val RESET_NS = "__reset"

    override fun calc(ns: JSONObject): Long? {
        val _e = calculateParam("_e", x, ns)
        val _s = calculateParam("_s", y, ns)
        var err = 0b00L
        if (_e == null) err = err or 0b01L
        if (_s == null) err = err or 0b10L
        if (err != 0b00L) return -err
        // a '__reset' timestamp lying between start and end replaces the start
        val r = ns.optLong(RESET_NS, 0L)
        // Example: start 100, end 500, reset 300 gives 500 - 300 = 200, while a reset at 600 or 50
        // is ignored and gives 400.
        val rDuration: Long? = if (r > 0L) {
            if (_e!! > r) {
                if (_s!! < r) r else null
            } else {
                null
            }
        } else {
            null
        }
        val result = if (rDuration != null) {
            _e!! - rDuration
        } else {
            _e!! - _s!!
        }
        // A negative duration yields -999, distinct from the -1 to -3 missing-operand codes.
        return if (result < 0L) -999L else result
    }
}
