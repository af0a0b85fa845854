/*
 * Declares a Retrofit endpoint that uploads a binary sample for an app as a multipart POST. It has
 * two overloads that differ only in whether a masBucketId query parameter is sent. Callers must
 * supply the API version path segment, app id, file part and client-generated id; the other
 * headers have defaults.
 */
package cyvidor

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface SampleUploadApi {
    /**
     * This variant adds masBucketId to the query string. The HeaderMap entries are sent alongside
     * the fixed headers.
     */
    @Multipart
    @POST("{api_version_path_parameter}/apps/{app_id}/sample")
    suspend fun send(
        @Path("api_version_path_parameter") apiVersionPathParameter: String,
        @Path("app_id") appId: String,
        @Part binaryFile: MultipartBody.Part,
        @Header("client-generated-id") clientGeneratedId: String,
        @HeaderMap challengeHeaders: Map<String, String> = emptyMap(),
        @Header("client_version") clientVersion: String = "0.15.1",
        @Header("app_version") appVersion: String? = null,
        @Header("x_os") xos: String = "android",
        @Query("masBucketId") masBucketId: String,
    ): Response<Unit>

    /**
     * Same request with no query parameter. Because app_version defaults to null, Retrofit leaves
     * that header out unless a value is passed.
     */
    @Multipart
    @POST("{api_version_path_parameter}/apps/{app_id}/sample")
    suspend fun send(
        @Path("api_version_path_parameter") apiVersionPathParameter: String,
        @Path("app_id") appId: String,
        @Part binaryFile: MultipartBody.Part,
        @Header("client-generated-id") clientGeneratedId: String,
        @HeaderMap challengeHeaders: Map<String, String> = emptyMap(),
        @Header("client_version") clientVersion: String = "0.15.1",
        @Header("app_version") appVersion: String? = null,
        @Header("x_os") xos: String = "android",
    ): Response<Unit>
}
