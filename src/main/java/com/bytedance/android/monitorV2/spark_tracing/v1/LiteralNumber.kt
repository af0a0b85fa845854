/*
 * Wraps a constant number from the manifest, and calc truncates it to Long, so 2.9 becomes 2.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

class LiteralNumber(params: Any) : Evaluation(params) {

    override var type: String = "literal_number"

    override fun calc(ns: JSONObject): Long? {
        return if (params is Number) {
            params.toLong()
        } else {
            null
        }
    }

    override fun parse(parseInfo: ManifestV1ParseInfo): Boolean = params is Number
}
