/*
 * Declares the per-API server settings store with three abstract operations. The four default
 * methods only forward to them, so an implementation needs to override just those three.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig

/** The server settings (base URL, timeouts, payload limit, API version) of each remote API. */
interface ServerConfigManager {
    fun getServerConfig(type: ServerAPIType): ServerConfig

    fun setServerConfigs(serverConfigs: List<ServerConfig>)

    fun upsertServerConfig(serverConfig: ServerConfig)

    fun getApiConfig(type: ServerAPIType): ServerConfig = getServerConfig(type)

    fun get(type: ServerAPIType): ServerConfig = getServerConfig(type)

    fun save(serverConfig: ServerConfig) = upsertServerConfig(serverConfig)

    fun updateServerConfigs(serverConfigs: List<ServerConfig>) = setServerConfigs(serverConfigs)
}

/**
 * Lets callers use the Impl name for ServerConfigStore.
 */
typealias ServerConfigManagerImpl = ServerConfigStore
