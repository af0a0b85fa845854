package ttp.orbu.sdk.app.domain.entity.gecko

/** Why a Gecko package failed validation. */
enum class GeckoValidationError {
    InvalidManifest,
    PathDoesNotExist,
    UnableToBuildManifest
}

/** How strictly a Gecko package is checked (the configured GeckoValidation, by value). */
enum class GeckoValidationType(val value: String) {
    NONE("none"),
    STRUCTURE("structure"),
    SIGNED("signed"),
    PRODUCTION("production");

    companion object {
        @JvmStatic
        fun fromValue(value: String): GeckoValidationType? = values().find { it.value.equals(value, ignoreCase = true) }
    }
}

/** The kind of Gecko package a manifest describes. */
enum class GeckoPackageType(val value: String) {
    FULL("full"),
    PATCH("patch");

    companion object {
        @JvmStatic
        fun fromValue(value: String): GeckoPackageType? = values().find { it.value.equals(value, ignoreCase = true) }
    }
}
