/*
 * An OkHttp interceptor that appends version and platform query parameters from the shared
 * ConfigurationParams to each outgoing request. After the call returns a 4xx status, it copies the
 * CONFIGURATION server's base URL from the general config into serverConfigManager, so later
 * lookups of that server get the configured URL. The response itself is always returned unchanged.
 * configurationParams is mutable, and setCurrentVersion changes the current_version value that
 * later requests carry.
 */
package cyvidor

import okhttp3.Interceptor
import okhttp3.Response
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType

class ServerConfigInterceptor3 (
    val configurationParams: ConfigurationParams,
    val serverConfigManager: ServerConfigManager
    ) : BaseInterceptor() {
    /** The version facts this interceptor sends (SandboxManager2 updates the experiment group). */
    val requestInfo: ConfigurationParams get() = configurationParams

    override fun interceptRequest(chain: Interceptor.Chain): Response {
        val params = configurationParams
        val request = chain.request()
        val urlBuilder = request.url.newBuilder()
            .addQueryParameter("app_version", params.appVersion)
            .addQueryParameter("platform", params.platform)
            .addQueryParameter("os_version", params.osVersion)
            .addQueryParameter("ttp_version", params.ttpVersion)
            .addQueryParameter("current_version", params.currentVersion)
        val experimentGroup = params.experimentGroup
        // A null, empty or whitespace-only group is omitted. Otherwise the untrimmed value is
        // sent, so " b " goes out with its spaces.
        if (experimentGroup != null && experimentGroup.trim().isNotEmpty()) {
            urlBuilder.addQueryParameter("experiment_group", params.experimentGroup)
        }
        val newRequest = request.newBuilder().url(urlBuilder.build()).build()
        Logger.debug("ServerConfigInterceptor - request: $newRequest")
        val response = chain.proceed(newRequest)
        // Only 400 through 499 inclusive trigger the reset; 5xx and network failures leave the
        // stored server config untouched.
        if (response.code in 400..499) {
            // On 4xx responses, replace the configuration server URL with the one from the general config
            val configuration = ConfigRepository2.getConfig(ConfigType.General)

            (configuration as? GeneralConfig)?.let { tpsConfig ->
                tpsConfig.serverConfigs.firstOrNull { it.name == ServerAPIType.CONFIGURATION }?.let { safeConfig ->
                    val updatedConfig = serverConfigManager.get(ServerAPIType.CONFIGURATION)
                        .copy(baseUrl = safeConfig.baseUrl)

                    // A save happens only if the general config is a GeneralConfig and lists a
                    // CONFIGURATION entry. copy keeps every other field of the currently stored
                    // config.
                    serverConfigManager.save(updatedConfig)
                }
            }
        }
        return response
    }

    /**
     * Changes the current version on the configuration params
     */
    fun setCurrentVersion(currentVersion: String) {
        // This writes into the shared params object, so the next intercepted request sends the new
        // current_version.
        configurationParams.currentVersion = currentVersion
    }
}
