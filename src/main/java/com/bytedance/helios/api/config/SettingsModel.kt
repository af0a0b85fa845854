package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Helios settings: the master switch, the network monitoring config, the sample rates and the
 * engine that decides.
 */
data class SettingsModel(
    @SerializedName("version")
    val version: String = "default",
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("network_config")
    val networkConfig: NetworkConfig = NetworkConfig(),
    @SerializedName("sample_rate_config")
    val sampleRateConfig: SampleRateConfig = SampleRateConfig(),
    @SerializedName("engine_type")
    val engineType: String = "",
    @SerializedName("ttp_region")
    val ttpRegion: Set<String> = emptySet(),
    @SerializedName("background_freeze_duration")
    val backgroundFreezeDuration: Long = 2000L,
    @SerializedName("ab_tag")
    val abTag: String? = null,
    @SerializedName("crp_config")
    val crpConfig: CrpConfig = CrpConfig(),
    @SerializedName("signal_config")
    val signalConfig: SignalConfig = SignalConfig()
) {
    /**
     * Delay before a reported privacy event is consumed.
     */
    data class CrpConfig(@SerializedName("report_delayed_mills") val reportDelayedMills: Long = 0L)

    /**
     * Whether all signals go into each report.
     */
    data class SignalConfig(@SerializedName("fully_report") val fullyReport: Boolean = false)
}
