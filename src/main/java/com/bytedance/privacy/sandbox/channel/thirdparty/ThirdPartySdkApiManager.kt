/*
 * Holds the sandbox config. When the third-party switch in that config is on, it adds
 * SandboxCheckerInterceptor to a client built from SDKCallManager's default builder and registers
 * that client. SandboxCheckerInterceptor reads the stored config for its logging.
 */
package com.bytedance.privacy.sandbox.channel.thirdparty

import com.bytedance.privacy.sandbox.api.channel.app2app.IApp2AppManager
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.tpsw.core.SDKCallManager

/**
 *
 * 沙盒第三方API收口方案
 *
 */
object ThirdPartySdkApiManager : IApp2AppManager {
    const val TAG = "Sandbox_LOG-ThirdPartySdkApiManager"

    internal var config: SandboxConfig? = null

    override fun init(config: SandboxConfig) {
        // Stored before the enable check because isInitEnable reads this field; it stays set even
        // when init then returns early.
        this.config = config
        if (!isInitEnable()) {
            config.log.e(TAG, "ThirdPartySdkApiManager not init, isInitEnable = ${isInitEnable()}")
            return
        }
        config.log.d(TAG, "initialize ThirdPartySdkApiManager")
        injectSandboxChecker()
    }

    private fun injectSandboxChecker() {
        val clientBuilder = SDKCallManager.getDefaultClientBuilder().apply {
            addInterceptor(SandboxCheckerInterceptor())
        }
        SDKCallManager.newClient(clientBuilder.build())
    }

    override fun isInitEnable(): Boolean {
        return config?.sandboxSettingsModel?.sandboxChannelSwitchConfig?.invoke()?.sandboxThirdPartySdkEnable
            ?: false
    }

    override fun get() {
        TODO("Not yet implemented")
    }
}
