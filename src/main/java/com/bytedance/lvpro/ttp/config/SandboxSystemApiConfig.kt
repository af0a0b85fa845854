/*
 * Holds one enable flag for sandboxed system API use and keeps a shared instance in the companion.
 * That instance is loaded at class initialisation from the bridge settings cache or the serialized
 * KV entry, and otherwise falls back to a default whose flag is on only when AppContext.isOutBuild
 * is false. updateConfig re-runs the load.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.helper.KvStorage
import com.bytedance.lvpro.ttp.helper.toObject
import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider
import com.google.gson.annotations.SerializedName

data class SandboxSystemApiConfig @JvmOverloads constructor(
    @SerializedName("enable")
    var enable: Boolean = !AppContext.isOutBuild
) : IConfig<SandboxSystemApiConfig> {
    companion object {
        var config = getSandboxSystemApiConfig()
            private set

        private fun getSandboxSystemApiConfig(): SandboxSystemApiConfig {
            // 优先读取桥接缓存，其次读取本地KV中的序列化配置，都没有或出错时使用默认值
            runCatching {
                if (SettingsObtainer.bridgeSettingsCacheOpt) {
                    return SettingsObtainer.getBridgeSettingsOpt(SandboxSystemApiConfig::class.java)
                }
                val kvStorage: KvStorage = SettingsObtainer.kvStorage
                val string = kvStorage.getString(SandboxSystemApiConfig::class.java.name, null)
                if (string != null) {
                    return string.toObject(SandboxSystemApiConfig::class.java)
                }
                null
            }
            return (SandboxSystemApiConfig::class.java.newInstance() as IDefaultValueProvider<*>).create() as SandboxSystemApiConfig
        }

        fun updateConfig() {
            config = getSandboxSystemApiConfig()
        }
    }

    override fun create() = SandboxSystemApiConfig()
}
