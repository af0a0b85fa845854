/*
 * Holds optional getter functions that return monitor, rule engine, BPEA, Pumbaa and API-calling
 * settings each time they are invoked.
 */
package com.bytedance.pumbaa.api

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.pumbaa.inventory.ApiCallingConfig
import com.bytedance.pumbaa.ruler.adapter.api.RuleEngineSettings
import com.google.gson.JsonObject

/**
 * Each getter defaults to null and may also return null, so callers must handle both cases.
 */
data class PumbaaSettings(
    val monitorSettingsGetter: (() -> SettingsModel?)? = null,
    val ruleEngineSettingsGetter: (() -> RuleEngineSettings?)? = null,
    val bpeaSettingsGetter: (() -> JsonObject?)? = null,
    val pumbaaSettingsGetter: (() -> JsonObject?)? = null,
    val apiCallingConfigGetter: (() -> ApiCallingConfig?)? = null,
)
