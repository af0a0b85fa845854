/*
 * Declares the Retrofit calls that upload log batches. One call uses a versioned, app-scoped path
 * and sends client headers, and the other uses a fixed older path without them. Both return the
 * raw Response, so callers read the HTTP status themselves.
 */
package cyvidor

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import ttp.orbu.sdk.network.request.APIPutLogsDetailsBody

interface PushLogsApi {
    /**
     * The two path segments and the logId query are filled from the arguments; a null appVersion
     * makes Retrofit leave that header out.
     */
    @POST("{api_version_path_parameter}/apps/{app_id}/logs")
    suspend fun pushLogs(
        @Path("api_version_path_parameter") apiVersionPathParameter: String,
        @Path("app_id") appId: String,
        @Body body: APIPutLogsDetailsBody,
        @Query("logId") logId: String,
        @HeaderMap additionalHeaders: Map<String, String> = emptyMap(),
        @Header("client_version") clientVersion: String = "0.15.1",
        @Header("app_version") appVersion: String? = null,
        @Header("x_os") xos: String = "android",
    ): Response<Unit>

    // this is the old endpoint, always 20220930
    @POST("20220930/logs")
    suspend fun pushLogsOld(
        @Body body: APIPutLogsDetailsBody,
        @Query("logId") logId: String,
        @HeaderMap additionalHeaders: Map<String, String> = emptyMap(),
    ): Response<Unit>
}
