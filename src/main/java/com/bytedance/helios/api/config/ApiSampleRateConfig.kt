package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Sample rates that apply to the listed API ids.
 */
class ApiSampleRateConfig(
    monitorNormal: Double = 0.0,
    monitorError: Double = 0.0,
    interceptError: Double = 0.0,
    @SerializedName("api_ids") val apiIds: Set<Int> = emptySet()
) : DefaultSampleRateConfig(monitorNormal, monitorError, interceptError)
