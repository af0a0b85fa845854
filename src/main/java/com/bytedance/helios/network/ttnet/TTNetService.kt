/*
 * Connects TTNet requests and responses to Helios' network events: it installs the monitor
 * interceptor on Retrofit builders, reads the request or response of a call into a
 * NetworkApiEvent, and carries out rule edits and drops. The event's handle result holds the
 * shared state: its fuseResult is either the request as edited so far or, after a drop, the error
 * response. Each edit starts from current(), so edits build on each other, and each one goes
 * through update(), which stores the new request and refills the event so that later rules see the
 * edited URL, headers and cookies.
 */
package com.bytedance.helios.network.ttnet

import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.service.INetworkClientService
import com.bytedance.helios.network.addQueries
import com.bytedance.helios.network.api.service.ReplaceConfig
import com.bytedance.helios.network.removeQueries
import com.bytedance.helios.network.replaceCookieEdits
import com.bytedance.helios.network.replaceQueries
import com.bytedance.helios.network.replaceScheme
import com.bytedance.helios.network.urlconnection.MediaType
import com.bytedance.helios.network.util.BodyUtils
import com.bytedance.helios.network.util.NetworkUtils
import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.client.Response
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.retrofit2.mime.TypedByteArray
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.URL

/**
 * TTNet (its Retrofit fork) as Helios sees it. Helios' interceptor (TTNetMonitorInterceptor, put
 * into each Retrofit being built) hands the chain over; an edit builds a new request that is kept
 * in the event's handle result (marked modified) and sent instead of the chain's one; a drop
 * leaves an error response there, which the interceptor returns without sending anything.
 */
object TTNetService : INetworkClientService {

    /**
     * Only a Retrofit.Builder gets the interceptor; any other receiver is left as it is and the
     * caller gets false.
     */
    override fun addInterceptor(thisOrClass: Any, callSite: String): Boolean {
        if (thisOrClass is Retrofit.Builder) {
            thisOrClass.addInterceptor(TTNetMonitorInterceptor(callSite))
            return true
        }
        return false
    }

    /**
     * One entry point serves both sides of a call. An "after" invocation reads only the response
     * fields and returns. Any other invocation reads the request and leaves the response fields
     * unset.
     */
    override fun initNetworkApiEvent(event: NetworkApiEvent) {
        val context = event.baseEvent.invokeContext
        val parameters = context.parameters
        if (context.invokeType == "after") {
            // The response passed as the second parameter wins over the call's return value.
            val response = parameters?.getOrNull(1) as? SsResponse<*> ?: context.result as? SsResponse<*>
            if (response != null) {
                // Header names keep their case here, so the lookups below compare
                // case-insensitively.
                val resHeaders = toMultiMap(response.headers())
                event.responseCode = response.code()
                // Only a body already held in memory is read: a streamed one is the caller's to read.
                event.resBody = (response.raw()?.body as? TypedByteArray)?.`in`()?.use { String(it.readBytes()) }
                event.resHeaders = resHeaders
                // All values of the first Set-Cookie header entry are joined with "; " into one
                // string before parsing, so two Set-Cookie lines "a=1" and "b=2" are parsed as
                // "a=1; b=2".
                event.resCookies = resHeaders.entries.firstOrNull { it.key.equals("set-cookie", true) }?.value
                    ?.let { NetworkUtils.parseCookie(it.joinToString("; ")) }
                // A missing content type becomes "", which MediaType.parse turns into null (no
                // slash), so both content-type fields stay unset.
                MediaType.parse(resHeaders.entries.firstOrNull { it.key.equals("content-type", true) }?.value?.firstOrNull() ?: "")?.let {
                    event.resContentType = it.type()
                    event.resContentSubType = it.subtype()
                }
                // The redirect domain is set only when the final URL's host differs from
                // event.domain. A final URL that URL cannot parse is ignored.
                response.raw()?.url?.let { finalUrl ->
                    runCatching { URL(finalUrl).host }.getOrNull()?.takeIf { it != event.domain }?.let { event.redirectDomain = it }
                }
            }
            return
        }
        // The request comes from the interceptor chain (first parameter) or else from the
        // "request" extra. With neither, nothing is filled.
        val request = (parameters?.getOrNull(0) as? Interceptor.Chain)?.request()
            ?: context.extraInfo?.extra?.get("request") as? Request ?: return
        fill(event, request)
        request.body?.mimeType()?.let { MediaType.parse(it) }?.let {
            event.contentType = it.type()
            event.contentSubType = it.subtype()
        }
        // The body is serialized only inside the lambda, so BodyUtils pays for writeTo only when
        // parsing is enabled and the content type matches. A failing writeTo is caught there.
        request.body?.let { body ->
            BodyUtils.fillRequestBody(event, body.mimeType()) { ByteArrayOutputStream().also { body.writeTo(it) }.toByteArray() }
        }
    }

