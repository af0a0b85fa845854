package cyvidor

import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.constants.TTPErrorCode
import ttp.orbu.sdk.network.model.ConfigurationResponse
import cyvidor.SdkRepository.RepositoryError.ConfigTypeError
import kotlin.coroutines.cancellation.CancellationException

/** Implementation of the [SdkRepository] interface that interacts with the remote API to fetch the configuration.
 *
 * @property api The API client used for making network requests to fetch the configuration.
 * @property appId The unique identifier of the application for which the configuration is fetched.
 */
class ConfigRepositoryImpl(
    private val api: ConfigApi,
    private val appId: String,
    private val networkManager: RetrofitExecutor
) : SdkRepository {

    /**
     * Fetches the configuration from the remote API using the provided [appId].
     *
     * This method interacts with the API to retrieve the configuration for the app,
     * maps the API response to a [ConfigResult] object, and handles any errors during the process.
     *
     * @return A [ConfigResult] if the operation is successful, or throws a [ConfigTypeError]
     *         carrying the error code of the failure.
     */
    override suspend fun fetchConfig(): ConfigResult {
        return try {
            // The call is wrapped so that the executor decides how it runs. Its failures come back
            // as TTPResult.Failure.
            val apiCall = suspend { api.getOrbuCodeConfiguration(appId) }
            when (val result = networkManager.execute(apiCall)) {
                is TTPResult.Success -> {
                    ConfigMapper.toConfigResult(result.value)
                }

                is TTPResult.Failure -> {
                    // This throw is caught below and rethrown unchanged, so the executor's error
                    // code is kept.
                    throw ConfigTypeError(ConfigType.OrbuCode, result.error.errorCode)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other throwable becomes Unknown, so callers only ever get a ConfigTypeError.
            // Each failure is logged once before it is rethrown.
            val error =
                (e as? ConfigTypeError) ?: ConfigTypeError(ConfigType.OrbuCode, TTPErrorCode.Unknown)
            "Error while retrieving cloud configuration. ${error.errorCode.name}. ${e.message}".loge(
                tag = RepositoryTags.tag,
                cause = e
            )
            throw error
        }
    }
}
