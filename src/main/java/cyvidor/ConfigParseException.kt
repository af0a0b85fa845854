/*
 * Exception for configuration validation failures, with a message built from its
 * ValidationFailure. When no argument is given, including from Java through JvmOverloads, it
 * reports FrameworkError.
 */
package cyvidor

class ConfigParseException @JvmOverloads constructor(
    val type: ValidationFailure = ValidationFailure.FrameworkError
) : SdkException(type.message) {

    companion object {
        /**
         * Fills each template with the failure's fields; for example, MissingKey with key "port"
         * gives: Parse error. No "port" key found.
         */
        private val ValidationFailure.message: String
            get() = when (this) {
                is ValidationFailure.FrameworkError -> "An error occurred on framework app"
                is ValidationFailure.MissingKey -> "Parse error. No \"%s\" key found".format(key)
                is ValidationFailure.ParseError -> ("Parse error. An \"%s\" " +
                        "was expected but a \"%s\" was received for key \"%s\"").format(
                            expectedType.label,
                            receivedType.label,
                            key
                        )

                is ValidationFailure.EncodingError -> "Encoding error. Invalid key \"%s\" value \"%s\"".format(
                    key,
                    value
                )
            }
    }
}
