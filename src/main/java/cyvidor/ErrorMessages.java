package cyvidor;

/**
 * These are format strings whose placeholder count must match the arguments; the unexpected-key
 * message takes the expected type, the received type, then the key.
 */
public final class ErrorMessages {
    /**
     * Error message for parse error when missing key.
     */
    public static final String PARSE_ERROR_MISSING_KEY = "Parse error. No \"%s\" key found";

    /**
     * Error message for parse error when a value of an unexpected type is received for a key.
     */
    public static final String PARSE_ERROR_UNEXPECTED_KEY = "Parse error. An \"%s\" was expected but a \"%s\" was received for key \"%s\"";

    /**
     * Error message for encoding error when invalid key value found.
     */
    public static final String ENCODING_ERROR_INVALID_VALUE = "Encoding error. Invalid key \"%s\" value \"%s\"";

    /**
     * Generic error message for framework app error.
     */
    public static final String FRAMEWORK_APP_ERROR = "An error occurred on framework app";
}
