package com.bytedance.helios.network.urlconnection

import java.net.HttpURLConnection

/**
 * Edits the request headers of a connection that has not connected yet. A removed header is kept
 * out of what getHeaders reports and is sent empty (a connection cannot drop a header it was
 * given).
 */
class URLConnectionModifier(private val connection: HttpURLConnection) {
    private val removed = mutableSetOf<String>()

    fun addHeaders(headers: Map<String, String>): Boolean {
        headers.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
            removed.remove(key.lowercase())
        }
        return headers.isNotEmpty()
    }

    fun removeHeaders(keys: List<String>): Boolean {
        var changed = false
        val present = connection.requestProperties.keys.filterNotNull()
        keys.forEach { key ->
            present.filter { it.equals(key, ignoreCase = true) }.forEach {
                connection.setRequestProperty(it, "")
                removed.add(it.lowercase())
                changed = true
            }
        }
        return changed
    }

    fun getHeaders(): Map<String, List<String>> =
        connection.requestProperties.filterKeys { it != null && it.lowercase() !in removed }
}
