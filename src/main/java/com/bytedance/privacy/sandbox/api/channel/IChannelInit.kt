/*
 * Pairs an enable check with config-based channel initialization.
 */
package com.bytedance.privacy.sandbox.api.channel

import com.bytedance.privacy.sandbox.api.config.SandboxConfig

interface IChannelInit {
    fun isInitEnable(): Boolean
    fun init(config: SandboxConfig)

}
