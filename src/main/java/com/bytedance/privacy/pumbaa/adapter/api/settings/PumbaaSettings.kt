/*
 * Groups four monitoring sections, each read by Gson under its own JSON key, into one settings
 * object; each section defaults to a new instance, so none is null after default construction.
 */
package com.bytedance.privacy.pumbaa.adapter.api.settings

import com.bytedance.pumbaa.inventory.ApiCallingConfig
import com.google.gson.annotations.SerializedName

/**
 * The fields are var, so a holder can replace one section after parsing without rebuilding the
 * rest.
 */
data class PumbaaSettings(
    @SerializedName("cross_thread_stack_config")
    var crossThreadStackConfig: CrossThreadStackConfig = CrossThreadStackConfig(),
    @SerializedName("network_monitor_config")
    var networkMonitorConfig: NetworkSettingsConfig = NetworkSettingsConfig(),
    @SerializedName("system_api_monitor_config")
    var systemApiMonitorConfig: ApiCallingConfig = ApiCallingConfig(),
    @SerializedName("decision_engine_config")
    var decisionEngineConfig: DecisionEngineConfig = DecisionEngineConfig()
)
