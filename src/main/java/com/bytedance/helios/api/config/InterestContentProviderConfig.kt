package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * A content provider watched, with how often its normal and failed calls are monitored.
 */
data class InterestContentProviderConfig(
    @SerializedName("authority") val authority: String = "",
    @SerializedName("monitor_normal") val monitorNormal: Double = 0.0,
    @SerializedName("monitor_error") val monitorError: Double = 0.0
)
