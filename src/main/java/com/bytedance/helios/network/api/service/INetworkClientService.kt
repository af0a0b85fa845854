package com.bytedance.helios.network.api.service

import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.event.NetworkStackEvent

/**
 * One HTTP client as Helios sees it: reads a hooked request into its event and edits or drops the
 * request the event stands for. The editing calls answer whether anything changed.
 */
interface INetworkClientService {
    /**
     * Fills the request (and, after the call, the response) fields of the event from its
     * invocation.
     */
    fun initNetworkApiEvent(event: NetworkApiEvent)

    fun initNetworkStackEvent(event: NetworkStackEvent) {}

    /**
     * Puts Helios' interceptor into the client being built (thisOrClass is its builder).
     */
    fun addInterceptor(thisOrClass: Any, callSite: String): Boolean = false

    fun getHeaders(event: NetworkApiEvent): Map<String, Any?> = event.headers ?: emptyMap()

    fun getQueries(event: NetworkApiEvent): Map<String, Any?> = event.queries ?: emptyMap()

    fun getCookies(event: NetworkApiEvent): Map<String, Any?> = event.cookies ?: emptyMap()

    fun addHeaders(event: NetworkApiEvent, headers: Map<String, String>): Boolean

    fun removeHeaders(event: NetworkApiEvent, keys: List<String>): Boolean

    fun replaceHeaders(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean = true): Boolean

    fun addQueries(event: NetworkApiEvent, queries: Map<String, String>): Boolean

    fun removeQueries(event: NetworkApiEvent, keys: List<String>): Boolean

    fun replaceQueries(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean = true): Boolean

    fun addCookies(event: NetworkApiEvent, cookies: Map<String, String>): Boolean

    fun removeCookies(event: NetworkApiEvent, keys: List<String>): Boolean

    fun replaceCookies(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean = true): Boolean

    /**
     * Replaces the scheme named by a key with its config's value.
     */
    fun replaceScheme(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>): Boolean

    /**
     * Makes the call fail with code and message instead of being sent.
     */
    fun dropRequest(event: NetworkApiEvent, code: Int, msg: String)
}
