/*
 * Suspending resolver from DataType to ChallengeData, with a sealed ApiException that carries a
 * TTPErrorCode.
 */
package cyvidor

import ttp.orbu.sdk.constants.TTPErrorCode

interface ErrorHandler {
    suspend fun resolve(request: DataType): ChallengeData
    sealed class ErrorResult(val errorCode: TTPErrorCode) : ApiException() {
        class CodeErrorResult(code: TTPErrorCode) : ErrorResult(code)
    }
}
