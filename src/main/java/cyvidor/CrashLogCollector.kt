/*
 * Logs each crash log processing result from the use case flow, with success and error results at
 * info level and tagged with the sandbox manager's TAG. collectCrashLogs passes one instance of it
 * to collect().
 */
package cyvidor

import kotlinx.coroutines.flow.FlowCollector
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult

class CrashLogCollector(private val sandboxManager: SandboxManager2): FlowCollector<UseCaseResult<*, *>> {
    override suspend fun emit(value: UseCaseResult<*, *>) {
        // The success and error branches only log; no result changes any state.
        when (value) {
            is UseCaseResult.Success<*> -> {
                Logger2.logi("${sandboxManager.TAG}.activateSchedulers -> CrashLogProcessUseCase Success Result: ${value.value}", sandboxManager.TAG)
            }
            is UseCaseResult.Error<*> -> {
                Logger2.logi("${sandboxManager.TAG}.activateSchedulers -> CrashLogProcessUseCase Error Result: ${value.error}", sandboxManager.TAG)
            }
        }
    }
}
