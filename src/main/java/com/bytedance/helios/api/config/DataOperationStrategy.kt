package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Keys to delete from a request part, and keys whose values are replaced.
 */
data class DataOperationStrategy(
    @SerializedName("delete") val delete: Set<String> = emptySet(),
    @SerializedName("update") val update: Map<String, String> = emptyMap()
)
