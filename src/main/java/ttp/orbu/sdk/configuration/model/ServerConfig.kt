package ttp.orbu.sdk.configuration.model

/**
 * Where and how one server is reached. The secondary constructors take the other parameter names
 * the built-in config and the parser use.
 */
data class ServerConfig(
    val name: ServerAPIType,
    val baseUrl: String = name.baseUrl,
    val timeoutInMS: Int = DEFAULT_TIMEOUT_MS,
    val maxPayloadSizeInBytes: Int = 0,
    val serviceDeferIntervalInSeconds: Long? = null,
    val apiVersionPathParameter: String = DEFAULT_API_VERSION,
) {
    constructor(apiType: ServerAPIType, baseUrl: String, timeout: Int, maxRequestSize: Int, version: String = DEFAULT_API_VERSION) :
        this(apiType, baseUrl, timeout, maxRequestSize, null, version)

    constructor(type: ServerAPIType, baseUrl: String, timeoutInMS: Int, maxPayloadSizeInBytes: Int, serviceDeferIntervalInSecs: Long?) :
        this(type, baseUrl, timeoutInMS, maxPayloadSizeInBytes, serviceDeferIntervalInSecs, DEFAULT_API_VERSION)

    companion object {
        const val DEFAULT_TIMEOUT_MS = 30_000
        const val DEFAULT_API_VERSION = "v1"
    }
}
