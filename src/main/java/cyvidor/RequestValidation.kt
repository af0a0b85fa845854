package cyvidor

/**
 * Pairs a proof type with an expiry given in milliseconds.
 */
internal data class RequestValidation(
        val challengeType: ProofType,
        val expiryInMillis: Long
)
