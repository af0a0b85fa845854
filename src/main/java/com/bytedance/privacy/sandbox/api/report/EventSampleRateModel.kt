package com.bytedance.privacy.sandbox.api.report

import com.google.gson.annotations.SerializedName

/**
 * 各个阶段埋点上报采样率
 */
data class EventSampleRateModel(
    @SerializedName("default")
    var default: Int = 0,
    @SerializedName("system_api_event_sample")
    var systemApiBlockSampleRate: Int = 0,
    @SerializedName("network_error_event_sample")
    var networkErrorSampleRate: Int = 100,
    @SerializedName("pns_intercept_event_sample")
    var pnsInterceptSampleRate: Int = 0,
)
