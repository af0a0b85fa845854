/*
 * Carries a configuration payload together with its type, version and signature.
 */
package ttp.orbu.sdk.network.model

data class ConfigurationResponse(
    val payload: String,
    val type: String,
    val version: Int,
    val signature: String,
)
