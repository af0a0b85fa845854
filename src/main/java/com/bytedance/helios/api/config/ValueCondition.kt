package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName
import kotlin.random.Random

/**
 * Matches a value against a set: "Exact", "Start", "End", "Contain" or "Regex"; a match then
 * passes with probability sampleRate.
 */
data class ValueCondition(
    @SerializedName("type") val type: String = "",
    @SerializedName("values") val values: Set<String> = emptySet(),
    @SerializedName("sample_rate") val sampleRate: Double = 1.0
) {
    fun decision(value: String): Boolean {
        val matched = when (type) {
            "Exact" -> values.contains(value)
            "Start" -> values.any { value.startsWith(it) }
            "End" -> values.any { value.endsWith(it) }
            "Contain" -> values.any { value.contains(it) }
            "Regex" -> values.any { runCatching { Regex(it).containsMatchIn(value) }.getOrDefault(false) }
            else -> false
        }
        return matched && (sampleRate >= 1.0 || (sampleRate > 0.0 && Random.nextDouble() < sampleRate))
    }
}
