/*
 * Config with a single enable flag, which defaults to on when AppContext.isOutBuild is false. The
 * companion loads one instance when it is first initialised and replaces it only in updateConfig.
 * The value comes either from SettingsObtainer's bridge path or from a JSON string stored in
 * kvStorage under the class name. A fresh default is used when neither yields a value or anything
 * throws.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.helper.toObject
import com.google.gson.annotations.SerializedName

data class SandboxApp2AppConfig(
    // 默认在非 out build 时开启
    @SerializedName("enable")
    var enable: Boolean = !AppContext.isOutBuild
) : IConfig<SandboxApp2AppConfig> {
    override fun create(): SandboxApp2AppConfig = SandboxApp2AppConfig()

    companion object {
        // Plain var with no synchronization, so another thread may keep seeing the old instance
        // after updateConfig.
        private var config: SandboxApp2AppConfig = getSandboxApp2AppConfig()

        fun getConfig(): SandboxApp2AppConfig {
            return config
        }

        fun updateConfig() {
            config = getSandboxApp2AppConfig()
        }

        private fun getSandboxApp2AppConfig(): SandboxApp2AppConfig {
            try {
                if (SettingsObtainer.bridgeSettingsCacheOpt) {
                    return SettingsObtainer.getBridgeSettingsOpt(SandboxApp2AppConfig::class.java)
                } else {
                    val cacheObject = SettingsObtainer.kvStorage.getString(
                        SandboxApp2AppConfig::class.java.name,
                        null
                    )
                    if (cacheObject != null) {
                        return cacheObject.toObject(SandboxApp2AppConfig::class.java)
                    }
                }
            } catch (e: Throwable) {
            }
            // newInstance needs a no-arg constructor; Kotlin generates one here because the only
            // parameter has a default.
            return SandboxApp2AppConfig::class.java.newInstance().create()
        }
    }
}
