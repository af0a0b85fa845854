/*
 * Reads and edits OkHttp requests for Helios. initNetworkApiEvent fills an event from the chain's
 * request before the call and from the response after it. Each edit starts from current, meaning
 * the last edited request or else the chain's own. It then builds a new request and passes it to
 * update, which stores it in the handle result and refreshes the event's fields, so edits in a row
 * stack up. dropRequest stores a response instead; once that is done, update ignores any further
 * edits.
 */
package com.bytedance.helios.network.okhttp

import com.bytedance.helios.api.consumer.OriginalInvokeContext
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.service.IOkHttpService
import com.bytedance.helios.network.addQueries
import com.bytedance.helios.network.api.service.ReplaceConfig
import com.bytedance.helios.network.removeQueries
import com.bytedance.helios.network.replaceCookieEdits
import com.bytedance.helios.network.replaceQueries
import com.bytedance.helios.network.replaceScheme
import com.bytedance.helios.network.util.BodyUtils
import com.bytedance.helios.network.util.NetworkUtils
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONObject

/**
 * OkHttp as Helios sees it. Helios' interceptor (OkHttpMonitorInterceptor, put into each client
 * being built) hands the chain over; an edit builds a new request that is kept in the event's
 * handle result (marked modified) and sent instead of the chain's one; a drop leaves a response
 * with the code and message there, which the interceptor returns without sending anything.
 */
object OkHttpService : IOkHttpService {

    /**
     * How much of a response body the event reads ahead of the caller: a larger body or a stream
     * goes on to the caller once this much has come.
     */
    private const val MAX_PEEKED_BODY_BYTES = 1024L * 1024

    /**
     * Adds at most one monitor per builder; a builder that already has one, or anything that is
     * not a builder, gives false.
     */
    override fun addInterceptor(thisOrClass: Any, callSite: String): Boolean {
        if (thisOrClass is OkHttpClient.Builder && thisOrClass.interceptors().none { it is OkHttpMonitorInterceptor }) {
            thisOrClass.addInterceptor(OkHttpMonitorInterceptor(callSite))
            return true
        }
        return false
    }

    /**
     * Null when the first parameter is not an OkHttp chain.
     */
    override fun getOkHttpCall(invokeContext: OriginalInvokeContext): Any? =
        (invokeContext.parameters?.getOrNull(0) as? Interceptor.Chain)?.call()

    override fun initNetworkApiEvent(event: NetworkApiEvent) {
        val context = event.baseEvent.invokeContext
        // On the "after" side the response is taken from the second parameter, as the
        // interceptor's postInvoke passes it, or else from the result. If there is neither, the
        // event is left unfilled.
        if (context.invokeType == "after") {
            val response = context.parameters?.getOrNull(1) as? Response ?: context.result as? Response ?: return
            event.responseCode = response.code
            // peekBody copies up to the limit without using up the body the caller will read.
            event.resBody = response.peekBody(MAX_PEEKED_BODY_BYTES).string()
            event.resHeaders = response.headers.toMultimap()
            // All Set-Cookie values are joined with "; " and parsed together; the field stays null
            // when there are none.
            event.resCookies = response.headers("Set-Cookie").takeIf { it.isNotEmpty() }
                ?.let { NetworkUtils.parseCookie(it.joinToString("; ")) }
            response.body?.contentType()?.let {
                event.resContentType = it.type
                event.resContentSubType = it.subtype
            }
            response.request.url.host.takeIf { it != event.domain }?.let { event.redirectDomain = it }
            return
        }
        // On the "before" side the request comes from the chain, or else from the "request" extra
        // the interceptor stored.
        val request = (context.parameters?.getOrNull(0) as? Interceptor.Chain)?.request()
            ?: context.extraInfo?.extra?.get("request") as? Request ?: return
        fill(event, request)
        request.body?.contentType()?.let {
            event.contentType = it.type
            event.contentSubType = it.subtype
        }
        // The body bytes come from writing it into a fresh Buffer when BodyUtils calls the lambda.
        request.body?.let { body ->
            BodyUtils.fillRequestBody(event, body.contentType()?.toString()) { Buffer().also { body.writeTo(it) }.readByteArray() }
        }
    }

    override fun addHeaders(event: NetworkApiEvent, headers: Map<String, String>): Boolean {
        if (headers.isEmpty()) return false
        val builder = current(event).newBuilder()
        // header() replaces any existing values of the same name instead of adding to them.
        headers.forEach { (k, v) -> builder.header(k, v) }
        update(event, builder.build())
        return true
    }

    override fun removeHeaders(event: NetworkApiEvent, keys: List<String>): Boolean {
        val request = current(event)
        // Only names the request actually carries count, so removing absent headers leaves the
        // request and the modify flag untouched.
        val present = keys.filter { request.header(it) != null }
        if (present.isEmpty()) return false
        val builder = request.newBuilder()
        present.forEach { builder.removeHeader(it) }
        update(event, builder.build())
        return true
    }