    /**
     * An added header replaces every existing header with the same name in any case, and it goes
     * to the end of the list. For example, "user-agent: a" plus {"User-Agent": "b"} leaves only
     * "User-Agent: b". An empty map changes nothing and returns false.
     */
    override fun addHeaders(event: NetworkApiEvent, headers: Map<String, String>): Boolean {
        if (headers.isEmpty()) return false
        val list = current(event).headers.filterNot { h -> headers.keys.any { it.equals(h.name, true) } }.toMutableList()
        headers.forEach { (k, v) -> list.add(Header(k, v)) }
        update(event, current(event).newBuilder().headers(list).build())
        return true
    }

    /**
     * When the filter removes nothing (same size), no request is rebuilt and the caller gets
     * false.
     */
    override fun removeHeaders(event: NetworkApiEvent, keys: List<String>): Boolean {
        val request = current(event)
        val list = request.headers.filterNot { h -> keys.any { it.equals(h.name, true) } }
        if (list.size == request.headers.size) return false
        update(event, request.newBuilder().headers(list).build())
        return true
    }

    /**
     * A config whose target is "key" renames the header and keeps its value. Any other target
     * keeps the name and replaces the value. For example, "X-A: 1" with {"x-a": key → "x-b"}
     * becomes "x-b: 1". Names match case-insensitively.
     */
    override fun replaceHeaders(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean): Boolean {
        if (configs.isEmpty()) return false
        val request = current(event)
        var changed = false
        val list = request.headers.map { h ->
            val config = configs.entries.firstOrNull { it.key.equals(h.name, true) }?.value ?: return@map h
            changed = true
            if (config.target == "key") Header(config.value, h.value) else Header(h.name, config.value)
        }
        if (changed) update(event, request.newBuilder().headers(list).build())
        return changed
    }

    /**
     * The three query edits and replaceScheme run through editUrl. The extension's Boolean tells
     * whether the URL changed.
     */
    override fun addQueries(event: NetworkApiEvent, queries: Map<String, String>): Boolean =
        editUrl(event) { url -> url.addQueries(queries) }

    override fun removeQueries(event: NetworkApiEvent, keys: List<String>): Boolean =
        editUrl(event) { url -> url.removeQueries(keys) }

    override fun replaceQueries(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean): Boolean =
        editUrl(event) { url -> url.replaceQueries(configs) }

    override fun addCookies(event: NetworkApiEvent, cookies: Map<String, String>): Boolean =
        editCookies(event, cookies)

    /**
     * Each key is paired with a null value for updateOrRemoveCookies.
     */
    override fun removeCookies(event: NetworkApiEvent, keys: List<String>): Boolean =
        editCookies(event, keys.associateWith { null })

    /**
     * The edits are worked out from the cookies that fill() last parsed into the event. With no
     * cookies or no resulting edits, it returns false.
     */
    override fun replaceCookies(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean): Boolean {
        val edits = replaceCookieEdits(event.cookies ?: return false, configs)
        return edits.isNotEmpty() && editCookies(event, edits)
    }

    override fun replaceScheme(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>): Boolean =
        editUrl(event) { url -> url.replaceScheme(configs) }

