package ttp.orbu.sdk.constants

/**
 * Why a server call failed: an HTTP status the SDK treats specially, or a local failure (negative).
 */
enum class TTPErrorCode(val value: Int) {
    Unknown(-1),
    RequestSizeLargerThanAllowed(413),
    RequestThrottledInternally(-429),
    RateLimitExceeded(429),
    Unauthorized(401),
    Forbidden(403),
    UnknownHostException(-2),
    IOException(-3),
    Exception(-4);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): TTPErrorCode = values().find { it.value == code } ?: Unknown
    }
}
