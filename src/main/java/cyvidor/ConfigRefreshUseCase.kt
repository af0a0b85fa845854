/*
 * Suspends for a wait taken from the config before the next refresh, then reports the outcome as a
 * UseCaseResult. When an initial delay is requested, the wait is computed from a perfScore hint,
 * the configuration server's defer interval and the feature repository. Otherwise it is the
 * configured refresh interval.
 */
package cyvidor

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.init.TTPOrbuContext

class ConfigRefreshUseCase(
    val generalConfigRepository: ConfigStore,
    val ttpOrbuContext: TTPOrbuContext,
    val featureProviderRepository: FeatureRepository,
): UseCase2<ConfigDelayParams, RefreshResult, RefreshError> {
    override suspend fun execute(params: ConfigDelayParams): UseCaseResult<RefreshResult, RefreshError> {
        return try {
            // A stored value that is not a GeneralConfig throws here and ends as
            // RefreshError.Failed.
            val config = generalConfigRepository.get() as GeneralConfig
            if(params.useInitialDelay) {
                val delay = DelayCalculator.calculate(
                    ttpOrbuContext.extraInfo?.getOrNull("perfScore"),
                    getServiceDeferInterval(config), featureProviderRepository)
                delay(delay)
                UseCaseResult.Success(RefreshResult.NoDelay)
            } else {
                val delay = config.configRefreshIntervalMillis
                delay(delay)
                UseCaseResult.Success(RefreshResult.Delay(delay))
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown rather than mapped, so cancelling the caller's coroutine
            // still stops it. A save failure maps to SaveFailed and anything else maps to Failed.
            val error = when (t) {
                is CancellationException -> throw t
                is ConfigStore.ConfigException.ConfigSaveException -> {
                    RefreshError.SaveFailed
                }
                else -> RefreshError.Failed
            }
            UseCaseResult.Failure(error)
        }
    }

    /**
     * Returns the CONFIGURATION server's defer interval in seconds, truncated to Int. With no such
     * server or no interval set, it returns 0.
     */
    fun getServiceDeferInterval(config: GeneralConfig): Int {
        return config.serverConfigs.firstOrNull {
            it.name == ServerAPIType.CONFIGURATION
        }?.serviceDeferIntervalInSeconds?.toInt() ?: 0
    }
}