    /**
     * Rebuilds the whole header list in its original order, matching config keys without regard to
     * case. For example, "X-A: 1" with key "x-a" and a "key" config "X-B" becomes "X-B: 1"; with a
     * "value" config "2" it becomes "X-A: 2".
     */
    override fun replaceHeaders(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean): Boolean {
        val request = current(event)
        val headers = Headers.Builder()
        var changed = false
        request.headers.forEach { (name, value) ->
            val config = configs.entries.firstOrNull { it.key.equals(name, true) }?.value
            when {
                config == null -> headers.add(name, value)
                config.target == "key" -> { headers.add(config.value, value); changed = true }
                else -> { headers.add(name, config.value); changed = true }
            }
        }
        // Without a match the request is not rebuilt, and it is not marked modified.
        if (changed) update(event, request.newBuilder().headers(headers.build()).build())
        return changed
    }

    override fun addQueries(event: NetworkApiEvent, queries: Map<String, String>): Boolean =
        editUrl(event) { url -> url.addQueries(queries) }

    override fun removeQueries(event: NetworkApiEvent, keys: List<String>): Boolean =
        editUrl(event) { url -> url.removeQueries(keys) }

    override fun replaceQueries(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean): Boolean =
        editUrl(event) { url -> url.replaceQueries(configs) }

    override fun addCookies(event: NetworkApiEvent, cookies: Map<String, String>): Boolean = editCookies(event, cookies)

    /**
     * Removals are expressed as edits with a null value.
     */
    override fun removeCookies(event: NetworkApiEvent, keys: List<String>): Boolean =
        editCookies(event, keys.associateWith { null })

    override fun replaceCookies(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>, isKey: Boolean): Boolean {
        // No parsed cookies, or no configured name present among them, returns false without
        // touching the request.
        val edits = replaceCookieEdits(event.cookies ?: return false, configs)
        return edits.isNotEmpty() && editCookies(event, edits)
    }

    override fun replaceScheme(event: NetworkApiEvent, configs: Map<String, ReplaceConfig>): Boolean =
        editUrl(event) { url -> url.replaceScheme(configs) }

    override fun dropRequest(event: NetworkApiEvent, code: Int, msg: String) {
        val body = JSONObject().put("code", code).put("message", msg).toString()
        // The interceptor returns this response only when the invoker also reports an intercept.
        event.baseEvent.handleResult.fuse = true
        // The response carries the current request, so any edits made before the drop show up
        // there.
        event.baseEvent.handleResult.fuseResult = Response.Builder()
            .request(current(event))
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message(msg)
            .body(body.toResponseBody("application/json; charset=utf-8".toMediaType()))
            .build()
    }

    /**
     * The request as edited so far, or the chain's own.
     */
    private fun current(event: NetworkApiEvent): Request {
        (event.baseEvent.handleResult.fuseResult as? Request)?.let { return it }
        // Falls back to the chain, then to the interceptor's "request" extra, the same order
        // initNetworkApiEvent uses.
        val context = event.baseEvent.invokeContext
        return (context.parameters?.getOrNull(0) as? Interceptor.Chain)?.request()
            ?: context.extraInfo?.extra?.get("request") as Request
    }

    /**
     * A drop stays a drop: an edit after it leaves the drop's response in place.
     */
    private fun update(event: NetworkApiEvent, request: Request) {
        if (event.baseEvent.handleResult.isFuse) return
        event.baseEvent.handleResult.modify = true
        event.baseEvent.handleResult.fuseResult = request
        // Refilling the event lets later edits and handlers read the edited request's URL,
        // headers, queries and cookies.
        fill(event, request)
    }

    private fun editUrl(event: NetworkApiEvent, edit: (HttpUrl.Builder) -> Boolean): Boolean {
        val request = current(event)
        val builder = request.url.newBuilder()
        // An edit that reports no change leaves the request and the modify flag as they were.
        if (!edit(builder)) return false
        update(event, request.newBuilder().url(builder.build()).build())
        return true
    }

    private fun editCookies(event: NetworkApiEvent, edits: Map<String, String?>): Boolean {
        if (edits.isEmpty()) return false
        val request = current(event)
        // The Cookie header is rewritten through the edit map; if that leaves nothing, the header
        // is removed instead of being sent empty.
        val cookie = NetworkUtils.updateOrRemoveCookies(request.header("Cookie") ?: "", edits)
        val builder = request.newBuilder()
        if (cookie.isEmpty()) builder.removeHeader("Cookie") else builder.header("Cookie", cookie)
        update(event, builder.build())
        return true
    }

    private fun fill(event: NetworkApiEvent, request: Request) {
        val url = request.url
        event.url = url.toString()
        event.scheme = url.scheme
        event.domain = url.host
        event.path = url.encodedPath
        event.method = request.method
        event.headers = request.headers.toMultimap()
        // Queries are parsed from the encoded query, and an absent query is parsed as an empty
        // string.
        event.queries = NetworkUtils.parseQuery(url.encodedQuery ?: "")
        // Cookies stay null when the request has no Cookie header.
        event.cookies = request.header("Cookie")?.let { NetworkUtils.parseCookie(it) }
    }
}
