/*
 * Validation levels, each tied to its lowercase string form.
 */
package ttp.orbu.sdk.configuration.model

enum class GeckoValidation(val value: String) {
    NONE("none"),
    STRUCTURE("structure"),
    SIGNED("signed"),
    PRODUCTION("production");

    companion object {
        /**
         * Matching ignores case, so "Signed" gives SIGNED, and unknown strings give null.
         */
        fun fromString(value: String) = GeckoValidation.values().find {
            it.value.equals(value, ignoreCase = true)
        }
    }
}
