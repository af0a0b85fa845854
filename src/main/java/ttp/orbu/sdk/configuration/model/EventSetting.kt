/*
 * Per-event reporting rule that holds the event type, its sampling policy and a batch size, which
 * defaults to 2 when it is omitted.
 */
package ttp.orbu.sdk.configuration.model

import cyvidor.SamplingPolicy

data class EventSetting(
    val eventType: String,
    val reportingFrequency: SamplingPolicy,
    val maxEventBatchSize: Int = 2,
) {
    companion object {
        /** The names the built-in defaults use. */
        operator fun invoke(eventName: String, samplingPolicy: SamplingPolicy, maxEventBatchSize: Int = 2) =
            EventSetting(eventName, samplingPolicy, maxEventBatchSize)
    }
}
