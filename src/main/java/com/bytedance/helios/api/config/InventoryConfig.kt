/*
 * Holds an enabled flag, six Double sample values and a NetworkCondition, each read by Gson from
 * its annotated snake_case key.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Sample defaults to 0.001, stack and body to 0.0, and header, query and cookie to 1.0.
 */
data class InventoryConfig(
    @SerializedName("enabled")
    val enabled: Boolean = true,
    @SerializedName("sample")
    val sample: Double = 0.001,
    @SerializedName("stack_sample")
    val stackSample: Double = 0.0,
    @SerializedName("header_sample")
    val headerSample: Double = 1.0,
    @SerializedName("query_sample")
    val querySample: Double = 1.0,
    @SerializedName("body_sample")
    val bodySample: Double = 0.0,
    @SerializedName("cookie_sample")
    val cookieSample: Double = 1.0,
    @SerializedName("specified")
    val specified: NetworkCondition = NetworkCondition()
)
