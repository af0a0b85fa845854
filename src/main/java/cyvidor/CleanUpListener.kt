package cyvidor

import ttp.orbu.sdk.app.domain.entity.cleanup.CleanUpSystemErrorType

/** Clears everything the SDK stored and stops what it runs. */
interface CleanUpListener {
    fun onCleanUp()

    sealed class CleanUpError(val errorType: CleanUpSystemErrorType, cause: Throwable) : SdkException(cause.message) {
        class CleanUpFailure(errorType: CleanUpSystemErrorType, cause: Throwable) : CleanUpError(errorType, cause)
    }
}

/** The step of a cleanup that failed. */
enum class CleanupError {
    DeleteDatabase,
    ClearPreferences,
    CancelActiveCoroutines,
    ResetGeneralConfig,
    ResetOrbucodeConfig,
    ClearRuntime,
    CleanOldComponentInstance,
    CleanNewComponentInstance,
    Unknown,
}
