/*
 * OkHttp interceptor that sends each request to the base URL of the server config for its
 * ServerAPIType, keeping the encoded path and query. The config is fetched on every call, and its
 * timeoutInMS becomes the connect, read and write timeout for that call. In test mode each logId
 * query value is replaced before the URL is rebuilt.
 */
package cyvidor

import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import ttp.orbu.sdk.configuration.model.ServerAPIType

class ServerConfigInterceptor(
    val type: ServerAPIType,
    val serverConfigManager: ServerConfigManager,
    val testMode: Boolean = false
) : BaseInterceptor() {

    override fun intercept(chain: Interceptor.Chain): Response {
        val serverConfig = serverConfigManager.getServerConfig(type)
        val request = chain.request()
        val path = request.url.encodedPath
        val query = request.url.encodedQuery
        var cleanedQuery = query
        // With no query, the let is skipped and the URL is built from the path alone, with no
        // trailing question mark.
        val newPath = query?.let {
            // Test mode swaps every logId value for testLogId1 by replacing each logId pair in the
            // query.
            if (testMode) {
                // Only pairs starting with "logId=" change, and the rest keep their order, so
                // a=1&logId=x becomes a=1&logId=testLogId1.
                cleanedQuery = cleanedQuery?.split("&")?.joinToString("&") { pair ->
                    if (pair.startsWith("logId=")) "logId=testLogId1" else pair
                }
            }
            URI.create("${serverConfig.baseUrl}/$path?$cleanedQuery").normalize()
        } ?: URI.create("${serverConfig.baseUrl}/$path").normalize()
        val newRequest = request.newBuilder().url(newPath.toString()).build()
        Logger.logi("ServerConfigInterceptor - request: $newRequest")
        Logger.logi("ServerConfigInterceptor - headers: ${newRequest.headers}")
        return chain
            .withConnectTimeout(serverConfig.timeoutInMS, TimeUnit.MILLISECONDS)
            .withReadTimeout(serverConfig.timeoutInMS, TimeUnit.MILLISECONDS)
            .withWriteTimeout(serverConfig.timeoutInMS, TimeUnit.MILLISECONDS)
            .proceed(newRequest)
    }
}
