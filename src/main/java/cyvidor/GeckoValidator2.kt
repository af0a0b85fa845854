package cyvidor

import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationError

interface GeckoValidator2 {
    /**
     * Validates the gecko package at the given location.
     *
     * @param input a string file path of the gecko package
     * @return [GeckoManifest]
     * @throws [GeckoValidationException] in case validation has failed
     */
    @Throws(GeckoValidationException.InvalidGeckoValidationException::class)
    suspend fun validate(input: String): GeckoManifest

    /**
     * This is sealed, so matches over it are exhaustive. The only subtype carries the
     * GeckoValidationError given at construction.
     */
    sealed class GeckoValidationException(
        val validationError: GeckoValidationError,
    ) : ApiException() {
        class InvalidGeckoValidationException(
            validationError: GeckoValidationError,
        ) : GeckoValidationException(validationError)
    }
}
