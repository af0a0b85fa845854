/*
 * Keeps an in-memory list of ServerConfig entries, seeded from the GeneralConfig when one is
 * given. Callers can read, replace or upsert entries, which are matched by their ServerAPIType
 * name.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig

/**
 * Implementation of [ServerConfigManager] backed by a provided list of [ServerConfig]
 * */
class ServerConfigStore(config: GeneralConfig?) : ServerConfigManager {
    private var serverConfigs: List<ServerConfig>? = config?.serverConfigs

    /**
     * An unknown type, or a missing list, yields a fresh ServerConfig(type) that is not stored.
     */
    override fun getServerConfig(type: ServerAPIType): ServerConfig {
        return serverConfigs?.find {
            it.name == type
        } ?: ServerConfig(type)
    }

    override fun setServerConfigs(serverConfigs: List<ServerConfig>) {
        this.serverConfigs = serverConfigs
    }

    /**
     * An entry with the same name is replaced in place, keeping the list order; otherwise the
     * entry is appended, and a null list becomes a one-element list.
     */
    override fun upsertServerConfig(serverConfig: ServerConfig) {
        serverConfigs?.let { currentConfigs ->
            if(currentConfigs.any { it.name == serverConfig.name }) {
                serverConfigs = currentConfigs.map {
                    if (it.name == serverConfig.name) {
                        serverConfig
                    } else {
                        it
                    }
                }
            } else {
                val updatedList = currentConfigs.toMutableList()
                updatedList.add(serverConfig)
                serverConfigs = updatedList
            }
        } ?: run {
            serverConfigs = listOf(serverConfig)
        }
    }
}
