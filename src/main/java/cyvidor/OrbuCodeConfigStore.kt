/*
 * A ConfigStore for the OrbuCode config that hands reads, writes and version handling to a
 * ConfigurationHandler, which is an OrbuCodeHolder by default. Each override logs any failure and
 * rethrows it, wrapped in a ConfigStore.ConfigException tagged with ConfigType.OrbuCode.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig

class OrbuCodeConfigStore(
    val configurationHandler: ConfigurationHandler = OrbuCodeHolder()
) : ConfigStore {

    /** The OrbuCode config in force and its hash, shared by every store. */
    companion object {
        /**
         * These values are read through a fresh OrbuCodeHolder on each access, not through any
         * store's configurationHandler.
         */
        val config: OrbuCodeConfig get() = OrbuCodeHolder().getConfig()

        val hash: String get() = OrbuCodeHolder().getVersion()

        /** Back to the built-in OrbuCode config. */
        fun clear() = OrbuCodeHolder().reload()
    }

    override fun get(): OrbuCodeConfig {

        runCatching {
            // The cast throws if the handler returns another Config type, and that failure is
            // wrapped like any other.
            return configurationHandler.get() as OrbuCodeConfig

        }.getOrElse { error ->
            LOGGER.loge("Getting current Orbucode config error", logTag(), error)
            throw ConfigStore.ConfigException.ConfigSaveException(error, ConfigType.OrbuCode)
        }
    }

    override fun save(config: Config) {

        runCatching {
            // A config that is not an OrbuCodeConfig fails at this cast, before the handler
            // receives it.
            configurationHandler.save(config as OrbuCodeConfig)

        }.onFailure { error ->
            LOGGER.loge("Setting current Orbucode config error", logTag(), error)
            throw ConfigStore.ConfigException.ConfigLoadException(error, ConfigType.OrbuCode)
        }
    }

    override fun getVersion(): String {

        runCatching {
            return configurationHandler.getVersion()

        }.getOrElse { error ->
            LOGGER.loge("Error in getting current Orbucode config public version", logTag(), error)
            throw ConfigStore.ConfigException.ConfigDeleteException(error, ConfigType.OrbuCode)
        }
    }

    override fun clear() {

        runCatching {
            // Clearing here only calls updateVersion on the handler; it does not call the
            // companion's reload.
            configurationHandler.updateVersion()

        }.onFailure { error ->
            LOGGER.loge("Updating Orbucode config public version", logTag(), error)
            throw ConfigStore.ConfigException.ConfigResetException(error, ConfigType.OrbuCode)
        }
    }
}
