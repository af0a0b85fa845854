package cyvidor

/**
 * Constructing with no arguments keeps the initial delay turned on.
 */
internal data class ConfigDelayParams(
    val useInitialDelay: Boolean = true
)
