/*
 * Collects parse error messages and referenced property keys, ignoring null keys, while a manifest
 * is parsed.
 */
package com.bytedance.android.monitorV2.spark_tracing.v1

class ManifestV1ParseInfo {
    val errors = mutableListOf<String>()
    val refKeys = mutableSetOf<String>()

    fun catchError(error: String) {
        errors.add(error)
    }

    fun addWatchedRefKey(key: String?) {
        key ?: return
        refKeys.add(key)
    }

    override fun toString(): String = errors.toString()
}
