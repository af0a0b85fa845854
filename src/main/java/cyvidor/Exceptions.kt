package cyvidor

/** Base of the SDK's API-level failures (network, storage, config). */
open class ApiException(message: String? = null) : Exception(message)

/** Base of the SDK's internal failures. */
open class SdkException(message: String? = null) : Exception(message)

/** Why a JSON document could not be read into a model; ConfigParseException words each case. */
sealed class ValidationFailure {
    object FrameworkError : ValidationFailure()
    data class MissingKey(val key: String) : ValidationFailure()
    data class ParseError(val key: String, val expectedType: ValueType2, val receivedType: ValueType2) : ValidationFailure()
    data class EncodingError(val key: String, val value: String) : ValidationFailure()
}
