/*
 * Holds five on/off flags parsed from JSON by their serialized names, and serves them through
 * companion accessors that all read one cached instance. That instance is loaded when the
 * companion initializes and is replaced only by updateConfig, so new stored values stay invisible
 * until that call. Loading uses the bridge settings path when
 * SettingsObtainer.bridgeSettingsCacheOpt is set. Otherwise it parses the string kept under the
 * class name in SettingsObtainer.kvStorage. A missing value or any thrown error falls back to a
 * new default instance passed through create().
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.helper.toObject
import com.google.gson.annotations.SerializedName

data class TTPSdkConfig(
    @SerializedName("region_enable")
    var regionEnable: Boolean = !AppContext.isOutBuild,

    @SerializedName("dispatch_enable")
    var dispatchEnable: Boolean = !AppContext.isOutBuild,

    @SerializedName("ag_block_enable")
    var agBlockEnable: Boolean = !AppContext.isOutBuild,

    @SerializedName("web_hook_enable")
    var webHookEnable: Boolean = !AppContext.isOutBuild,

    @SerializedName("sandbox_enable")
    var sandboxEnable: Boolean = !AppContext.isOutBuild
) : IConfig<TTPSdkConfig> {

    companion object {
        private var config = getTTPSdkConfig()

        /**
         * 更新配置
         */
        fun updateConfig() {
            config = getTTPSdkConfig()
        }

        fun regionEnable() = config.regionEnable

        fun dispatchEnable() = config.dispatchEnable

        fun agBlockEnable() = config.agBlockEnable

        fun webHookEnable() = config.webHookEnable

        fun sandboxEnable() = config.sandboxEnable

        private fun getTTPSdkConfig(): TTPSdkConfig {
            return try {
                if (SettingsObtainer.bridgeSettingsCacheOpt) {
                    SettingsObtainer.getBridgeSettingsOpt(TTPSdkConfig::class.java)
                } else {
                    val kvStorage = SettingsObtainer.kvStorage
                    val key = TTPSdkConfig::class.java.name
                    val value = kvStorage.getString(key, null)
                    value?.toObject(TTPSdkConfig::class.java) ?: TTPSdkConfig::class.java.newInstance().create()
                }
            } catch (e: Throwable) {
                TTPSdkConfig::class.java.newInstance().create()
            }
        }
    }
}
