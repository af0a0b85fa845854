/*
 * Holds one enable flag for sandboxed third-party SDK use, kept as a shared companion instance. It
 * is loaded at class initialisation from the bridge settings cache or the KV entry keyed by the
 * class name, with a default whose flag is on only when AppContext.isOutBuild is false.
 * updateConfig reloads it.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.helper.KvStorage
import com.bytedance.lvpro.ttp.helper.toObject
import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider
import com.google.gson.annotations.SerializedName

data class SandboxThirdPartySdkConfig @JvmOverloads constructor(
    @SerializedName("enable")
    var enable: Boolean = !AppContext.isOutBuild
) : IConfig<SandboxThirdPartySdkConfig> {
    companion object {
        var config = getSandboxThirdPartySdkConfig()
            private set

        private fun getSandboxThirdPartySdkConfig(): SandboxThirdPartySdkConfig {
            // 优先读取桥接缓存，其次读取本地KV中的序列化配置，都没有或出错时使用默认值
            runCatching {
                if (SettingsObtainer.bridgeSettingsCacheOpt) {
                    return SettingsObtainer.getBridgeSettingsOpt(SandboxThirdPartySdkConfig::class.java)
                }
                val kvStorage: KvStorage = SettingsObtainer.kvStorage
                val string = kvStorage.getString(SandboxThirdPartySdkConfig::class.java.name, null)
                if (string != null) {
                    return string.toObject(SandboxThirdPartySdkConfig::class.java)
                }
                null
            }
            // Builds the default reflectively through the no-argument constructor that
            // @JvmOverloads provides, then calls create() to get a fresh instance.
            return (SandboxThirdPartySdkConfig::class.java.newInstance() as IDefaultValueProvider<*>).create() as SandboxThirdPartySdkConfig
        }

        fun updateConfig() {
            config = getSandboxThirdPartySdkConfig()
        }
    }

    override fun create() = SandboxThirdPartySdkConfig()
}
