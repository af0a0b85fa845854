package com.bytedance.privacy.sandbox.api.channel.webrouter

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave router monitoring off and a default HybridMonitorConfig in place.
 */
data class WebRouterModel(
    @SerializedName(value = "enable_web_router_monitor") var enableWebRouterMonitor: Boolean = false,
    @SerializedName(value = "hybrid_monitor_config") var hybridMonitorConfig: HybridMonitorConfig = HybridMonitorConfig()
)
