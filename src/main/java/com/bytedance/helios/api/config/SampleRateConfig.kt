package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Sample rates of Helios events, 0.0 to 1.0: per API (the first high-priority config naming the
 * id wins) and the default for all others.
 */
data class SampleRateConfig(
    @SerializedName("exception_sample_rate") val exceptionSampleRate: Double = 1.0,
    @SerializedName("api_sample_rate") val apiSampleRate: Double = 0.0,
    @SerializedName("api_high_priority_configs") val apiHighPriorityConfigs: List<ApiSampleRateConfig> = emptyList(),
    @SerializedName("default_low_priority_config") val defaultLowPriorityConfig: DefaultSampleRateConfig = DefaultSampleRateConfig()
)
