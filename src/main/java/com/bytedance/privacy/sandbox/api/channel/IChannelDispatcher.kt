/*
 * Contract for channel dispatch, taking a SandboxConfig, activation state with an Int strategy,
 * and settings updates.
 */
package com.bytedance.privacy.sandbox.api.channel

import com.bytedance.privacy.sandbox.api.config.SandboxConfig

interface IChannelDispatcher {
    fun initChannel(config: SandboxConfig)

    fun onSandboxActive(isActivated: Boolean, enableStrategy: Int)

    fun onSettingsUpdate()

    fun get()

}
