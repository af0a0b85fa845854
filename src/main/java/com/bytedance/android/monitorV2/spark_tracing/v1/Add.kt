/*
 * Adds the results of two child evaluations parsed from a two-element array, returning their sum
 * or a negative error code.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONArray
import org.json.JSONObject

class Add(params: Any?) : Evaluation(params) {

    override var type: String = "add"

    private var x: Evaluation? = null

    private var y: Evaluation? = null

    override fun parse(parseInfo: ManifestV1ParseInfo): Boolean {
        // Both elements are parsed before either null check, so parse errors from both operands
        // are recorded in parseInfo.
        if (params is JSONArray && params.length() == 2) {
            x = EvalFactory.createAndParse(params.get(0), parseInfo)
            y = EvalFactory.createAndParse(params.get(1), parseInfo)
            if (x == null) {
                parseInfo.catchError("the first element is missing, $params")
                return false
            }
            if (y == null) {
                parseInfo.catchError("the second element is missing, $params")
                return false
            }
        } else {
            parseInfo.catchError("Param is not a JSONArray or the size of it is not 2, $params")
            return false
        }
        return true
    }

    override fun calc(ns: JSONObject): Long? {
        val _x = calculateParam("_x", x, ns)
        val _y = calculateParam("_y", y, ns)
        // Bit 1 marks a missing first operand and bit 2 a missing second, so both missing gives
        // err 3 and calc returns -3.
        var err = 0b00L
        if (_x == null) err = err or 0b01L
        if (_y == null) err = err or 0b10L
        if (err != 0b00L) return -err
        val sum = _x!! + _y!!
        // A negative sum, from a negative operand or Long overflow, is reported as error code -4.
        return if (sum < 0L) -4L else sum
    }
}
