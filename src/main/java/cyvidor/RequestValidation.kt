package cyvidor

/**
 * Pairs a proof type with an expiry given in milliseconds.
 */
data class RequestValidation(
        val challengeType: ProofType,
        val expiryInMillis: Long
) {
    companion object {
        /** The names the built-in defaults use. */
        operator fun invoke(proofType: ProofType, timeoutMs: Long) = RequestValidation(proofType, timeoutMs)
    }
}
