/*
 * Declares Retrofit suspend calls that fetch two signed configuration JSON files. Each call passes
 * the app id as the app_id query parameter.
 */
package cyvidor

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import ttp.orbu.sdk.network.model.ConfigurationResponse

interface ConfigApi {
    @GET("config-signed.json")
    suspend fun getGeneralConfiguration(
        @Query("app_id") appId: String = ""
    ): Response<ConfigurationResponse>

    @GET("config-orbucode-signed.json")
    suspend fun getOrbuCodeConfiguration(
        @Query("app_id") appId: String = ""
    ): Response<ConfigurationResponse>
}
