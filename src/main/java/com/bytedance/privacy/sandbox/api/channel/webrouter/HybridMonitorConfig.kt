package com.bytedance.privacy.sandbox.api.channel.webrouter

import com.google.gson.annotations.SerializedName

/**
 * Monitoring stays off unless enable_hybrid_monitor is set, and rootActivityName stays null when
 * absent.
 */
data class HybridMonitorConfig(
    @SerializedName("enable_hybrid_monitor") var enableHybridMonitor: Boolean = false,
    @SerializedName("hybrid_monitor_sample") var hybridMonitorSample: HybridMonitorSample = HybridMonitorSample(),
    @SerializedName("root_activity_name") var rootActivityName: String? = null
)
