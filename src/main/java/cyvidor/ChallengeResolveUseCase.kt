/*
 * Writes one cleanup log entry built from the input's reason code, return code and client
 * identifier. When the proof type is HashCash, it can also attach the solved challenge. execute
 * builds these extra fields first, then passes the event list, the "cleanup" tag and the fields to
 * LogParamsFactory, and hands the request to loggingRepository. Anything thrown along the way is
 * caught and mapped to a ChallengeError, so callers get an Error result instead of an exception.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult

class ChallengeResolveUseCase internal constructor(
    private val loggingRepository: LogSink,
    private val getChallengeRepository: ErrorHandler,
    private val challengeResolveRepository: ResolveChallengeRepository,
) : UseCase2<ResolveChallengeInput, Unit, ChallengeError> {
    override suspend fun execute(params: ResolveChallengeInput): UseCaseResult<Unit, ChallengeError> {
        return try {
            // This runs before the log request is built, so a failure while fetching or resolving
            // the challenge stops execution and nothing is written.
            val additionalParams = createAdditionalParams(params.proofType)
            val cleanupEvents = listOf(
                CleanupEvent(
                    metadata = CleanupEvent.Metadata(
                        reasonCode = params.reasonCode,
                        returnCode = params.returnCode,
                        clientIdentifier = params.clientIdentifier,
                    )
                ),
            )
            val logRequest = LogParamsFactory.create(cleanupEvents, "cleanup", additionalParams)
            loggingRepository.write(logRequest)
            UseCaseResult.Success(Unit)
        } catch (exception: Throwable) {
            // Every Throwable lands here, including those from createAdditionalParams, so execute
            // returns a result rather than throwing.
            UseCaseResult.Error(exception.toLoggingError())
        }
    }

    /**
     * The first branch whose runtime type matches wins. Any type not listed, for example a plain
     * IllegalStateException, becomes UnknownError.
     */
    private fun Throwable.toLoggingError(): ChallengeError {
        return when (this) {
            is ConfigStore.ConfigException -> ChallengeError.ConfigError
            is ResolveChallengeRepository.ResolveException.ResolveTtpException -> ChallengeError.ResolveError
            is ErrorHandler.ErrorResult.CodeErrorResult,
            is InvalidArgumentException,
            -> ChallengeError.InvalidArgumentError
            is LogSink.LogSinkException.LogSinkTtpException -> ChallengeError.LogError
            else -> ChallengeError.UnknownError
        }
    }

    /**
     * Returns an empty map for any proof type except HashCash, or when the fetched challenge type
     * is None. Otherwise it returns three entries: the type's uuid, the resolver's output and the
     * seed id as text.
     */
    private suspend fun createAdditionalParams(proofType: ProofType): Map<String, String> {
        // Only Hashcash is currently supported
        if (proofType != ProofType.HashCash) return emptyMap()
        val challengeResult = getChallengeRepository.resolve(DataType.Logs)
        return when (challengeResult.challengeType) {
            ProofType.None -> emptyMap()
            else -> {
                // The seed is checked before resolving. A null seed throws
                // InvalidArgumentException, which toLoggingError turns into InvalidArgumentError.
                if (challengeResult.seedId == null)
                    throw InvalidArgumentException("seedId", "Seed Id cannot be null")
                val hashCashResult = challengeResolveRepository.resolveChallenge(challengeResult)
                mapOf(
                    "challenge_id" to challengeResult.challengeType.uuid,
                    "challenge_result" to hashCashResult,
                    "challenge_seed_id" to challengeResult.seedId.toString(),
                )
            }
        }
    }
}