    /**
     * The error body is JSON in UTF-8: code 403 and msg "blocked" give
     * {"code":403,"message":"blocked"}. The URL comes from current(), so a request edited before
     * the drop reports its edited URL.
     */
    override fun dropRequest(event: NetworkApiEvent, code: Int, msg: String) {
        val url = current(event).url
        val body = TypedByteArray(
            "application/json; charset=utf-8",
            JSONObject().put("code", code).put("message", msg).toString().toByteArray(Charsets.UTF_8)
        )
        event.baseEvent.handleResult.fuse = true
        // This overwrites any edited request stored in fuseResult. After this, update() refuses
        // further edits.
        event.baseEvent.handleResult.fuseResult = SsResponse.error(body, Response(url, code, msg, emptyList(), body))
    }

    /**
     * The request as edited so far, or the chain's own.
     */
    private fun current(event: NetworkApiEvent): Request {
        (event.baseEvent.handleResult.fuseResult as? Request)?.let { return it }
        // Before any edit, the request is read from the same two sources as initNetworkApiEvent,
        // in the same order.
        val context = event.baseEvent.invokeContext
        return (context.parameters?.getOrNull(0) as? Interceptor.Chain)?.request()
            ?: context.extraInfo?.extra?.get("request") as Request
    }

    /**
     * A drop stays a drop: an edit after it leaves the drop's response in place.
     */
    private fun update(event: NetworkApiEvent, request: Request) {
        if (event.baseEvent.handleResult.isFuse) return
        // Storing the request in fuseResult makes the next current() start from it, and fill()
        // keeps the event's fields in step with what will be sent.
        event.baseEvent.handleResult.modify = true
        event.baseEvent.handleResult.fuseResult = request
        fill(event, request)
    }

    /**
     * Returns false without touching the request when the URL does not parse as an HttpUrl or the
     * edit reports no change.
     */
    private fun editUrl(event: NetworkApiEvent, edit: (HttpUrl.Builder) -> Boolean): Boolean {
        val request = current(event)
        val builder = request.url.toHttpUrlOrNull()?.newBuilder() ?: return false
        if (!edit(builder)) return false
        // The request builder takes the URL as a string, so the edited HttpUrl is turned back into
        // text.
        update(event, request.newBuilder().url(builder.build().toString()).build())
        return true
    }

    private fun editCookies(event: NetworkApiEvent, edits: Map<String, String?>): Boolean {
        if (edits.isEmpty()) return false
        val request = current(event)
        // Only the first Cookie header is edited. Then every Cookie header is removed, and one
        // "Cookie" header is added back unless the edited string is empty.
        val old = request.headers.firstOrNull { it.name.equals("cookie", true) }?.value ?: ""
        val cookie = NetworkUtils.updateOrRemoveCookies(old, edits)
        val list = request.headers.filterNot { it.name.equals("cookie", true) }.toMutableList()
        if (cookie.isNotEmpty()) list.add(Header("Cookie", cookie))
        update(event, request.newBuilder().headers(list).build())
        return true
    }

    /**
     * A URL that java.net.URL cannot parse still sets event.url, but scheme, domain and path
     * become null and the queries are parsed from "".
     */
    private fun fill(event: NetworkApiEvent, request: Request) {
        val url = runCatching { URL(request.url) }.getOrNull()
        event.url = request.url
        event.scheme = url?.protocol
        event.domain = url?.host
        event.path = url?.path
        event.method = request.method
        event.headers = toMultiMap(request.headers)
        event.queries = NetworkUtils.parseQuery(url?.query ?: "")
        // Cookies come from the first Cookie header only.
        event.cookies = request.headers.firstOrNull { it.name.equals("cookie", true) }?.value?.let { NetworkUtils.parseCookie(it) }
    }

    /**
     * A null list gives an empty map. Entries with a null name or value are skipped, and repeated
     * names collect their values in order: [A:1, A:2, B:null] gives {A:[1, 2]}.
     */
    private fun toMultiMap(headers: List<Header>?): Map<String, List<String>> {
        val map = LinkedHashMap<String, MutableList<String>>()
        headers?.forEach { h ->
            if (h.name != null && h.value != null) map.getOrPut(h.name) { mutableListOf() }.add(h.value)
        }
        return map
    }
}
