/*
 * Holds the sandbox network switch and keeps one process-wide copy in the companion object. The
 * copy is read either from bridge settings or from a JSON string in key-value storage converted by
 * toObject, and it reflects newer stored values only after updateConfig is called.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.helper.toObject
import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider
import com.google.gson.annotations.SerializedName

/**
 * Enabled by default, except in out builds.
 */
data class SandboxNetworkConfig(
    @SerializedName("sandbox_network_enable")
    var enable: Boolean = !AppContext.isOutBuild
) : IConfig<SandboxNetworkConfig> {
    /**
     * Supplies a fresh default instance when no usable stored value exists.
     */
    override fun create(): SandboxNetworkConfig {
        return SandboxNetworkConfig()
    }

    companion object {
        /**
         * Computed once when the companion is first accessed and replaced only by updateConfig.
         */
        var config: SandboxNetworkConfig = getSandboxNetworkConfig()
            private set

        private fun getSandboxNetworkConfig(): SandboxNetworkConfig {
            return try {
                if (SettingsObtainer.bridgeSettingsCacheOpt) {
                    SettingsObtainer.getBridgeSettingsOpt(SandboxNetworkConfig::class.java)
                } else {
                    SettingsObtainer.kvStorage.getString(
                        SandboxNetworkConfig::class.java.name,
                        null
                    )?.toObject<SandboxNetworkConfig>()
                }
            } catch (t: Throwable) {
                // Any exception, or a null result from either source, falls through to a default
                // built by reflective no-arg construction, which exists because the only
                // constructor parameter has a default.
                null
            } ?: (SandboxNetworkConfig::class.java.newInstance() as IDefaultValueProvider<SandboxNetworkConfig>).create()
        }

        fun updateConfig() {
            config = getSandboxNetworkConfig()
        }
    }
}
