/*
 * Yields 1 when the referenced key evaluates to a value and 0 otherwise, so it never returns an
 * error code.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

class Exist(params: Any?) : Evaluation(params) {

    override var type: String = "exist"

    private var at: Evaluation? = null

    override fun calc(ns: JSONObject): Long? =
        if (calculateParam("_e", at, ns) != null) 1L else 0L /* always non negative */

    override fun parse(parseInfo: ManifestV1ParseInfo): Boolean {
        if (params !is String || params.isBlank()) {
            parseInfo.catchError("Bad format, expect string type")
            return false
        }
        // A failed child parse leaves at null, and calc then returns 0.
        at = EvalFactory.createAndParse(params, parseInfo)
        return true
    }
}
