/*
 * Fans sandbox lifecycle calls out to the per-channel managers. initChannel gives one config to
 * the app-to-app, system API, network, third-party SDK and web-router managers in that order,
 * while activation and settings updates reach only NetworkManager.
 */
package com.bytedance.privacy.sandbox.channel

import com.bytedance.privacy.sandbox.api.channel.IChannelDispatcher
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.privacy.sandbox.channel.app2app.App2AppManager
import com.bytedance.privacy.sandbox.channel.network.NetworkManager
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager
import com.bytedance.privacy.sandbox.channel.thirdparty.ThirdPartySdkApiManager
import com.bytedance.privacy.sandbox.channel.webrouter.WebRouterManager

object ChannelDispatcher: IChannelDispatcher {

    private const val TAG = "Sandbox_LOG-ChannelDispatcher"

    override fun get() {}

    /**
     * Each call builds a new App2AppManager, and each manager decides from the config whether to
     * switch itself on.
     */
    override fun initChannel(config: SandboxConfig) {
        App2AppManager().init(config)
        SystemApiManager.init(config)
        NetworkManager.init(config)
        ThirdPartySdkApiManager.init(config)
        WebRouterManager.init(config)
    }

    override fun onSandboxActive(isActivated: Boolean, enableStrategy: Int) {
        NetworkManager.onSandboxActive(isActivated, enableStrategy)
    }

    override fun onSettingsUpdate() {
        NetworkManager.onSettingsUpdate()
    }
}
