/*
 * Holds the general settings as one immutable value, with type fixed to ConfigType.General unless
 * a caller passes another. The same data can be built three ways: the primary constructor, a
 * secondary constructor that takes the built-in defaults' argument names, and an invoke factory
 * that takes the parser's names. Both forward their arguments by position to the primary
 * constructor, so the argument order, not the names, decides which field each value lands in. For
 * example, the defaults' blackListedCountries becomes usRegions, foundInLastSeconds becomes
 * configRefreshIntervalMillis, and flags becomes heartbeatGenericData.
 */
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

    /** The names the built-in defaults use. */
    constructor(
        version: Int,
        configDelayMillis: Long,
        featureSettings: List<FeatureSetting>,
        eventSettings: List<EventSetting>,
        headerSessionIdFrequency: SessionIdHeaderFrequency,
        blackListedCountries: List<String>,
        serverConfig: List<ServerConfig>,
        foundInLastSeconds: Long,
        permitChangingSamplingInterval: Boolean,
        installationId: String?,
        geckoValidation: GeckoValidation,
        flags: Int,
        requestValidation: RequestValidation,
    ) : this(
        version, ConfigType.General, configDelayMillis, featureSettings, eventSettings, headerSessionIdFrequency,
        blackListedCountries, serverConfig, foundInLastSeconds, permitChangingSamplingInterval, installationId,
        geckoValidation, flags, requestValidation,
    )

    /**
     * invoke lets callers write GeneralConfig(...) with these names, including an explicit type;
     * refreshIntervalInMS fills configRefreshIntervalMillis and refreshDuringNonActiveState fills
     * refreshConfigOnInactiveState.
     */
    companion object {
        /** The names the config parser uses. */
        operator fun invoke(
            version: Int,
            type: ConfigType,
            sendInterval: Long,
            features: List<FeatureSetting>,
            events: List<EventSetting>,
            sessionIdHeaderFrequency: SessionIdHeaderFrequency,
            usRegions: List<String>,
            serverConfigs: List<ServerConfig>,
            refreshIntervalInMS: Long,
            refreshDuringNonActiveState: Boolean,
            logIdOverride: String?,
            geckoValidation: GeckoValidation,
            heartbeatGenericData: Int,
            requestValidation: RequestValidation,
        ) = GeneralConfig(
            version, type, sendInterval, features, events, sessionIdHeaderFrequency, usRegions, serverConfigs,
            refreshIntervalInMS, refreshDuringNonActiveState, logIdOverride, geckoValidation, heartbeatGenericData,
            requestValidation,
        )
    }

    fun isFeatureEnabled(name: String): Boolean {
        // Takes the first setting whose name matches exactly, so any later duplicate is ignored; a
        // missing name or an empty feature list reads as disabled.
        return this.features.find { it.name == name }?.enabled ?: false
    }

}
