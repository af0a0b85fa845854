/*
 * Declares a suspending check of a package's GeckoManifest that returns nothing, so callers learn
 * of failure through InvalidGeckoValidation, which carries a GeckoValidationError.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationError

interface GeckoValidator3 {
    @Throws(GeckoValidationException.InvalidGeckoValidation::class)
    suspend fun validate(
        packageName: String,
        geckoManifest: GeckoManifest,
    )

    sealed class GeckoValidationException(
        val validationError: GeckoValidationError,
    ) : SdkException() {
        class InvalidGeckoValidation(
            validationError: GeckoValidationError,
        ) : GeckoValidationException(validationError = validationError)
    }
}
