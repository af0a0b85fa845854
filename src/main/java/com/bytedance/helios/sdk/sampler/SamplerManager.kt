package com.bytedance.helios.sdk.sampler

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.HeliosEnvImpl
import kotlin.random.Random

/**
 * Sample draws of the API monitor: a rate of 1 or more always passes, 0 or less never; privacy
 * events are drawn at their API's normal or error rate (the first high-priority config naming the
 * id, else the default one).
 */
object SamplerManager {
    @JvmStatic
    fun getSampleResult(rate: Double): Boolean =
        rate >= 1.0 || (rate > 0.0 && Random.nextDouble() < rate)

    /**
     * An event of a binder call to an API whose binder calls are watched.
     */
    @JvmStatic
    fun isBinderPrivacyEventEnabled(event: PrivacyEvent): Boolean =
        event.eventType == "binder" && HeliosEnvImpl.get().binderSupportApis.contains(event.eventId) && draw(event)

    @JvmStatic
    fun isPrivacyEventEnabled(event: PrivacyEvent): Boolean =
        HeliosEnvImpl.get().settings.enabled && event.eventType != "binder" && draw(event)

    private fun draw(event: PrivacyEvent): Boolean {
        val config = HeliosEnvImpl.get().settings.sampleRateConfig
        val rates = config.apiHighPriorityConfigs.firstOrNull { it.apiIds.contains(event.eventId) } ?: config.defaultLowPriorityConfig
        return getSampleResult(if (event.warningTypes.isEmpty()) rates.monitorNormal else rates.monitorError)
    }
}
