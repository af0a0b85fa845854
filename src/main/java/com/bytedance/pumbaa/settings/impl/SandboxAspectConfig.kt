/*
 * Holds sandbox aspect report sampling rates and a new-architecture switch, which Gson maps from
 * snake_case keys; both rates default to 0.001.
 */
package com.bytedance.pumbaa.settings.impl

import com.google.gson.annotations.SerializedName

data class SandboxAspectConfig(
    @SerializedName("report_sample_rate")
    var reportSampleRate: Double = 0.001,
    @SerializedName("report_intercept_sample_rate")
    var reportInterceptSampleRate: Double = 0.001,
    @SerializedName("use_new_arch")
    var useNewArch: Boolean = false
)
