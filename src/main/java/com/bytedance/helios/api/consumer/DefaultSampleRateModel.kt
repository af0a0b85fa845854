package com.bytedance.helios.api.consumer

import com.bytedance.helios.api.config.DefaultSampleRateConfig

/**
 * The sample draws of one event: monitor it when normal, when an error, when an interception
 * error, and the config they were drawn from.
 */
data class DefaultSampleRateModel(
    val monitorNormal: Boolean,
    val monitorError: Boolean,
    val interceptError: Boolean,
    val defaultSampleRateConfig: DefaultSampleRateConfig? = null
)
