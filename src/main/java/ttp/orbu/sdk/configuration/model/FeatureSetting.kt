/*
 * Named on/off flag, looked up by exact name in GeneralConfig.isFeatureEnabled.
 */
package ttp.orbu.sdk.configuration.model

data class FeatureSetting(
    val name: String,
    val enabled: Boolean,
)
