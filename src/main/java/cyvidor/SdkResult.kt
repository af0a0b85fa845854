/*
 * Closed set of SDK operation outcomes. Cases without data are singleton objects, while the rest
 * carry the ids, types or event lists involved plus a TTPErrorCode or ChallengeError, so callers
 * can branch exhaustively with when.
 */
package cyvidor

import ttp.orbu.sdk.constants.TTPErrorCode

/**
 * Represents the result of a Sdk operations
 */
sealed class SdkResult {
    object Unknown : SdkResult()
    object Unauthorized : SdkResult()

    object Unavailable : SdkResult()
    data class AddSentEventError(val id: String, val type: String): SdkResult()
    data class DeleteEventError(val id: String, val type: String): SdkResult()
    data class SendLogError(val events: List<String>, val kind: String, val ttpErrorCode: TTPErrorCode) : SdkResult()
    data class SendSampleError(val id: String, val ttpErrorCode: TTPErrorCode) : SdkResult()
    data class GetChallengeError(val ttpErrorCode: TTPErrorCode) : SdkResult()
    data class ChallengeResolveError(val error: ChallengeError) : SdkResult()
    object Offline : SdkResult()
    object Timeout : SdkResult()
}
