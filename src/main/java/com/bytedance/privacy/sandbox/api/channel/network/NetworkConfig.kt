/*
 * Builds a fallback boot configuration whose nested network settings are all default-constructed
 * and whose lists are empty.
 */
package com.bytedance.privacy.sandbox.api.channel.network

import com.jalnemex.core.config.AgConfig
import com.jalnemex.core.config.BootConfig
import com.jalnemex.core.config.NetConfig

object NetworkConfig {
    /**
     * Returns a new instance on each call.
     */
    fun getDefaultBootConfig() : BootConfig {
        val config = AgConfig(
            NetConfig(),
            NetConfig(),
            listOf()
        )
        return BootConfig(
            config,
            listOf()
        )
    }
}
