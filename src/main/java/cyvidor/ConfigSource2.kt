/*
 * Config sources; fromValue ignores case and throws NoSuchElementException when no entry matches.
 */
package cyvidor

enum class ConfigSource2(val value: String) {
    CONFIG("CONFIG"),
    GECKO("GECKO"),
    ;

    companion object {
        fun fromValue(value: String) =
            ConfigSource2.values().first { source -> source.value.equals(value, ignoreCase = true) }
    }
}
