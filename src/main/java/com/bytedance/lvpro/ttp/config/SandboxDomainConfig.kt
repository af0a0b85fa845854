/*
 * Loads the private domain config once into a shared companion field. It reads from the bridge
 * settings cache when SettingsObtainer enables it, and otherwise parses JSON stored in kvStorage
 * under this class's name. A missing entry or any thrown error gives the defaults, and
 * updateConfig re-reads the source and replaces the shared value.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.helper.toObject
import com.google.gson.annotations.SerializedName

/**
 * 私有域名配置
 */
data class SandboxDomainConfig(
    @SerializedName("static_domain")
    val staticDomain: DomainConfig = DomainConfig(),
    @SerializedName("dynamic_domain")
    val dynamicDomain: DomainConfig = DomainConfig()
) : IConfig<SandboxDomainConfig> {
    override fun create(): SandboxDomainConfig = SandboxDomainConfig()
    companion object {
        private var sharedConfig: SandboxDomainConfig = getSandboxDomainConfig()

        private fun getSandboxDomainConfig(): SandboxDomainConfig {
            try {
                if (SettingsObtainer.bridgeSettingsCacheOpt) {
                    return SettingsObtainer.getBridgeSettingsOpt(SandboxDomainConfig::class.java)
                }
                SettingsObtainer.kvStorage
                    .getString(SandboxDomainConfig::class.java.name, null)?.let {
                        return it.toObject(SandboxDomainConfig::class.java)
                    }
            } catch (e: Throwable) {
                // 读取失败时使用默认配置
            }
            // newInstance works because default values on every parameter give the class a
            // no-argument constructor; create then returns another all-default instance.
            return SandboxDomainConfig::class.java.newInstance().create()
        }

        fun updateConfig() {
            sharedConfig = getSandboxDomainConfig()
        }

        val config: SandboxDomainConfig
            get() = sharedConfig

    }
}
