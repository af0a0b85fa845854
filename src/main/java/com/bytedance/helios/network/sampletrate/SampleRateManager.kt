/*
 * Turns the sampling rates in NetworkComponent.settings into yes/no decisions. An API id selects
 * the first high-priority config that lists it, or else the default low-priority config, and each
 * of that config's three rates is rolled separately. The shutdown fuse and modify rates are rolled
 * the same way, and every decision goes through the Double overload, so each call makes fresh
 * random draws.
 */
package com.bytedance.helios.network.sampletrate

import com.bytedance.helios.api.config.ApiSampleRateConfig
import com.bytedance.helios.api.config.DefaultSampleRateConfig
import com.bytedance.helios.api.consumer.DefaultSampleRateModel
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.ShutdownSampleRateModel
import kotlin.random.Random

object SampleRateManager {
    /**
     * Missing settings or configs give a model with all three flags false, and an id listed in
     * several high-priority configs uses the first one in list order.
     */
    fun generateSampleRateResult(id: Int): DefaultSampleRateModel {
        return NetworkComponent.settings?.run {
            sampleRateConfig?.apiHighPriorityConfigs?.find {
                it.apiIds.contains(id)
            } ?: sampleRateConfig?.defaultLowPriorityConfig
        }?.let {
            generateSampleRateResult(it)
        } ?: DefaultSampleRateModel(false, false, false)
    }

    private fun generateSampleRateResult(sampleRateConfig: DefaultSampleRateConfig): DefaultSampleRateModel {
        return DefaultSampleRateModel(
            monitorNormal = generateSampleRateResult(sampleRateConfig.monitorNormal),
            monitorError = generateSampleRateResult(sampleRateConfig.monitorError),
            interceptError = generateSampleRateResult(sampleRateConfig.interceptError),
            defaultSampleRateConfig = sampleRateConfig
        )
    }

    fun generateShutdownSampleRateResult(): ShutdownSampleRateModel {
        return NetworkComponent.settings?.networkConfig?.shutdownConfig?.run {
            ShutdownSampleRateModel(
                fuseSampleRate = generateSampleRateResult(fuseUploadSampleRate),
                modifySampleRate = generateSampleRateResult(modifyUploadSampleRate),
                fuseSampleRateConfig = fuseUploadSampleRate,
                modifySampleRateConfig = modifyUploadSampleRate
            )
        } ?: ShutdownSampleRateModel()
    }

    /**
     * A rate of 1.0 or more always passes and 0.0 or less never does; for example, 0.25 passes
     * only when the draw from [0, 1) is at most 0.25.
     */
    fun generateSampleRateResult(sampleRateConfig: Double): Boolean {
        return sampleRateConfig >= 1.0 || (sampleRateConfig > 0.0 && Random.nextDouble(0.0, 1.0) <= sampleRateConfig)
    }
}
