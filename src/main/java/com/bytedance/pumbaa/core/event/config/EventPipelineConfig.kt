/*
 * Holds the event-pipeline switches, field sets, sampling rates and storage limits, read from
 * settings through their SerializedName keys, with a default for each. Callers ask it whether a
 * named performance metric is sampled and which aggregated-report limit applies to a name.
 */
package com.bytedance.pumbaa.core.event.config

import com.google.gson.annotations.SerializedName

import kotlin.random.Random

data class EventPipelineConfig(
    @SerializedName("enable_pipeline")
    val enablePipeline: Boolean = false,
    @SerializedName("enable_logcat")
    val enableLogcat: Boolean = false,
    @SerializedName("report_exception")
    val reportException: Boolean = true,
    @SerializedName("throw_exception")
    val throwException: Boolean = false,
    @SerializedName("field_validate")
    val fieldValidate: Boolean = false,
    @SerializedName("preload_fields")
    val preloadFields: Set<String> = hashSetOf("pumbaa_app_version", "pumbaa_version_code", "release_build", "sdk_version", "is_regression_test", "background_status","store_region", "region_source", "priority_region", "is_before_init", "is_guest_mode", "is_login", "is_not_consent", "is_personalize_ad_enable"),
    @SerializedName("common_fields")
    val commonFields: Set<String> = setOf("pumbaa_app_version", "pumbaa_version_code", "release_build", "sdk_version", "is_regression_test", "report_reason", "report_sample"),
    @SerializedName("performance_sample_rate")
    val performanceSampleRate: Map<String, Double> = mapOf(
        "EventPipeline.handleEvent" to 0.001
    ),
    @SerializedName("aggregated_report_configs")
    val aggregatedReportConfigs: Map<String, AggregatedReportConfig> = mapOf(
        "Network" to AggregatedReportConfig(
            maxStorageLimit = 100
        )
    ),
    @SerializedName("stash_cache_limit")
    val stashCacheLimit: Int = 200
) {
    /**
     * Names without a configured rate use 1.0 and are always sampled; "EventPipeline.handleEvent"
     * at 0.001 passes about once per thousand calls.
     */
    fun hitPerformanceSampleRate(name: String): Boolean {
        return generateSampleRateResult(performanceSampleRate[name] ?: 1.0)
    }
    /**
     * Names missing from the map share the default limit of 100.
     */
    fun getAggregatedReportConfig(name: String): AggregatedReportConfig {
        return aggregatedReportConfigs[name] ?: defaultAggregatedReportConfig
    }

    private fun generateSampleRateResult(sampleRateConfig: Double): Boolean {
        // A rate of 1 or more always passes and a rate of 0 or less never passes; a rate of 0.25
        // passes when the random draw in [0,1) is at most 0.25, about a quarter of the time.
        return sampleRateConfig >= 1 || (sampleRateConfig > 0 && Random.nextDouble(0.0, 1.0) <= sampleRateConfig)
    }

    companion object {
        val defaultAggregatedReportConfig = AggregatedReportConfig(
            maxStorageLimit = 100
        )
    }
}
