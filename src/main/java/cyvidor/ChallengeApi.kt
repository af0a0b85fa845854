/*
 * Fetches the challenge for an upload kind. The API version path segment comes from the server
 * config for CHALLENGE, the app id is fixed at construction, and the request's value is sent as
 * the target resource query. A successful body is mapped into ChallengeData; a failure throws with
 * the error's code.
 */
package cyvidor

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.configuration.model.ServerAPIType
import java.util.Date

/** The challenge service: the proof an upload of one kind must carry. */
interface ChallengeApi {
    @GET(ChallengePaths.challengeUrlTemplate)
    suspend fun getChallenge(
        @Path("api_version_path_parameter") apiVersionPathParameter: String,
        @Path("app_id") appId: String,
        @Query(ChallengePaths.targetResourceParam) targetResource: String,
    ): Response<ChallengeResponse>
}

/** The challenge as served; challengeType is a proof wire name or UUID. */
data class ChallengeResponse(
    val challengeType: String,
    val seedId: Int? = null,
    val token: String? = null,
    val serverTimestamp: Long? = null,
    val requestedLeadingZeros: Int? = null,
)

/** Fetches the challenge of an upload kind; a failed fetch throws ErrorHandler.ErrorResult.CodeErrorResult. */
class ChallengeRepository(
    private val api: ChallengeApi,
    private val networkClient: RetrofitExecutor,
    private val serverConfigManager: ServerConfigManager,
    private val appId: String,
) : ErrorHandler {
    override suspend fun resolve(request: DataType): ChallengeData {
        // Looked up on each resolve, so a change to the server config applies to the next call.
        val version = serverConfigManager.getApiConfig(ServerAPIType.CHALLENGE).apiVersionPathParameter
        return when (val result = networkClient.execute { api.getChallenge(version, appId, request.value) }) {
            is TTPResult.Success -> with(result.data) {
                ChallengeData(
                    challengeType = ProofType.fromValue(challengeType) ?: ProofType.None,
                    seedId = seedId,
                    token = token,
                    serverTimestamp = serverTimestamp?.let(::Date),
                    requestedLeadingZeros = requestedLeadingZeros,
                )
            }
            is TTPResult.Failure -> throw ErrorHandler.ErrorResult.CodeErrorResult(result.error.errorCode)
        }
    }
}
