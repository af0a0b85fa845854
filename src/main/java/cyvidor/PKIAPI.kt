/*
 * Declares Retrofit calls that fetch the PKI key list and fetch one key by type and version.
 */
package cyvidor

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface PKIAPI {
    /**
     * The leading slash resolves this path against the host root, dropping any path in the base
     * URL. fetchKey's path has no leading slash, so it stays relative to the base URL.
     */
    @GET("/pki/keys.json")
    suspend fun fetchKeyList(): Response<List<String>>

    @GET("pki/{type}/{version}/key.json")
    suspend fun fetchKey(@Path("type") type: String, @Path("version") version: Int): Response<String>

}
