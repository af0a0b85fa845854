/*
 * Logs each result that the event handler use case flow emits, with success and error results at
 * info level and tagged with the manager's TAG. activateSchedulers uses it when the initial delay
 * mode is off.
 */
package cyvidor

import kotlinx.coroutines.flow.FlowCollector
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult

class SchedulerEventCollector(private val sandboxManager: SandboxManager2): FlowCollector<UseCaseResult<*, *>> {
    override suspend fun emit(value: UseCaseResult<*, *>) {
        // Both branches only log; no result changes scheduler state.
        when (value) {
            is UseCaseResult.Success<*> -> {
                Logger2.logi("${sandboxManager.TAG}.activateSchedulers -> EventHandlerUseCase Success Result: ${value.value}", sandboxManager.TAG)
            }
            is UseCaseResult.Error<*> -> {
                Logger2.logi("${sandboxManager.TAG}.activateSchedulers -> EventHandlerUseCase Error Result: ${value.error}", sandboxManager.TAG)
            }
        }
    }
}
