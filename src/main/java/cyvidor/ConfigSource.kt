package cyvidor

import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType

/** A source of a configuration of each type (the built-in defaults). */
interface ConfigSource {
    fun getConfig(configType: ConfigType): Config
}

/**
 * Holds the configuration of one type that is in force, and its version. get() starts with the
 * built-in defaults; reset() goes back to them.
 */
interface ConfigurationHandler {
    fun get(): Config

    fun save(config: Config)

    fun getVersion(): String

    /** Makes the version follow the config now held. */
    fun updateVersion()

    /** Back to the built-in config. */
    fun reset()
}

/** The General config in force; one shared instance. */
class GeneralConfigStore : ConfigurationHandler {
    val generalConfig: Config get() = config

    override fun get(): Config = config

    override fun save(config: Config) {
        GeneralConfigStore.config = config
    }

    override fun getVersion(): String = version

    override fun updateVersion() {
        version = config.version.toString()
    }

    override fun reset() = clear()

    fun clear() {
        config = ConfigRepository2.getConfig(ConfigType.General)
        updateVersion()
    }

    companion object {
        @Volatile
        @JvmStatic
        var config: Config = ConfigRepository2.getConfig(ConfigType.General)

        @Volatile
        private var version: String = config.version.toString()

        val generalConfig: Config get() = config
    }
}

/** A handler that reloads its config from the built-in defaults and refreshes its hash. */
interface ConfigProvider : ConfigurationHandler {
    fun setConfig(config: Config)

    fun reload()

    fun refreshHash()

    override fun save(config: Config) = setConfig(config)

    override fun updateVersion() = refreshHash()

    override fun reset() = reload()
}

/** The General config in force (the global holder other parts read). */
typealias ConfigHolder = GeneralConfigStore
