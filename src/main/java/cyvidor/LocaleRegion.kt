/*
 * Parses region strings case-insensitively against the constant names, so "US" or "NONUS" match
 * and any other text yields null.
 */
package cyvidor

enum class LocaleRegion {
    us,
    nonUs,
    migrated;

    companion object {
        fun fromValue(value: String): LocaleRegion? {
            val lower = value.lowercase()
            return when (lower) {
                us.name.lowercase() -> us
                nonUs.name.lowercase() -> nonUs
                migrated.name.lowercase() -> migrated
                else -> null
            }
        }
    }
}
