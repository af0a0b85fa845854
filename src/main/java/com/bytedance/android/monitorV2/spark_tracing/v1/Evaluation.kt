/*
 * Base for evaluation nodes: parse validates params and builds children, and calculateParam
 * evaluates a child and records its result by name in paramValues.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

abstract class Evaluation(val params: Any?, var paramValues: MutableMap<String, Any?> = LinkedHashMap()) : Calculable {
    abstract fun parse(parseInfo: ManifestV1ParseInfo): Boolean

    fun calculateParam(parameterName: String, paramEval: Evaluation?, ns: JSONObject): Long? =
            try {
                val result = paramEval?.calc(ns)
                // record values of param evaluation: the current calculation result or error code
                paramValues[parameterName] = result
                result
            } catch (t: Throwable) {
                null
            }
}
