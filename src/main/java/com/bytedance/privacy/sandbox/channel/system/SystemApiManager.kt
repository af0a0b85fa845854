/*
 * Holds the sandbox configuration for the system API channel and decides whether that channel is
 * on. init stores the config, caches sandboxSystemApiEnable2 in a volatile flag, and registers
 * country-code and process background listeners. isInitEnable instead reads sandboxSystemApiEnable
 * from the current config on every call. SystemApiChecker reads config for logging and the build
 * flag, so those steps only happen after init has run.
 */
package com.bytedance.privacy.sandbox.channel.system

import android.app.Application
import android.content.Context
import com.bytedance.bpea.tt.entry.api.device.info.AdvertisingIdClientEntry
import com.bytedance.bpea.tt.entry.api.device.info.CarrierEntry
import com.bytedance.privacy.sandbox.api.channel.IChannelInit
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.pumbaa.common.business.AppStatusMonitor
import com.bytedance.pumbaa.common.business.lifecycle.ProcessLifecycle

object SystemApiManager : IChannelInit {

    const val TAG = "Sandbox_LOG-SystemApiManager"

    /**
     * Null until init runs. Readers use safe calls and skip their work while it is null.
     */
    internal var config: SandboxConfig? = null

    @Volatile
    internal var enableSystemApi2: Boolean = false

    override fun init(config: SandboxConfig) {
        this.config = config
        this.enableSystemApi2 =  config.sandboxSettingsModel
            .sandboxChannelSwitchConfig()
            .sandboxSystemApiEnable2
        registerParameters(config.application)
        config.log.d(TAG, "SystemApiManager has been initialized")
    }

    /**
     * Decides whether the system API sandbox is enabled (false when no config is set).
     */
    override fun isInitEnable(): Boolean {
        // Invokes sandboxChannelSwitchConfig on each call rather than caching its result, and any
        // null along the chain yields false.
        return config?.sandboxSettingsModel?.sandboxChannelSwitchConfig?.invoke()?.sandboxSystemApiEnable == true
    }

    /**
     * Any failure is caught and only logged, including a null application failing the Context
     * cast. Registrations after the failing step are then left undone.
     */
    private fun registerParameters(application: Application?) {
        runCatching {
            // 国家码环境参数注册
            CarrierEntry.registerCarrierChangeListener(application as Context)
            AppStatusMonitor.getProcessLifecycle()
                .registerLifecycleCallbacks(object : ProcessLifecycle.Callbacks {

                    // Both process transitions push the current background state into
                    // AdvertisingIdClientEntry, keeping it in step with the process lifecycle.
                    override fun onProcessForeground() {
                        AdvertisingIdClientEntry.setIsBackground(
                            AppStatusMonitor.getProcessLifecycle().isAppBackground(0L)
                        )
                    }

                    override fun onProcessBackground() {
                        AdvertisingIdClientEntry.setIsBackground(
                            AppStatusMonitor.getProcessLifecycle().isAppBackground(0L)
                        )
                    }

                    // App-level foreground and background changes are ignored; only process-level
                    // ones update the state.
                    override fun onAppForeground() {}
                    override fun onAppBackground() {}
                })
        }.exceptionOrNull()?.let {
            config?.log?.d(TAG, "init SystemApiManager error:$it")
        }
    }
}
