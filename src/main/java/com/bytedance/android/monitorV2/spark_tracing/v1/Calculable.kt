package com.bytedance.android.monitorV2.spark_tracing.v1

import org.json.JSONObject

interface Calculable {
    /**
     * The type string is copied into debug output by ManifestV1.calc.
     */
    var type: String
    /**
     * @return the calculated value, or a negative error code
     */
    fun calc(ns: JSONObject): Long?
}
