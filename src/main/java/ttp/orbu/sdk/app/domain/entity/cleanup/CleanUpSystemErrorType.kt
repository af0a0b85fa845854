/*
 * Ten constants, nine named steps plus Unknown, with no fields; callers tell them apart by
 * identity or name.
 */
package ttp.orbu.sdk.app.domain.entity.cleanup

/** The cleanup step that failed. */
enum class CleanUpSystemErrorType {
    DeleteDatabase,
    ClearConfigPreferences,
    ClearCrashLogPreferences,
    CancelActiveCoroutines,
    ResetGeneralConfig,
    ResetOrbucodeConfig,
    ClearRuntime,
    CleanOldComponentInstance,
    CleanNewComponentInstance,
    Unknown
}
