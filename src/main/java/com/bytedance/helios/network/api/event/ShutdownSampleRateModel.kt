package com.bytedance.helios.network.api.event

/**
 * The draws of the allow-list control: whether a fuse or a modification is reported in detail,
 * and the rates they were drawn at.
 */
data class ShutdownSampleRateModel(
    val fuseSampleRate: Boolean = false,
    val modifySampleRate: Boolean = false,
    val fuseSampleRateConfig: Double = 0.0,
    val modifySampleRateConfig: Double = 0.0
)
