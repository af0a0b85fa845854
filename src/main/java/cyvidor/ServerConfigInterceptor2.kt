/*
 * Fetches the server configuration for its ServerAPIType on every request and rewrites the request
 * to match it. The scheme, host and port come from the configured base URL, and the body may be
 * truncated. Connect, read and write timeouts all come from that same config.
 */
package cyvidor

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import java.util.concurrent.TimeUnit

class ServerConfigInterceptor2(
    private var type: ServerAPIType
) : BaseInterceptor() {

    private val tag = ServerConfigInterceptor2::class.simpleName

    override fun intercept(chain: Interceptor.Chain): Response {
        val config = getServerConfig(type)
        val request = chain.request()
        val requestUrl = request.url
        val baseUrl = config.baseUrl.toHttpUrlOrNull()

        // create new url to change configs
        val newUrlBuilder = requestUrl.newBuilder()
        // If the base URL cannot be parsed, the request URL stays unchanged.
        if (baseUrl != null) {
            newUrlBuilder.scheme(baseUrl.scheme).host(baseUrl.host)

            // allow to change port number only for hosts with custom port
            if (baseUrl.hasNonDefaultPort()) {
                newUrlBuilder.port(baseUrl.port)
            }

            // clean old query
            newUrlBuilder.query(null)

            // iterate over matching keys on request
            requestUrl.queryParameterNames.distinct().forEach {
                // assuming query param has just one value
                val queryParamValue = requestUrl.queryParameterValues(it).first()
                // The query is rebuilt with only the first value of each name, so repeated
                // parameters lose their extra values.
                newUrlBuilder.addQueryParameter(it, queryParamValue)
            }
        }

        val newRequestBuilder = request.newBuilder()
            .url(newUrlBuilder.build())

        // When truncateBody returns a body, it replaces the original as a POST body; null leaves
        // the body as it was.
        truncateBody(request.body, config.maxPayloadSizeInBytes)?.let { newRequestBuilder.post(it) }

        val newRequest = newRequestBuilder.build()

        Logger.logi("intercept -> request: $newRequest", tag)

        return chain
            .withConnectTimeout(config.timeoutInMS, TimeUnit.MILLISECONDS)
            .withReadTimeout(config.timeoutInMS, TimeUnit.MILLISECONDS)
            .withWriteTimeout(config.timeoutInMS, TimeUnit.MILLISECONDS)
            .proceed(newRequest)
    }

    /**
     * Falls back to a ServerConfig built from the type alone when no configured entry has that
     * name.
     */
    private fun getServerConfig(type: ServerAPIType): ServerConfig =
        (ConfigHolder().generalConfig as GeneralConfig).serverConfigs.find { it.name == type } ?: ServerConfig(type)
}
