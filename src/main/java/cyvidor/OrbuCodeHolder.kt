/*
 * Holds the code configuration and its hash in companion fields, so all instances share them; both
 * are first loaded from ConfigRepository2 when the class initializes.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig

class OrbuCodeHolder : ConfigProvider {
    companion object {
        @Volatile
        private var orbuCodeConfig: OrbuCodeConfig =
                ConfigRepository2.instance.getConfig(ConfigType.OrbuCode) as OrbuCodeConfig

        @Volatile private var orbuHash: String = orbuCodeConfig.orbuHash
    }

    /**
     * Only the config is replaced, and getVersion keeps returning the old hash until refreshHash
     * or reload runs.
     */
    override fun setConfig(config: Config) {
        orbuCodeConfig = config as OrbuCodeConfig
    }

    override fun reload() {
        orbuCodeConfig = ConfigRepository2.instance.getConfig(ConfigType.OrbuCode) as OrbuCodeConfig
        orbuHash = orbuCodeConfig.orbuHash
    }

    fun getConfig(): OrbuCodeConfig = orbuCodeConfig

    override fun get(): Config = orbuCodeConfig

    override fun getVersion(): String = orbuHash

    override fun refreshHash() {
        orbuHash = orbuCodeConfig.orbuHash
    }
}
