package cyvidor

import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.constants.TTPErrorCode
import ttp.orbu.sdk.network.model.ConfigurationResponse

/** The remote source of the signed OrbuCode config. */
interface SdkRepository {
    suspend fun fetchConfig(): ConfigResult

    sealed class RepositoryError(message: String) : ApiException(message) {
        class ConfigTypeError(val type: ConfigType, val errorCode: TTPErrorCode) :
            RepositoryError("${type.type} config not fetched: ${errorCode.name}")
    }
}

/** The server's reply is the signed artefact itself. */
object ConfigMapper {
    fun toConfigResult(response: ConfigurationResponse): ConfigResult = SignedArtefact.from(response)
}
