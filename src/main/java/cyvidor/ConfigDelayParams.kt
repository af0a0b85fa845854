/*
 * Carries one Boolean option, useInitialDelay, which is true unless given.
 */
package cyvidor

data class ConfigDelayParams(
    val useInitialDelay: Boolean = true
)
