package ttp.orbu.sdk.configuration.model

import cyvidor.RequestValidation

/**
 * @property configRefreshIntervalMillis in millis
 */
data class GeneralConfig(
    override val version: Int,
    override val type: ConfigType = ConfigType.General,
    val sendInterval: Long,
    val features: List<FeatureSetting>,
    val events: List<EventSetting>,
    val sessionIdHeaderFrequency: SessionIdHeaderFrequency,
    val usRegions: List<String>,
    val serverConfigs: List<ServerConfig>,
    val configRefreshIntervalMillis: Long,
    val refreshConfigOnInactiveState: Boolean,
    val logIdOverride: String?,
    val geckoValidation: GeckoValidation,
    val heartbeatGenericData: Int,
    val requestValidation: RequestValidation,
) : Config {

    /**
     * Case-sensitive name match. With duplicate names, only the first entry counts. A feature
     * missing from the list counts as disabled.
     */
    fun isFeatureEnabled(name: String): Boolean {
        return this.features.find { it.name == name }?.enabled ?: false
    }

}
