/*
 * Builds a fixed fallback boot configuration. It holds an AgConfig made of two default NetConfigs
 * with an empty list, plus five NetConfig entries, each with one host, one path and a label.
 */
package com.bytedance.lvpro.ttp.config

import com.jalnemex.core.config.AgConfig
import com.jalnemex.core.config.BootConfig
import com.jalnemex.core.config.NetConfig

object NetworkModelConfig {

    /**
     * Builds new objects on every call, so results from separate calls share no instances.
     */
    fun getDefaultCCBootConfig(): BootConfig {
        val ag = AgConfig(NetConfig(), NetConfig(), emptyList())

        return BootConfig(
            ag,
            listOf(
                NetConfig(listOf("203.0.113.1"), listOf("/q"), "http_dns"),
                NetConfig(listOf("203.0.113.2"), listOf("/q"), "http_dns"),
                NetConfig(listOf("203.0.113.3"), listOf("/q"), "http_dns"),
                NetConfig(listOf("dns.google.com"), listOf("/resolve"), "google_dns"),
                NetConfig(listOf("oauth2.googleapis.com"), listOf("/token"), "google_auth")
            )
        )
    }
}
