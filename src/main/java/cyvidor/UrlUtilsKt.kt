package cyvidor

import okhttp3.HttpUrl

const val HTTP_SCHEME = "http"
const val HTTPS_SCHEME = "https"

/**
 * Whether the URL's port differs from the default port of its http or https scheme.
 */
fun HttpUrl.hasNonDefaultPort(): Boolean {
    // Schemes other than http and https always return false.
    return when(scheme) {
        HTTP_SCHEME -> port != 80
        HTTPS_SCHEME -> port != 443
        else -> false
    }
}
