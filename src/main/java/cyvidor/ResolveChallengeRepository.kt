package cyvidor

import java.security.MessageDigest

/** What a challenge is fetched for. */
typealias DataType = ProcessingRequest

/** Solves a server challenge; the answer goes with the upload as challenge_result. */
interface ResolveChallengeRepository {
    suspend fun resolve(challenge: ChallengeData): String

    suspend fun resolveChallenge(challenge: ChallengeData): String = resolve(challenge)

    sealed class ResolveException(message: String) : ApiException(message) {
        class ResolveTtpException(message: String) : ResolveException(message)
    }
}

/**
 * HashCash proof of work: the smallest counter n for which SHA-256 of "token:n" starts with at
 * least requestedLeadingZeros zero bits. The answer is n in decimal.
 */
class HashCashResolver(private val maxAttempts: Long = 1L shl 32) : ResolveChallengeRepository {
    override suspend fun resolve(challenge: ChallengeData): String {
        val token = challenge.token
            ?: throw ResolveChallengeRepository.ResolveException.ResolveTtpException("Challenge token cannot be null")
        val zeros = challenge.requestedLeadingZeros ?: 0
        val digest = MessageDigest.getInstance("SHA-256")
        var counter = 0L
        while (counter < maxAttempts) {
            if (leadingZeroBits(digest.digest("$token:$counter".toByteArray())) >= zeros) return counter.toString()
            counter++
        }
        throw ResolveChallengeRepository.ResolveException.ResolveTtpException("No HashCash answer within $maxAttempts attempts")
    }

    private fun leadingZeroBits(hash: ByteArray): Int {
        var bits = 0
        for (b in hash) {
            val v = b.toInt() and 0xff
            if (v == 0) {
                bits += 8
            } else {
                return bits + Integer.numberOfLeadingZeros(v) - 24
            }
        }
        return bits
    }
}
