/*
 * Parses URL query strings and cookie strings into maps, and rewrites a URL's query or a cookie
 * string by setting or removing entries. The three parsers remember their results in LRU caches
 * keyed by the exact input string, and resizeCache resizes all three caches together. parseQuery
 * and parseQueryToMSS hand the cached map itself to every caller with the same string, while
 * parseCookie returns a new copy each time. Both URL rewrites split the raw, still-encoded query
 * and pass the result to withRawQuery to rebuild the URL.
 */
package com.bytedance.helios.network.util

import android.util.LruCache
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object NetworkUtils {

    /**
     * Each cache starts with a maximum of 100 entries, counted per input string.
     */
    private val queryLruCache = LruCache<String, Map<String, List<String>>>(100)
    private val queryToMssLruCache = LruCache<String, Map<String, String>>(100)
    private val cookieLruCache = LruCache<String, Map<String, String>>(100)

    /**
     * All three caches get the same limit, and shrinking one evicts its least recently used
     * entries; LruCache rejects a size of zero or less.
     */
    fun resizeCache(size: Int) {
        queryLruCache.resize(size)
        queryToMssLruCache.resize(size)
        cookieLruCache.resize(size)
    }

    fun parseQuery(queryStr: String): Map<String, List<String>> {
        // An empty string returns an empty map without touching the cache.
        if (queryStr.isEmpty()) {
            return emptyMap()
        }
        val cache = queryLruCache[queryStr]
        if (cache != null) {
            return cache
        }
        val query = HashMap<String, MutableList<String>>()
        val queryPairs = queryStr.split('&')
        for (queryPair in queryPairs) {
            // A limit of 2 keeps any later '=' in the value, so "a=b=c" gives key "a" and value
            // "b=c". A pair with no '=', such as "flag", is skipped.
            val pair = queryPair.split('=', limit = 2)
            if (pair.size == 2) {
                // URLDecoder turns '+' into a space and throws IllegalArgumentException on a
                // malformed '%' escape.
                val key = URLDecoder.decode(pair[0], StandardCharsets.UTF_8.name())
                val value = URLDecoder.decode(pair[1], StandardCharsets.UTF_8.name())
                // Repeated keys collect their values in order, so "a=1&a=2" gives a -> [1, 2].
                if (!query.containsKey(key)) {
                    query[key] = mutableListOf(value)
                } else {
                    query[key]?.add(value)
                }
            }
        }
        queryLruCache.put(queryStr, query)
        return query
    }


    @Throws(UnsupportedEncodingException::class)
    fun parseQueryToMSS(queryStr: String): Map<String, String> {
        if (queryStr.isEmpty()) {
            return emptyMap()
        }
        // This cache is separate from queryLruCache because the two parsers store different map
        // types for the same string.
        val cache = queryToMssLruCache[queryStr]
        if (cache != null) {
            return cache
        }
        val query = HashMap<String, String>()
        val queryPairs = queryStr.split('&')
        for (queryPair in queryPairs) {
            val pair = queryPair.split('=', limit = 2)
            if (pair.size == 2) {
                val key = URLDecoder.decode(pair[0], StandardCharsets.UTF_8.name())
                val value = URLDecoder.decode(pair[1], StandardCharsets.UTF_8.name())
                // When a key repeats, the last value wins, so "a=1&a=2" gives a -> "2".
                query[key] = value
            }
        }
        queryToMssLruCache.put(queryStr, query)
        return query
    }


    fun removeQueryParameter(url: URL, param: String): URL {
        val uri = url.toURI()
        val query = uri.rawQuery ?: ""
        val keyValueStrings = query.split("&")
        // The match is made on the raw encoded text, so param must be given in encoded form. A
        // bare "param" with no '=' does not match and is kept.
        val filteredKeyValuePairs = keyValueStrings.filter {
            !it.startsWith("$param=")
        }

        val queryString = filteredKeyValuePairs.joinToString("&")

        return withRawQuery(uri, queryString)
    }


    fun updateOrRemoveQueryParameters(url: URL, params: Map<String, String?>): URL {
        val uri = url.toURI()
        val query = uri.rawQuery ?: ""
        // Empty segments, for example from "a=1&&b=2", are dropped and do not reappear in the
        // output.
        val keyValueStrings = query.split("&").filter { it.isNotEmpty() }
        // For repeated names, associate keeps the last value at the first position, and it keeps
        // the original order, so new names are added at the end.
        val queryParams = keyValueStrings.toMutableList().associate {
            val pair = it.split("=", limit = 2)
            // A segment with no '=' maps to a null value.
            pair[0] to pair.getOrNull(1)
        }.toMutableMap()

        // Names and values are given plain; the query holds them encoded.
        params.forEach { (key, value) ->
            if (value == null) {
                // URLEncoder writes a space as '+', which matches the form that parseQuery
                // decodes.
                queryParams.remove(URLEncoder.encode(key, StandardCharsets.UTF_8.name()))
            } else {
                queryParams[URLEncoder.encode(key, StandardCharsets.UTF_8.name())] = URLEncoder.encode(value, StandardCharsets.UTF_8.name())
            }
        }

        // A parameter without a value is kept as its bare name.
        val queryString = queryParams.entries.joinToString("&") { if (it.value == null) it.key else "${it.key}=${it.value}" }
        return withRawQuery(uri, queryString)
    }

    // Rebuilt from the raw (still encoded) parts, so an encoded '&', '=' or '+' stays encoded.
    private fun withRawQuery(uri: URI, queryString: String): URL = URI(
        "${uri.scheme}:${uri.rawSchemeSpecificPart.substringBefore('?')}" +
            (if (queryString.isEmpty()) "" else "?$queryString") +
            (uri.rawFragment?.let { "#$it" } ?: "")
    ).toURL()

    fun updateOrRemoveCookies(cookieString: String, params: Map<String, String?>): String {
        val cookies = LinkedHashMap<String, String>()
        // Only the exact separator "; " splits cookies, so "a=1;b=2" stays one segment with key
        // "a" and value "1;b=2".
        for (cookie in cookieString.split("; ")) {
            val parts = cookie.split("=", limit = 2).toTypedArray()
            // Segments without a value are dropped
            if (parts.size > 1) {
                cookies[parts[0]] = parts[1]
            }
        }

        params.forEach { (key, value) ->
            if (value == null) {
                cookies.remove(key)
            } else {
                // Values are stored exactly as given and are not encoded. For example, "a=1; b=2"
                // with {a: null, c: "3"} becomes "b=2; c=3".
                cookies[key] = value
            }
        }

        return cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }
    }


    // 解析Cookie字符串并返回键值对映射
    fun parseCookie(cookieStr: String?): Map<String, String>? {
        // A null or empty input gives null rather than an empty map.
        if (cookieStr.isNullOrEmpty()) {
            return null
        }
        val cookieMap = HashMap<String, String>()
        val cache = cookieLruCache[cookieStr]
        if (cache != null) {
            // The cached map is copied, so changes the caller makes to the result never reach the
            // cache.
            cookieMap.putAll(cache)
        } else {
            val segments = cookieStr.split(";")
            val params = HashMap<String, String>()
            for (segment in segments) {
                val keyValue = segment.split("=", limit = 2).toTypedArray()
                if (keyValue.size > 1) {
                    // Only the key is trimmed, so "a=1 ;b=2" gives a -> "1 " with the trailing
                    // space kept.
                    params[keyValue[0].trim()] = keyValue[1]
                }
            }
            cookieLruCache.put(cookieStr, params)
            cookieMap.putAll(params)
        }
        return cookieMap
    }
}
