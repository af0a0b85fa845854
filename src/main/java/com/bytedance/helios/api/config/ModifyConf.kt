/*
 * Groups three string-to-string maps under the JSON keys scheme, domain and path.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Each map defaults to empty.
 */
data class ModifyConf(
    @SerializedName("scheme")
    val scheme: Map<String, String> = emptyMap(),
    @SerializedName("domain")
    val domain: Map<String, String> = emptyMap(),
    @SerializedName("path")
    val path: Map<String, String> = emptyMap()
)
