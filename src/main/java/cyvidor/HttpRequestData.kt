/*
 * Holds a parsed view of an HTTP request built from a URL string, optional body text and bytes,
 * and headers. The URL is parsed into a URI immediately at construction, while most other
 * properties are lazy and computed on first access from that URI or the constructor arguments. The
 * query string becomes a multi-valued map, and headers are kept in a sorted map.
 */
package cyvidor

import java.net.URI
import java.net.URISyntaxException

class HttpRequestData(
    url: String,
    bodyString: String? = null,
    bodyBytes: ByteArray? = null,
    headers: Map<String, List<String>> = emptyMap()
) : GeckoRequestState {

    /**
     * URI.create accepts an empty string, so the empty check is needed to reject it; a malformed
     * URL still makes URI.create throw IllegalArgumentException.
     */
    private val uri = if (url.isEmpty()) throw URISyntaxException(url, "URL cannot be empty") else URI.create(url)

    override val queryMap by lazy { parseQuery(uri.query) }

    val bodyBytes: ByteArray? by lazy { bodyBytes }

    override val body: ByteArray? get() = bodyBytes

    /**
     * toSortedMap orders keys case-sensitively, so "Accept" sorts before "accept", and getHeader
     * lookups must match case exactly.
     */
    private val sortedHeaders by lazy {
        // Store headers with keys sorted by alphabetical order
        headers.toSortedMap().toUnmodifiableMap()
    }

    val headerMap by lazy { sortedHeaders.toHeaderMap() }

    override val headers: Map<String, List<String>> get() = sortedHeaders

    /**
     * With "a=1&a=2", the last value, "2", is returned.
     */
    override fun getQueryParameter(name: String): String? = queryMap?.get(name)?.lastOrNull()
    /**
     * Multiple values are joined without spaces, e.g. ["a", "b"] gives "a,b"; a missing header
     * gives null.
     */
    override fun getHeader(name: String) = sortedHeaders[name]?.joinToString(",")
    /**
     * A missing or empty query string makes parseQuery return null, so both cases count as no
     * query.
     */
    override fun hasQuery(): Boolean = queryMap != null
    /**
     * An empty byte array counts as no body.
     */
    override fun hasBody(): Boolean = bodyBytes?.isNotEmpty() == true
    override fun hasHeaders(): Boolean = headerMap?.isNotEmpty() == true
    override fun hasQueryParameter(name: String): Boolean = queryMap?.containsKey(name) ?: false
    override fun getQueryValues(name: String): List<String>? = queryMap?.get(name)

    private fun parseQuery(query: String?): Map<String, List<String>>? =
        if (query == null || query.isEmpty()) null else {
            val map = LinkedHashMap<String, List<String>>()
            // LinkedHashMap keeps keys in order of first appearance, and repeated keys collect
            // their values in order; pairs for which splitPair yields null are skipped.
            for (kv in query.split('&')) {
                kv.splitPair('=', false)?.let { (k, v) ->
                    map[k] = (map[k] ?: emptyList()) + v
                }
            }
            map
        }

    override val scheme by lazy { uri.scheme }

    override val host by lazy { uri.host }

    override val port by lazy { uri.port.orDefault() }

    override val userInfo by lazy { uri.userInfo.nullIfEmpty() }

    override val userName by lazy { uri.userInfo.userName }

    override val path by lazy { uri.path.orEmpty() }

    override val fragment by lazy { uri.fragment.orEmpty() }

    /**
     * Every value is counted, so "a=1&a=2&b=3" gives 3, and no query gives 0.
     */
    override val queryCount by lazy { queryMap?.values?.fold(0) { acc, xs -> acc + xs.size } ?: 0 }

    override val bodyString: String? by lazy { bodyString }
}
