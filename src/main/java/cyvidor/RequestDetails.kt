package cyvidor

import java.util.Collections

typealias RequestContext2 = RequestContext

/** The parsed parts of a request that the rule instructions check. */
interface RequestDetails {
    val value: GeckoRequestState

    fun port(): Int = value.port
}

interface HeaderValue {
    val body: ByteArray?
    val path: String
}

interface OriginalRequestContext {
    fun hasHeader(name: String): Boolean
}

/** A request's URL, headers and body, parsed. */
interface GeckoRequestState : RequestDetails, HeaderValue, OriginalRequestContext {
    override val value: GeckoRequestState get() = this

    val queryMap: Map<String, List<String>>?
    val headers: Map<String, List<String>>
    fun getQueryParameter(name: String): String?
    fun getHeader(name: String): String?
    fun hasQuery(): Boolean
    fun hasBody(): Boolean
    fun hasHeaders(): Boolean
    fun hasQueryParameter(name: String): Boolean
    fun getQueryValues(name: String): List<String>?
    val scheme: String?
    val host: String?
    val port: Int
    val userInfo: String?
    val userName: String?
    override val path: String
    val fragment: String
    val queryCount: Int
    val bodyString: String?

    val query: Map<String, List<String>>? get() = queryMap
    val queryParamCount: Int get() = queryCount
    val ipAddress: String? get() = host

    override fun hasHeader(name: String): Boolean = headers.keys.any { it.equals(name, ignoreCase = true) }

    fun headerValue(name: String): String =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.joinToString(",").orEmpty()

    /** True when a Cookie header holds a cookie called [name]. */
    fun containsCookieName(name: String): Boolean =
        headers.entries.filter { it.key.equals("cookie", ignoreCase = true) }
            .flatMap { it.value }
            .flatMap { it.split(';') }
            .any { it.substringBefore('=').trim() == name }

    fun getStringValue(): String? = userName

    fun rawValue(): String = fragment

    fun password(): String = userInfo?.substringAfter(':', "").orEmpty()
}

/** The port, or 0 when the URL has none (URI gives -1). */
fun Int.orDefault(): Int = if (this < 0) 0 else this

fun String?.nullIfEmpty(): String? = if (this.isNullOrEmpty()) null else this

/** The user part of "user:password" user info. */
val String?.userName: String?
    get() = this?.substringBefore(':')?.nullIfEmpty()

/** "k=v" as (k, v); with [keepEmpty] false a pair with no key is dropped, a missing value is "". */
fun String.splitPair(separator: Char, keepEmpty: Boolean): Pair<String, String>? {
    val key = substringBefore(separator)
    if (key.isEmpty() && !keepEmpty) return null
    return key to substringAfter(separator, "")
}

fun <K, V> Map<K, V>.toUnmodifiableMap(): Map<K, V> = Collections.unmodifiableMap(LinkedHashMap(this))

/** The headers with lower-case names, values of the same name merged; null when there are none. */
fun Map<String, List<String>>.toHeaderMap(): Map<String, List<String>>? {
    if (isEmpty()) return null
    val out = LinkedHashMap<String, List<String>>()
    forEach { (k, v) -> out[k.lowercase()] = (out[k.lowercase()] ?: emptyList()) + v }
    return out
}
