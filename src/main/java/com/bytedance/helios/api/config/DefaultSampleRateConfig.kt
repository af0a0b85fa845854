/*
 * Three rates, all 0.0 by default; ApiSampleRateConfig extends this open class.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * How often normal events, errors and interception errors are monitored.
 */
open class DefaultSampleRateConfig(
    @SerializedName("monitor_normal") val monitorNormal: Double = 0.0,
    @SerializedName("monitor_error") val monitorError: Double = 0.0,
    @SerializedName("intercept_error") val interceptError: Double = 0.0
) {
    /**
     * Subclasses such as ApiSampleRateConfig inherit this text, so their apiIds never appear in
     * it.
     */
    override fun toString(): String =
        "SampleRateConfig(monitorNormal=$monitorNormal, monitorError=$monitorError, interceptError=$interceptError)"
}
