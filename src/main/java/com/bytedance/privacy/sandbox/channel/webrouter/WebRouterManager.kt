/*
 * Turns on web router and hybrid monitoring when the sandbox switch allows it, reading settings
 * from SandboxManager's config. If WebInterceptManager is not yet initialized, init defers by
 * registering WebRouterInitObserver, whose callback runs initMonitor.
 */
package com.bytedance.privacy.sandbox.channel.webrouter

import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.channel.IChannelInit
import com.bytedance.privacy.sandbox.api.channel.webrouter.WebRouterModel
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.privacy.sandbox.channel.webrouter.monitor.HybridMonitor
import com.bytedance.privacy.sandbox.channel.webrouter.monitor.WebRouterMonitor
import com.bytedance.privacy.webview.intercept.WebInterceptManager

object WebRouterManager : IChannelInit {
    private const val TAG = "Sandbox_LOG-WebRouterManager"

    internal fun getWebRouterModel(): WebRouterModel?  =
        SandboxManager.config?.sandboxSettingsModel?.sandboxModelConfig?.invoke()?.webRouterModel

    /**
     * Reads SandboxManager.config, not the config passed to init; a null anywhere in the chain
     * counts as disabled.
     */
    override fun isInitEnable(): Boolean {
        return SandboxManager.config?.sandboxSettingsModel?.sandboxChannelSwitchConfig?.invoke()?.sandboxWebRouterEnable == true
    }

    override fun init(config: SandboxConfig) {
        if (!isInitEnable()) {
            config.log.e(TAG, "WebRouterManager not init, isInitEnable = ${isInitEnable()}")
            return
        }
        if (WebInterceptManager.isInitialized()) {
            initMonitor()
        } else {
            WebInterceptManager.addInitObserver(WebRouterInitObserver())
        }
    }

    /**
     * Starts WebRouterMonitor before HybridMonitor; HybridMonitor itself returns early unless the
     * web router model enables it.
     */
    internal fun initMonitor() {
        WebRouterMonitor.init()
        HybridMonitor.init()
        SandboxManager.config?.log?.d(
            TAG,
            "WebRouterManager initMonitor has initialized"
        )
    }
}
