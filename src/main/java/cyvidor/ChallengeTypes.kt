package cyvidor

import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.logging.LogParams

/** What ChallengeResolveUseCase reports: a cleanup's reason and return code, and the proof the server asks for. */
data class ResolveChallengeInput(
    val proofType: ProofType,
    val reasonCode: String,
    val returnCode: Int,
    val clientIdentifier: String,
)

/** Why a cleanup report could not be sent. */
enum class ChallengeError {
    ConfigError,
    ResolveError,
    InvalidArgumentError,
    LogError,
    UnknownError,
}

/** A value that a call needs was missing or wrong. */
class InvalidArgumentException(val field: String, message: String) : SdkException("$field: $message")

/** Builds the log upload of a batch of events. */
object LogParamsFactory {
    fun create(events: List<TtpEvent<out Payload>>, type: String, challengeHeaders: Map<String, String> = emptyMap()): LogParams =
        EventMetadata.toLogParams(events, type, challengeHeaders)
}

/** A LogSink over the log uploader: a failed upload throws LogSinkTtpException. */
class LogSenderSink(private val sender: LogSender) : LogSink {
    override suspend fun write(params: LogParams) {
        val result = sender.sendLog(params)
        if (result is TTPResult.Failure) {
            throw LogSink.LogSinkException.LogSinkTtpException(result.error, SdkException("Log upload failed: ${result.error.errorCode}"))
        }
    }
}

/** What went wrong resolving a challenge (SdkError.ChallengeResolveError). */
typealias SdkErrorType = ChallengeError
