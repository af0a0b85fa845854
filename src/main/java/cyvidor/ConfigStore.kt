package cyvidor

import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType

interface ConfigStore {
    /**
     * Clears the configuration from the store.
     */
    fun clear()

    /**
     * Saves the configuration to the store.
     *
     * @param config The configuration to save.
     */
    fun save(config: Config)

    /**
     * Retrieves the configuration from the store.
     *
     * @return The saved configuration.
     */
    fun get(): Config?

    /**
     * Retrieves the version of the configuration from the store.
     *
     * @return The version of the configuration.
     */
    fun getVersion(): String

    /**
     * Each subclass records which ConfigType failed. Only the cause's message is handed to
     * ApiException, and it may be null.
     */
    sealed class ConfigException(throwable: Throwable) : ApiException(throwable.message) {
        class ConfigSaveException(throwable: Throwable, val type: ConfigType) :
            ConfigException(throwable)

        class ConfigLoadException(throwable: Throwable, val type: ConfigType) :
            ConfigException(throwable)

        class ConfigResetException(throwable: Throwable, val type: ConfigType) :
            ConfigException(throwable)

        class ConfigDeleteException(throwable: Throwable, val type: ConfigType) :
            ConfigException(throwable)

    }
}
