package com.bytedance.pumbaa.ruler.adapter.api

import com.google.gson.annotations.SerializedName

/**
 * Rule engine switches (settings `rule_engine_config`).
 */
data class RuleEngineConfig(
    @SerializedName("enable_app_log")
    val enableAppLog: Boolean = false,
    @SerializedName("enable_rule_engine")
    val enableRuleEngine: Boolean = true,
    @SerializedName("expression_cache_size")
    val expressionCacheSize: Int = 100,
    @SerializedName("enable_api_strategy")
    val enableApiStrategy: Boolean = true
)
