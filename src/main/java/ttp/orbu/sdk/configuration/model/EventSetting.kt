package ttp.orbu.sdk.configuration.model

import cyvidor.SamplingPolicy

/**
 * maxEventBatchSize falls back to 2 when a caller omits it.
 */
data class EventSetting(
    val eventType: String,
    val reportingFrequency: SamplingPolicy,
    val maxEventBatchSize: Int = 2,
)
