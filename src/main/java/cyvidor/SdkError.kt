/*
 * Closed set of error and status values. Because the class is sealed, a when over SdkError can
 * cover every case without an else branch, and adding a case makes those checks incomplete.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.constants.TTPErrorCode

sealed class SdkError {
    data class ConfigNotAvailable(val configType: ConfigType) : SdkError()
    object NoDetailState : SdkError()
    data class CannotReadFeatureAvailability(val feature: String) : SdkError()
    /**
     * Path-based cases carry isFolder, so one case covers both a file and a folder at that path.
     */
    data class InvalidLocationState(val path: String, val isFolder: Boolean) : SdkError()
    data class CantDetectLocationChanges(val path: String, val isFolder: Boolean) : SdkError()
    data class UpdateFileChangesError(val path: String, val isFolder: Boolean) : SdkError()
    data class CannotListAllFolder(val path: String) : SdkError()
    data class CannotListAllFiles(val path: String) : SdkError()
    data class UpdateFileChangesErrorAfterInvalidCrashlogService(val ttpErrorCode: TTPErrorCode) : SdkError()
    data class GetChallengeError(val ttpErrorCode: TTPErrorCode) : SdkError()
    data class ChallengeResolveError(val error: SdkErrorType) : SdkError()
    data class ImpossibleToSendCrashLogEvent(val ttpErrorCode: TTPErrorCode) : SdkError()
    data class InvalidCrashlogService(val ttpErrorCode: TTPErrorCode) : SdkError()
    /**
     * These four singletons hold no data, so each has only one instance.
     */
    object StartedState : SdkError()
    object IdleState : SdkError()
    object DoneState : SdkError()
    object ClosedState : SdkError()
}
