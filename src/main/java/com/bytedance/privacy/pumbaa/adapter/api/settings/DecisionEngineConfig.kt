/*
 * Holds decision-engine settings that Gson fills from JSON using the SerializedName keys. Every
 * parameter has a default, so Kotlin also generates a no-arg constructor, and Gson then keeps
 * these defaults for any key missing from the JSON.
 */
package com.bytedance.privacy.pumbaa.adapter.api.settings

import com.google.gson.annotations.SerializedName

/**
 * Engine and logging flags default to off, while validation and name-list flags default to on; the
 * strategy lists, block sets and config strings default to null, so readers must handle null.
 */
data class DecisionEngineConfig(
    @SerializedName("enable") val enable: Boolean = false,
    @SerializedName("loggable") val loggable: Boolean = false,
    @SerializedName("strategy_key") val strategyKey: String? = null,
    @SerializedName("pns_decision_ignore_strategy_list") val ignoreStrategyList: List<String>? = null,
    @SerializedName("pns_decision_allow_strategy_list") val allowStrategyList: List<String>? = null,
    @SerializedName("enable_validate") val enableValidate: Boolean = true,
    @SerializedName("enable_name_list") val enableNameList: Boolean = true,
    @SerializedName("thread_count") val tc: Int = 1,
    @SerializedName("capacity") val capacity: Long = 100,
    @SerializedName("biz_block_list") val bizBlockList: Set<String>? = null,
    @SerializedName("trigger_id_block_list") val idBlockList: Set<String>? = null,
    @SerializedName("strategy_config") val strategyConfig: String? = null,
    @SerializedName("const_pool_config") val constPoolConfig: String? = null,
)
