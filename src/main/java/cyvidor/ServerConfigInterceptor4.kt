/*
 * An OkHttp interceptor that adds app, platform, OS, ttp and current config version query
 * parameters to each outgoing request, logs the rebuilt request, then passes it down the chain.
 */
package cyvidor

import okhttp3.Interceptor
import okhttp3.Response
import ttp.orbu.sdk.configuration.model.GeneralConfig

class ServerConfigInterceptor4(

    val appVersion: String,
    var experimentGroup: String,
    val osVersion: String,
    val ttpVersion: String
    ): BaseInterceptor() {

    override fun doIntercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        val url = request.url.newBuilder()
            .addQueryParameter("app_version", appVersion)
            .addQueryParameter("platform", "android")
            .addQueryParameter("os_version", osVersion)
            .addQueryParameter("ttp_version", ttpVersion)
            .addQueryParameter("current_version", getCurrentVersion())
            .apply {
                // experimentGroup is mutable and is checked on every request, so a blank value
                // leaves the parameter out, and a value such as " b " is sent as "b".
                if (experimentGroup.isNotBlank()) {
                    addQueryParameter("experiment_group", experimentGroup.trim())
                }
            }.build()

        val newRequest = request.newBuilder()
            .url(url)
            .build()

        LOGGER.logi("ServerConfigInterceptor - request: $newRequest")

        return chain.proceed(newRequest)
    }

    fun getCurrentVersion(): String {
        ServiceLocator.components().configManager()
        ConfigHolder()
        // If the held config is not a GeneralConfig, this cast throws a ClassCastException that
        // propagates out of doIntercept.
        val config = ConfigHolder.config as GeneralConfig
        return config.version.toString()
    }
}
