/*
 * Runs one fetch of the external general config and traces it. When the result is Success wrapping
 * Updated, it asks the sandbox manager to apply the general config. Any other result is only
 * logged.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ConfigType

class GeneralConfigFetchJob(private val sandboxManager: SandboxManager2) {
    suspend fun run() {
        var tt = Tracer.startTrace()
        val state = ServiceLocator.components().useCases().getExternalGeneralConfig().invoke()
        val func2 = "${sandboxManager.TAG}.GetExternalGeneralConfigUseCase"
        Tracer.getInstance().trace(func2, tt, true, sandboxManager.TAG)
        if (state is UseCaseResult.Success) {
            when (state.value) {
                is ExternalConfigResult.Updated -> {
                    sandboxManager.onConfigLoaded(ConfigType.General)
                }

                else -> {}
            }
        }
        Logger2.logi("${sandboxManager.TAG}.loadCloudConfigV15().GetExternalGeneralConfigUseCase -> Result: $state", sandboxManager.TAG)
    }
}
