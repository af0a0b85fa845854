/*
 * Reads the sandbox block settings the same way the domain config does: from the bridge settings
 * cache when enabled, or else from JSON in kvStorage under this class's name. A missing entry or
 * any thrown error gives the defaults. The result is converted into SandboxBlockConfig, which the
 * companion keeps as the shared value until updateConfig re-reads it.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.helper.toObject
import com.bytedance.privacy.sandbox.api.config.SandboxBlockConfig
import com.google.gson.annotations.SerializedName
import com.jalnemex.core.init.HardBlockConfig

/**
 * 沙箱拦截配置
 */
data class SandboxHardBlockConfig(
    @SerializedName("sandbox_rules_experiment_group")
    val rulesExperimentGroup: String = "",
    @SerializedName("sandbox_older_rules_version_enable")
    val olderRulesVersionEnable: Boolean = false,
    @SerializedName("sandbox_fetch_rules_delay_seconds")
    val fetchRulesDelaySeconds: Int = 10,
    @SerializedName("sandbox_hard_block_config")
    val hardBlockConfig: HardBlockConfig? = null,
) : IConfig<SandboxHardBlockConfig> {
    override fun create(): SandboxHardBlockConfig = SandboxHardBlockConfig()
    companion object {
        private var sharedConfig: SandboxBlockConfig = getSandboxHardBlockConfig()

        private fun coverToSandboxBlockConfig(hardBlockConfig: SandboxHardBlockConfig): SandboxBlockConfig {
            // Fields are passed by position, so their order must match the SandboxBlockConfig
            // constructor; the defaults give an empty group, older rules disabled, a 10 second
            // delay and a null block config.
            return SandboxBlockConfig(hardBlockConfig.rulesExperimentGroup,hardBlockConfig.olderRulesVersionEnable,hardBlockConfig.fetchRulesDelaySeconds,hardBlockConfig.hardBlockConfig)
        }

        private fun getSandboxHardBlockConfig(): SandboxBlockConfig {
            // return@run leaves only the lambda, so every path, failure included, still goes
            // through the conversion below.
            val bridgeSettings: SandboxHardBlockConfig = run {
                try {
                    if (SettingsObtainer.bridgeSettingsCacheOpt) {
                        return@run SettingsObtainer.getBridgeSettingsOpt(SandboxHardBlockConfig::class.java)
                    }
                    SettingsObtainer.kvStorage
                        .getString(SandboxHardBlockConfig::class.java.name, null)?.let {
                            return@run it.toObject(SandboxHardBlockConfig::class.java)
                        }
                } catch (e: Throwable) {
                    // 读取失败时使用默认配置
                }
                SandboxHardBlockConfig::class.java.newInstance().create()
            }
            return coverToSandboxBlockConfig(bridgeSettings)
        }
        fun updateConfig() {
            sharedConfig = getSandboxHardBlockConfig()
        }

        val config: SandboxBlockConfig
            get() = sharedConfig

    }
}
