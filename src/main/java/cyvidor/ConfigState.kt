/*
 * Represents config state; its only case wraps a loaded Config.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.Config

sealed class ConfigState {
    data class ConfigLoaded(val config: Config) : ConfigState()
}
