package ttp.orbu.sdk.configuration.model

/**
 * The SDK's remote APIs. Each one's base URL is the server root given by the system property
 * `orbu.server.url` (tests point it at a local server); the API paths follow it.
 */
enum class ServerAPIType {
    CONFIGURATION,
    LOGGING,
    PKI,
    SAMPLING,
    CHALLENGE;

    val baseUrl: String
        get() = (System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_HOST).trimEnd('/') + "/"

    companion object {
        const val BASE_URL_PROPERTY = "orbu.server.url"
        private const val DEFAULT_HOST = "https://orbu.example"

        @JvmStatic
        fun safeValueOf(name: String): ServerAPIType? = values().find { it.name.equals(name, ignoreCase = true) }
    }
}
