/*
 * Evaluation of type ref_number: parse stores a non-blank string path and registers it as a
 * watched key, and calc reads that number from ns.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

class ReferenceValue(params: Any) : Evaluation(params) {
    override var type = "ref_number"

    var path: String? = null

    override fun calc(ns: JSONObject): Long? {
        val p = path ?: return null
        // The path "a.b" is read as key "a_b". A missing, zero or negative value gives null.
        val temp = ns.optLong(p.replace(".", "_"), 0)
        return if (temp > 0) {
            temp
        } else {
            null
        }
    }

    override fun parse(parseInfo: ManifestV1ParseInfo): Boolean {
        val p = params
        if (p is String && p.isNotBlank()) {
            path = p
            parseInfo.addWatchedRefKey(p)
            return true
        }
        parseInfo.catchError("name is empty or null")
        return false
    }
}
