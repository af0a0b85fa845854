/*
 * Evaluation of type min: parse builds one child evaluation per element of a JSONArray through
 * EvalFactory, and calc returns the smallest non-null child result.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONArray
import org.json.JSONObject

/**
 * Return the min number of all parameters
 *
 * @param params an JSONArray.
 * @return the min integer which > negative or null, otherwise return null.
 */
class Min(params: Any?) : Evaluation(params) {
    override var type = "min"

    var list: MutableList<Evaluation>? = null

    override fun parse(parseInfo: ManifestV1ParseInfo): Boolean {
        val param = params
        // A non-array param fails without recording an error. A child the factory cannot create
        // fails the whole parse.
        if (param !is JSONArray) return false
        list = mutableListOf()
        for (c in 0 until param.length()) {
            val eval = param.opt(c)
            val e = EvalFactory.createAndParse(eval, parseInfo) ?: return false
            e.parse(parseInfo)
            list?.add(e)
        }
        return true
    }

    override fun calc(ns: JSONObject): Long? {
        // If parse never built the list, calc returns -1.
        val l = list ?: return -1

        var invalidMask = l.foldIndexed(0) { index, acc, e -> if (e == null) acc or (1 shl (index + 2)) else acc }
        if (invalidMask != 0) return -invalidMask.toLong()

        // Null child results are skipped, e.g. 3, null, 7 gives 3. An empty list, or one where
        // every result is null, gives null.
        var ret: Long? = null
        l.forEach { e ->
            val temp = calculateParam("_$e", e, ns)
            if (temp != null) {
                if (ret == null || temp < ret!!) {
                    ret = temp
                }
            }
        }
        return ret
    }
}
