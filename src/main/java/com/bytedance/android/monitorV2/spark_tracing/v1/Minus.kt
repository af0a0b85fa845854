package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONArray
import org.json.JSONObject

/**
 * Minus the parameters: x - y
 *
 * @param params an JSONArray. The size of it must be 2.
 * @return the difference which x - y > negative or null, otherwise return null.
 */
open class Minus(params: Any?) : Evaluation(params) {
    override var type: String = "minus"

    protected var x: Evaluation? = null
    protected var y: Evaluation? = null

    override fun parse(parseInfo: ManifestV1ParseInfo): Boolean {
        val param = params
        // Exactly two elements are required, read as x then y.
        if (param !is JSONArray || param.length() != 2) {
            parseInfo.catchError("Param is not a JSONArray or the size of it is not 2, $params")
            return false
        }

        x = EvalFactory.createAndParse(param.get(0), parseInfo)
        y = EvalFactory.createAndParse(param.get(1), parseInfo)

        // x is checked first, so when both are missing only this error is recorded.
        if (x == null) {
            parseInfo.catchError("the first element is missing")
            return false
        }

        if (y == null) {
            parseInfo.catchError("the second element is missing")
            return false
        }

        return true
    }

    override fun calc(ns: JSONObject): Long? {
        val calculatedX = calculateParam("_x", x, ns)
        val calculatedY = calculateParam("_y", y, ns)

        // Bit 1 marks x missing and bit 2 marks y missing. Both missing returns -3, which can't be
        // taken for a valid difference.
        var invalidMask = if (calculatedX == null) 1 else 0
        if (calculatedY == null) {
            invalidMask = invalidMask or 2
        }
        if (invalidMask != 0) return -invalidMask.toLong()

        // x=120, y=50 gives 70, while x=50, y=120 gives -999.
        val ret = calculatedX!! - calculatedY!!
        // we can not allow minus result to be negative number, here we assign a meaningless negative number
        // so that we can know this is an error.
        return if (ret < 0) -999L else ret
    }

}
