/*
 * Runs system cleanup through the CleanUpListener and reports the outcome as a UseCaseResult.
 * execute refuses to clean while params.isInitialized is set: it returns InvalidSequenceOutcome as
 * a success and does not call onCleanUp. Otherwise it calls onCleanUp and returns SuccessOutcome.
 * Anything the call throws is turned into a CleanupError failure instead of propagating.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.entity.cleanup.CleanUpSystemErrorType
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult

class CleanupUseCase(
    val repository: CleanUpListener
) : UseCase2<CleanUpSystemParams, CleanupOutcome, CleanupError> {

    override suspend fun execute(params: CleanUpSystemParams): UseCaseResult<CleanupOutcome, CleanupError> {
        return try {
            if (params.isInitialized) {
                UseCaseResult.Success(CleanupOutcome.InvalidSequenceOutcome)
            } else {
                repository.onCleanUp()
                UseCaseResult.Success(CleanupOutcome.SuccessOutcome)
            }
        } catch (cause: Throwable) {
            when (cause) {
                is CleanUpListener.CleanUpError -> {
                    // This when is used as an expression and has no else branch, so it must name
                    // every CleanUpSystemErrorType value; a new value needs a branch here or the
                    // file stops compiling.
                    when (cause.errorType) {
                        CleanUpSystemErrorType.DeleteDatabase -> UseCaseResult.Failure(CleanupError.DeleteDatabase)
                        // Both preference-clearing errors collapse into the single
                        // ClearPreferences error, so callers cannot tell which store failed.
                        CleanUpSystemErrorType.ClearConfigPreferences,
                        CleanUpSystemErrorType.ClearCrashLogPreferences -> UseCaseResult.Failure(CleanupError.ClearPreferences)
                        CleanUpSystemErrorType.CancelActiveCoroutines -> UseCaseResult.Failure(CleanupError.CancelActiveCoroutines)
                        CleanUpSystemErrorType.ResetGeneralConfig -> UseCaseResult.Failure(CleanupError.ResetGeneralConfig)
                        CleanUpSystemErrorType.ResetOrbucodeConfig -> UseCaseResult.Failure(CleanupError.ResetOrbucodeConfig)
                        CleanUpSystemErrorType.ClearRuntime -> UseCaseResult.Failure(CleanupError.ClearRuntime)
                        CleanUpSystemErrorType.CleanOldComponentInstance -> UseCaseResult.Failure(CleanupError.CleanOldComponentInstance)
                        CleanUpSystemErrorType.CleanNewComponentInstance -> UseCaseResult.Failure(CleanupError.CleanNewComponentInstance)
                        CleanUpSystemErrorType.Unknown -> UseCaseResult.Failure(CleanupError.Unknown)
                    }
                }

                else -> {
                    // Any throwable that is not a CleanUpError becomes Unknown, and its cause is
                    // not carried into the result.
                    UseCaseResult.Failure(CleanupError.Unknown)
                }
            }
        }
    }
}
