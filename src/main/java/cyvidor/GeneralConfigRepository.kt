/*
 * Adapts a ConfigurationHandler to the ConfigStore interface for the general configuration. Each
 * operation forwards to the handler. Any Throwable the handler raises is logged under the config
 * tag and rethrown as a ConfigStore.ConfigException subtype that carries the original cause and
 * ConfigType.General.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.GeneralConfig

class GeneralConfigRepository(
    private val configurationHandler: ConfigurationHandler
) : ConfigStore {
    override fun get(): GeneralConfig {
        return try {
            // Because of the unchecked cast, a stored Config of another type fails here with
            // ClassCastException, which is wrapped like any handler error.
            configurationHandler.get() as GeneralConfig
        } catch (e: Throwable) {
            Logger.loge("Getting current General config error", LogTags.configTag(), e)
            throw ConfigStore.ConfigException.ConfigSaveException(e, ConfigType.General)
        }
    }

    override fun save(config: Config) {
        try {
            configurationHandler.save(config as GeneralConfig)
        } catch (e: Throwable) {
            Logger.loge("Setting current General config error", LogTags.configTag(), e)
            throw ConfigStore.ConfigException.ConfigLoadException(e, ConfigType.General)
        }
    }

    override fun getVersion(): String {
        return try {
            configurationHandler.getVersion()
        } catch (e: Throwable) {
            Logger.loge("Error in getting current General config public version", LogTags.configTag(), e)
            throw ConfigStore.ConfigException.ConfigDeleteException(e, ConfigType.General)
        }
    }

    /**
     * Clearing removes no data here; it only calls updateVersion on the handler.
     */
    override fun clear() {
        try {
            configurationHandler.updateVersion()
        } catch (e: Throwable) {
            Logger.loge("Updating general config public version", LogTags.configTag(), e)
            throw ConfigStore.ConfigException.ConfigResetException(e, ConfigType.General)
        }
    }
}
