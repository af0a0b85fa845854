/*
 * Runs one fetch of the external code config. When the result is Success wrapping Updated, it has
 * the sandbox manager rebuild the runtime through onConfigLoaded before it stops the trace, so the
 * traced time includes that rebuild. Every result is logged.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ConfigType

class OrbuCodeConfigFetchJob(private val sandboxManager: SandboxManager2) {
    suspend fun run() {
        val t = Tracer.startTrace()

        val orbuCodeResult =
            ServiceLocator.components().useCases().getExternalOrbucodeConfig().invoke()
        if (orbuCodeResult is UseCaseResult.Success) {
            when (orbuCodeResult.value) {
                is ExternalConfigResult.Updated -> {
                    sandboxManager.onConfigLoaded(ConfigType.OrbuCode)
                }

                else -> {}
            }
        }
        Tracer.getInstance().trace("${sandboxManager.TAG}.GetExternalOrbucodeConfigUseCase", t, true, sandboxManager.TAG)
        Logger2.logi("${sandboxManager.TAG}.loadCloudConfigV15().GetExternalOrbucodeConfigUseCase -> Result: $orbuCodeResult", sandboxManager.TAG)
    }
}
