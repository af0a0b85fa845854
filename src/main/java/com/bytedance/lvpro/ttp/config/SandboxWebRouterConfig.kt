/*
 * Holds the sandbox web router switch, read from the sandbox_web_router_enable field and
 * defaulting to true unless AppContext.isOutBuild. The companion loads a snapshot when it is first
 * initialised. getConfig returns that snapshot until updateConfig reloads it.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.helper.KvStorage
import com.bytedance.lvpro.ttp.helper.toObject
import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider
import com.google.gson.annotations.SerializedName

/**
 * Sandbox Web路由配置
 */
data class SandboxWebRouterConfig(
    @SerializedName("sandbox_web_router_enable")
    var enable: Boolean = !AppContext.isOutBuild
) : IConfig<SandboxWebRouterConfig> {
    /**
     * Returns a new instance carrying the default enable value.
     */
    override fun create() = SandboxWebRouterConfig()

    companion object {
        private var config = getSandboxWebRouterConfig()

        private fun getSandboxWebRouterConfig(): SandboxWebRouterConfig {
            val tClass = SandboxWebRouterConfig::class.java
            // runCatching swallows any exception from the lookup, so a failure also ends at the
            // default below.
            runCatching {
                // When the bridge cache option is on, its result is returned directly and the KV
                // store is not read.
                if (SettingsObtainer.bridgeSettingsCacheOpt) {
                    return SettingsObtainer.getBridgeSettingsOpt(tClass)
                }
                val kvStorage: KvStorage = SettingsObtainer.kvStorage
                val json = kvStorage.getString(tClass.name, null)
                if (json != null) {
                    return json.toObject<SandboxWebRouterConfig>(tClass)
                }
                null
            }
            // Nothing cached or stored: fall back to the default value
            return (tClass.newInstance() as IDefaultValueProvider<*>).create() as SandboxWebRouterConfig
        }

        fun updateConfig() {
            config = getSandboxWebRouterConfig()
        }

        fun getConfig() = config
    }
}
