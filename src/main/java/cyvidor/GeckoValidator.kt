/*
 * Declares a suspending check that turns an input string into a ConfigResult, and the exception it
 * throws, which carries a GeckoValidationError.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationError

interface GeckoValidator {
    @Throws(ValidationException.InvalidValidationError::class)
    suspend fun validate(input: String): ConfigResult

    sealed class ValidationException(val error: GeckoValidationError) : ApiException() {
        class InvalidValidationError(validationError: GeckoValidationError) : ValidationException(validationError)
    }
}
