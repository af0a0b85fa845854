/*
 * Converts a LocaleRegion to its enum name and back. A null region becomes an empty string, and
 * any name that valueOf rejects becomes null.
 */
package cyvidor

class EnumNameConverter {

    fun nameOf(locale: LocaleRegion?): String {
        return locale?.name ?: ""
    }

    fun fromName(value: String): LocaleRegion? {
        return try {
            LocaleRegion.valueOf(value)
        } catch (e: Throwable) {
            null
        }
    }

}
