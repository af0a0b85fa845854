/*
 * Holds network sampling settings that Gson reads from JSON, with defaults for every key.
 * covert2NetworkConfig then copies them field by field into a helios NetworkConfig, so both types
 * must carry the same set of fields.
 */
package com.bytedance.privacy.pumbaa.adapter.api.settings

import com.bytedance.helios.api.config.InventoryConfig
import com.bytedance.helios.api.config.NetworkConfig
import com.bytedance.helios.api.config.StackConfig
import com.google.gson.annotations.SerializedName

/**
 * With a default on every parameter, Gson can use the no-arg constructor and keep defaults for
 * absent keys. A key sent as explicit null can still leave a null in a non-null field such as
 * reportBlockList or stackConfig.
 */
data class NetworkSampleConfig(
    @SerializedName("enabled") val enabled: Boolean = false,

    @SerializedName("before_delay_interval") val beforeDelayInterval: Long = 0L,
    @SerializedName("after_delay_interval") val afterDelayInterval: Long = 0L,

    @SerializedName("pair_cache_interval") val pairCacheInterval: Long = 1000L,
    @SerializedName("body_delay_interval") val bodyDelayInterval: Long = 500L,
    @SerializedName("cost_time_sample_rate") val costTimeSampleRate: Double = 0.0001,

    @SerializedName("report_block_list") val reportBlockList: List<String> = listOf(
        "url",
        "method",
        "content",
        "call_time",
        "json_body",
        "content_type",
        "content_sub_type",
        "res_content",
        "res_header_keys",
        "res_content_type",
        "res_content_sub_type",
        "map_content",
        "json_object_content",
        "redirect_headers_keys",
        "redirect_res_headers_keys",
    ),
    @SerializedName("stack_config") val stackConfig: StackConfig = StackConfig(),
    @SerializedName("inventory_config") val inventoryConfig: InventoryConfig = InventoryConfig(),
    @SerializedName("attribution_inventory_config") val attributionInventoryConfig: InventoryConfig = InventoryConfig(),
) {

    /**
     * Passes all ten fields by name without conversion or range checks. A field added to this
     * class reaches NetworkConfig only if it is also added to this call.
     */
    fun covert2NetworkConfig(): NetworkConfig {
        // The list and nested configs are handed over as they are. A reportBlockList given in
        // JSON, even an empty one, replaces the default list rather than merging with it.
        return NetworkConfig(
            enabled = enabled,
            beforeDelayInterval = beforeDelayInterval,
            afterDelayInterval = afterDelayInterval,
            pairCacheInterval = pairCacheInterval,
            bodyDelayInterval = bodyDelayInterval,
            costTimeSampleRate = costTimeSampleRate,
            reportBlockList = reportBlockList,
            stackConfig = stackConfig,
            inventoryConfig = inventoryConfig,
            attributionInventoryConfig = attributionInventoryConfig,

        )
    }
}
