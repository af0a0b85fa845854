/*
 * Holds one request edit, defaulting to part "query" and action "replace" with empty key and
 * value.
 */
package com.bytedance.helios.network.session

data class ModifyConfig(
    val part: String = "query",
    val action: String = "replace",
    val key: String = "",
    val value: String = ""
)
