/*
 * Holds per-namespace sampling rates keyed by name and decides by random draw whether an event is
 * sampled. init replaces a namespace's whole map, so keys missing from it fall back to that map's
 * "default" entry.
 */
package com.bytedance.pumbaa.inventory

import kotlin.random.Random

object ApiSampleRateManager {

    const val NAMESPACE_API = "api"
    const val NAMESPACE_STACK = "stack"
    const val KEY_DEFAULT = "default"

    private val sampleRateConfig = mutableMapOf(
        NAMESPACE_API to mapOf(KEY_DEFAULT to 0.001),
        NAMESPACE_STACK to mapOf(KEY_DEFAULT to 0.1)
    )

    fun init(namespace: String, config: Map<String, Double>) {
        sampleRateConfig[namespace] = config
    }

    fun hitSample(namespace: String, key: String): Boolean {
        // An unknown namespace is never sampled, and its getSampleRate is 0.0.
        val config = sampleRateConfig[namespace] ?: return false
        val samplingRate = config[key]
        if (samplingRate != null) {
            if (samplingRate == 0.0) return false
            // Exact 0.0 and 1.0 skip the random draw.
            if (samplingRate == 1.0) return true

            return Random.nextDouble() <= samplingRate
        }
        // A key without its own rate uses the namespace default. Example: with default 0.1, a draw
        // of 0.05 is sampled but a draw of 0.3 is not.
        val defaultRate = config[KEY_DEFAULT] ?: return false
        return Random.nextDouble() <= defaultRate
    }

    fun getSampleRate(namespace: String, key: String): Double {
        val config = sampleRateConfig[namespace] ?: return 0.0
        return config[key] ?: config[KEY_DEFAULT] ?: 0.0
    }
}
