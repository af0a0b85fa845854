/*
 * Holds the network-monitor settings read from JSON under the keys given by SerializedName, with a
 * default for each field, and turns them into the library's SettingsModel; version, enabled and
 * sampleRateConfig pass through as they are, while networkConfig goes through its own conversion.
 */
package com.bytedance.privacy.pumbaa.adapter.api.settings

import com.bytedance.helios.api.config.SampleRateConfig
import com.bytedance.helios.api.config.SettingsModel
import com.google.gson.annotations.SerializedName

data class NetworkSettingsConfig(
    @SerializedName("version")
    val version: String = "default",
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("network_config")
    val networkConfig: NetworkSampleConfig = NetworkSampleConfig(),
    @SerializedName("sample_rate_config")
    val sampleRateConfig: SampleRateConfig = SampleRateConfig()
) {
    /**
     * Builds a new SettingsModel from the current fields on each call, so nothing is cached
     * between calls.
     */
    fun covert2SettingsModel(): SettingsModel {
        return SettingsModel(
            version = version,
            enabled = enabled,
            networkConfig = networkConfig.covert2NetworkConfig(),
            sampleRateConfig = sampleRateConfig
        )
    }
}
