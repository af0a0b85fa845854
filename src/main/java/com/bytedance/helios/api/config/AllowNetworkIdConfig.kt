package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * API ids left alone in the given phase ("before", "after" or "around").
 */
data class AllowNetworkIdConfig(
    @SerializedName("invoke_type") val invokeType: String = "around",
    @SerializedName("api_ids") val apiIds: Set<Int> = emptySet()
)
