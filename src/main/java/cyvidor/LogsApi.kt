/*
 * Declares a Retrofit endpoint that POSTs a log details body to a path built from an API version,
 * an app id and two fixed segments, with a log id query parameter.
 */
package cyvidor

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ttp.orbu.sdk.network.request.APIPutLogsDetailsBody

interface LogsApi {
    /**
     * The braces turn the key constants into path placeholders, so with the defaults the URL is
     * v1/apps/{appId}/logs?logId=logId1.
     */
    @POST("{$apiVersionKey}/$appsSegment/{$appIdKey}/$logsSegment")
    suspend fun putLogs(
        @HeaderMap headers: Map<String, String> = emptyMap(),
        @Path(apiVersionKey) apiVersion: String = defaultApiVersion,
        @Path(appIdKey) appId: String,
        @Query(logIdKey) logId: String = defaultLogId,
        @Body body: APIPutLogsDetailsBody,
    ): Response<Unit>

    companion object {
        const val apiVersionKey: String = "api_version"
        const val defaultApiVersion: String = "v1"
        const val appIdKey: String = "app_id"
        const val logIdKey: String = "logId"
        const val defaultLogId: String = "logId1"
        const val logsSegment: String = "logs"
        const val appsSegment: String = "apps"
    }
}
