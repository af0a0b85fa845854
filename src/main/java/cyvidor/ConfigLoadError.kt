package cyvidor

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.Config

/** Why a local config could not be loaded. */
enum class ConfigLoadError {
    Unavailable,
    NotFound,
    KeyError,
    SignatureError,
    ArtefactCorrupt,
    ParseError,
    ConfigStoreError,
    Unknown,
}

/** A use case that loads something and says how it went. */
interface LoadUseCase<DATA, ERROR> {
    suspend fun load(): UseCaseResult<DATA, ERROR>
}

/** What a remote config fetch did. */
sealed class ExternalConfigResult {
    /** A newer config was fetched, verified and is now in force. */
    data class Updated(val config: Config) : ExternalConfigResult()

    /** The server has the config in force. */
    object Unchanged : ExternalConfigResult()
}

/** How long a config refresh waited before fetching. */
sealed class RefreshResult {
    /** The first refresh after start: waited the adaptive start delay. */
    object NoDelay : RefreshResult()

    /** A later refresh: waited the configured refresh interval (ms). */
    data class Delay(val delay: Long) : RefreshResult()
}

enum class RefreshError {
    SaveFailed,
    Failed,
}

/** The adaptive wait before the first config fetch (see getAdaptiveDelay). */
object DelayCalculator {
    fun calculate(perfScore: Any?, serviceDeferIntervalInSeconds: Int?, features: FeatureRepository): Long =
        getAdaptiveDelay(perfScore, serviceDeferIntervalInSeconds, features)
}
