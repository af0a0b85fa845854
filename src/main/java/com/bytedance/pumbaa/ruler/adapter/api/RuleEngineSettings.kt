package com.bytedance.pumbaa.ruler.adapter.api

import com.google.gson.JsonObject

/**
 * Settings handed to the rule engine: its switches and its strategy sets.
 */
data class RuleEngineSettings(
    val config: RuleEngineConfig,
    val strategies: JsonObject
)
