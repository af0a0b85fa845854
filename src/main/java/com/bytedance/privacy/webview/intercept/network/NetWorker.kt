/*
 * Turns a url plus optional headers, query pairs and a body into an HTTP call, then either
 * enqueues it with the caller's OnRequestListener or runs it on the calling thread and returns the
 * SsResponse. Most full overloads follow one path: reject an empty url, split the url with
 * UrlUtils.parseUrl into a base, a relative path and query pairs, merge those with any caller
 * query map, turn the header map into a Header list, create a service for the base url, build the
 * call, optionally publish a cancel handle in requestHolder[0], then run it. The shorter overloads
 * only fill in defaults, mostly addCommonParams = true and empty or null maps, and forward to the
 * full ones. Every blocking overload reaches checkWorksThread, which reads the shared
 * WebInterceptManager.config; the callback overloads do not. Nothing is kept between calls: each
 * request builds its own service, header list and RequestContext.
 */
package com.bytedance.privacy.webview.intercept.network

import android.os.Looper
import com.bytedance.common.utility.StringUtils
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.api.network.INetWorkService
import com.bytedance.privacy.webview.intercept.api.network.INetWorker
import com.bytedance.privacy.webview.intercept.api.network.INetWorker.OnRequestListener
import com.bytedance.privacy.webview.intercept.api.network.IRequestController
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.retrofit2.mime.TypedOutput
import com.bytedance.ttnet.http.RequestContext
import com.bytedance.ttnet.utils.RetrofitUtils
import com.google.gson.JsonParser
import org.json.JSONObject

/**
 * Holds no fields, so one instance can serve callers on any thread; each request's state lives
 * only in the locals of its method.
 */
class NetWorker : INetWorker {

    companion object {
        /**
         * Log tag passed to config.log.e when a blocking request fails and the failure is caught.
         */
        val TAG = "WebHook_LOG-NetWorker"
    }

    /**
     * Throws IllegalStateException with the message below when called on the main looper's thread,
     * unless config.isOutBuild is true, in which case any thread passes. Because of the !!, config
     * and its isOutBuild must be non-null before any blocking method runs; otherwise a
     * NullPointerException is thrown here, before the url is even looked at.
     */
    private fun checkWorksThread() {
        if (!WebInterceptManager.config?.isOutBuild!!) {
            check(Looper.getMainLooper() != Looper.myLooper()) {
                "You mustn't do request in main thread"
            }
        }
    }

    /**
     * Callback GET with common params on and no extra headers; it only reorders arguments so
     * maxLength comes first for the full overload.
     */
    override fun executeGet(url: String, listener: OnRequestListener, maxLength: Int) {
        executeGet(url, true, null, listener, maxLength);
    }

    /**
     * Keeps the caller's flags and headers and moves maxLength to the front, which selects the
     * full callback GET below.
     */
    override fun executeGet(url: String, addCommonParams: Boolean, headers: MutableMap<String, String>?, listener: OnRequestListener, maxLength: Int) {
        executeGet(maxLength,
            url,
            addCommonParams,
            headers,
            listener);
    }

    /**
     * Full callback GET. It takes no requestHolder, so a GET sent this way cannot be aborted
     * through this class. It skips checkWorksThread because enqueue does not block the caller.
     */
    override fun executeGet(
        maxLength: Int,
        url: String,
        addCommonParams: Boolean,
        headers: MutableMap<String, String>?,
        listener: OnRequestListener
    ) {
        // An empty url is reported through the listener's onFailure before any network work.
        if (StringUtils.isEmpty(url)) {
            listener.onFailure(NullPointerException("url is empty"), "url is Empty")
            return
        }
        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        // The url's query pairs are gathered into parameters and sent to doGet as a separate map,
        // next to the relative path. The pair's first element is the base used to create the
        // service.
        val parsedUrl = UrlUtils.parseUrl(url, parameters)

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        //合成service，并且发起请求
        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        val ssHeader = mutableListOf<Header>()
        // Each map entry becomes one Header in the map's iteration order. A null map yields an
        // empty list, so doGet always receives a list.
        headers?.run {
            this.entries.forEach {
                ssHeader.add(Header(it.key, it.value))
            }
        }
        // The RequestContext here is fresh and left at its defaults, so redirects and response
        // handling follow the library's standard behaviour, unlike the blocking GET, which can
        // change both.
        service?.doGet(
            addCommonParams,
            maxLength,
            relativeUrl,
            parameters,
            ssHeader,
            RequestContext()
        )?.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: SsResponse<String>) {
                // onSuccess receives the whole SsResponse, not just the body string, so the
                // listener can read status and headers itself.
                listener.onSuccess(response)
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // The listener expects an Exception while the callback supplies a Throwable. An
                // Exception is passed on as is; an Error or other Throwable is replaced by a new
                // Exception built from t's message and t's cause, so t itself does not appear in
                // the cause chain.
                val e =
                    if (t is Exception)
                        t
                    else
                        Exception(t.message, t.cause)
                // The second argument is t's localized message, which can be null when the
                // Throwable carries no message.
                listener.onFailure(e, t.localizedMessage)
            }
        })
    }

    override fun executeGetSync(url: String, maxLength: Int): SsResponse<String?>? {
        // Blocking GET with common params on, no headers and no query map.
        return executeGetSync(url, true, null, maxLength)
    }

    override fun executeGetSync(url: String, addCommonParams: Boolean, headers: MutableMap<String, String>?, maxLength: Int): SsResponse<String?>? {
        // Reorders arguments so maxLength comes first, which selects the overload that also
        // accepts a redirect flag.
        return executeGetSync(maxLength,
            url,
            addCommonParams,
            headers);
    }
    override fun executeGetSync(
        maxLength: Int,
        url: String,
        addCommonParams: Boolean,
        headers: MutableMap<String, String>?
    ): SsResponse<String?>? {
        // Sends no extra query pairs and follows redirects. forceHandleResponse is not named, so
        // the default declared for it by the overridden signature applies.
        return executeGetSync(maxLength, url, addCommonParams, headers, null, followRedirect = true)
    }

    override fun executeGetSync(
        url: String,
        addCommonParams: Boolean,
        headers: MutableMap<String, String>?,
        queryMap: MutableMap<String, String>?,
        maxLength: Int
    ): SsResponse<String?>? {
        // Same as the overload above, but the caller's queryMap is merged with the url's own query
        // pairs.
        return executeGetSync(maxLength, url, addCommonParams, headers, queryMap, followRedirect = true)
    }

    /**
     * Full blocking GET. It returns null for an empty url, for a null service, and when execute
     * throws anything (which is logged under TAG), so a null result alone does not tell these
     * cases apart.
     */
    override fun executeGetSync(
        maxLength: Int,
        url: String,
        addCommonParams: Boolean,
        headers: MutableMap<String, String>?,
        queryMap: MutableMap<String, String>?,
        followRedirect: Boolean,
        forceHandleResponse: Boolean
    ): SsResponse<String?>? {
        checkWorksThread()
        if (StringUtils.isEmpty(url)) {
            return null
        }

        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        val parsedUrl = UrlUtils.parseUrl(url, parameters)
        // The caller's pairs are added after the url's own, so on a duplicate key the queryMap
        // value wins: a url carrying a=1 with queryMap {a=2} sends a=2. The caller's queryMap is
        // read but not modified.
        if (!queryMap.isNullOrEmpty()) {
            parameters.putAll(queryMap)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        //合成service，并且发起请求
        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                ssHeader.add(Header(it.key, it.value))
            }
        }
        val requestContext = RequestContext()
        // Turning redirects off always sets force_handle_response, whatever forceHandleResponse
        // says. For example, (followRedirect=false, force=false) gives force_handle_response=true
        // and followRedirectInternal=false; (true, true) sets only force_handle_response; (true,
        // false) leaves the context at its defaults.
        if (!followRedirect || forceHandleResponse) {
            requestContext.force_handle_response = true
        }
        if (!followRedirect) {
            requestContext.followRedirectInternal = false
        }
        var resp: SsResponse<String?>? = null
        // resp stays null when no service could be created, so that case also ends as a null
        // return.
        if (service != null) {
            val call = service.doGet(
                addCommonParams,
                maxLength,
                relativeUrl,
                parameters,
                ssHeader,
                requestContext
            )
            // Throwable is caught, not only Exception, so even an Error thrown during execute ends
            // as a logged null instead of reaching the caller.
            try {
                resp = call.execute()
            } catch (e: Throwable) {
                WebInterceptManager.config?.log?.e(TAG, "NetWorker executeGetSync", e)
            }
        }
        return resp
    }

    override fun executePost(
        url: String,
        postParams: JSONObject,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        // Callback JSON POST with common params on; maxLength is moved to the front.
        executePost(maxLength,
            url,
            postParams,
            true,
            listener)
    }

    override fun executePost(
        maxLength: Int,
        url: String,
        postParams: JSONObject,
        addCommonParams: Boolean,
        listener: OnRequestListener
    ) {
        // Passes no headers, no query map and no requestHolder, so a request sent through this
        // overload cannot be aborted.
        executePost(
            maxLength,
            url,
            postParams,
            addCommonParams,
            null,
            null,
            null,
            listener
        );
    }

    /**
     * Full callback JSON POST. It does not call checkWorksThread, and its abort handle is
     * optional.
     */
    override fun executePost(
        maxLength: Int,
        url: String,
        postParams: JSONObject,
        addCommonParams: Boolean,
        headers: MutableMap<String, String>?,
        queryMap: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        listener: OnRequestListener
    ) {
        if (StringUtils.isEmpty(url)) {
            listener.onFailure(NullPointerException("url is empty"), "url is Empty")
            return
        }
        // postJson takes a Gson JsonObject, so the org.json object is written out as text and
        // parsed back. This runs on the caller's thread before the url is split or any request is
        // made.
        val jsonObject = JsonParser().parse(postParams.toString()).asJsonObject

        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        val parsedUrl = UrlUtils.parseUrl(url, parameters)
        // Same precedence as the blocking GET: caller queryMap values overwrite the url's pairs
        // with the same key, and the caller's map is left unchanged.
        if (!queryMap.isNullOrEmpty()) {
            parameters.putAll(queryMap)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                ssHeader.add(Header(it.key, it.value))
            }
        }

        //合成service，并且发起请求
        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        // With a null service the whole block is skipped: the listener gets no callback and
        // requestHolder[0] keeps whatever it held before.
        service?.run {
            val call = this.postJson(
                addCommonParams,
                maxLength,
                relativeUrl,
                parameters,
                jsonObject,
                ssHeader,
                RequestContext()
            )
            // The handle is published before enqueue, so the caller can cancel while the request
            // is still in flight. requestHolder needs at least one slot, or this assignment throws
            // ArrayIndexOutOfBoundsException. A later request that reuses the same holder
            // overwrites slot 0.
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        // cancel is called on this particular call object, so abort affects only
                        // the request built just above.
                        call.cancel()
                    }
                }
            }
            call.run {
                enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: SsResponse<String>) {
                        listener.onSuccess(response)
                    }

                    // Same Throwable-to-Exception wrapping as the GET callback: Exceptions pass
                    // through unchanged, and anything else is rebuilt from its message and cause.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        val e =
                            if (t is java.lang.Exception)
                                t
                            else
                                java.lang.Exception(t.message, t.cause)
                        listener.onFailure(e, t.localizedMessage)
                    }
                })
            }
        }
    }

    override fun executePostSync(url: String, postParams: JSONObject, maxLength: Int): SsResponse<String?>? {
        // Blocking JSON POST with common params on.
        return executePostSync(url, postParams, true, maxLength)
    }

    override fun executePostSync(
        url: String,
        postParams: JSONObject,
        addCommonParams: Boolean,
        maxLength: Int
    ): SsResponse<String?>? {
        // Passes no headers, no query map and no holder to the overloads below.
        return executePostSync(url, postParams, addCommonParams, null, null, maxLength)
    }

    override fun executePostSync(url: String, postParams: JSONObject, addCommonParams: Boolean, headers: MutableMap<String, String>?, requestHolder: Array<IRequestController?>?, maxLength: Int): SsResponse<String?>? {
        // Adds a null queryMap, so only the url's own query pairs are sent.
        return executePostSync(
            url,
            postParams,
            addCommonParams,
            headers,
            null,
            requestHolder,
            maxLength
        )
    }

    /**
     * Full blocking JSON POST. It returns null for an empty url, a null service, or any Throwable
     * from execute. The abort handle is set before execute, so another thread can cancel the
     * blocked call through requestHolder[0].
     */
    override fun executePostSync(
        url: String,
        postParams: JSONObject,
        addCommonParams: Boolean,
        headers: MutableMap<String, String>?,
        queryMap: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        maxLength: Int
    ): SsResponse<String?>? {
        checkWorksThread()
        if (StringUtils.isEmpty(url)) {
            return null
        }
        // Same text round-trip as the callback JSON POST; it runs after the thread check and the
        // empty-url check.
        val jsonObject = JsonParser().parse(postParams.toString()).asJsonObject

        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        val parsedUrl = UrlUtils.parseUrl(url, parameters)
        if (!queryMap.isNullOrEmpty()) {
            // Caller queryMap values overwrite url pairs with the same key, as in the blocking
            // GET.
            parameters.putAll(queryMap)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                ssHeader.add(Header(it.key, it.value))
            }
        }

        //合成service，并且发起请求
        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        // resp is assigned only inside the run block, and the return there leaves the method, so
        // reaching the final return null means the service was null.
        var resp: SsResponse<String?>?
        service?.run {
            val call = this.postJson(
                addCommonParams,
                maxLength,
                relativeUrl,
                parameters,
                jsonObject,
                ssHeader,
                RequestContext()
            )
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            // Catches any Throwable, logs it and yields null, so an Error from execute also ends
            // as a null result.
            resp = try {
                call.execute()
            } catch (e: Throwable) {
                WebInterceptManager.config?.log?.e(TAG, "NetWorker executeGetSync", e)
                null
            }
            return resp
        }
        return null
    }

    override fun executePostForm(
        url: String,
        fieldMap: MutableMap<String, String>,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        // Callback form POST with common params on; arguments are reordered so the flag comes
        // first.
        executePostForm(
            true,
            url,
            fieldMap,
            listener,
            maxLength
        )
    }

    override fun executePostForm(
        addCommonParam: Boolean,
        url: String,
        fieldMap: MutableMap<String, String>,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        // Fresh empty maps, not null, are passed for query and headers, because the full overload
        // writes the url's query pairs into queryMap and requires it to be mutable.
        executePostForm(
            addCommonParam,
            url,
            LinkedHashMap(),
            fieldMap,
            LinkedHashMap(),
            null,
            listener,
            maxLength
        )
    }

    /**
     * Full callback form POST. Like the other callback overloads, it skips checkWorksThread.
     */
    override fun executePostForm(
        addCommonParam: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        fieldMap: MutableMap<String, String>,
        headers: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        if (StringUtils.isEmpty(url)) {
            listener.onFailure(
                NullPointerException("url is empty"),
                "url is Empty"
            )
            return
        }

        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        val parsedUrl = UrlUtils.parseUrl(url, parameters)
        // The url's query pairs are written into the caller's queryMap, so the precedence is the
        // reverse of the JSON POST. A url carrying a=1 with queryMap {a=2} sends a=1, and the
        // caller's map holds a=1 afterwards.
        for ((key, value) in parameters.entries) {
            queryMap.put(key, value)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                ssHeader.add(Header(it.key, it.value))
            }
        }

        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        service?.run {
            // fieldMap is passed to NetworkParams.putCommonParams before the call is built,
            // whatever addCommonParam says. Anything that call adds lands in the caller's map and
            // is sent in the form body. It happens only when the service was created.
            NetworkParams.putCommonParams(fieldMap, true)
            val call = this.doPost(
                addCommonParam,
                maxLength,
                relativeUrl,
                queryMap,
                fieldMap,
                ssHeader,
                RequestContext()
            )
            // The abort handle has the same one-slot requirement and overwrite behaviour as in
            // executePost.
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            call.run {
                enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: SsResponse<String>) {
                        listener.onSuccess(response)
                    }

                    // Same wrapping of non-Exception Throwables as the other callbacks.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        val e =
                            if (t is java.lang.Exception)
                                t
                            else
                                java.lang.Exception(t.message, t.cause)
                        listener.onFailure(e, t.localizedMessage)
                    }
                })
            }
        }
    }

    override fun executePostFormSync(
        url: String,
        fieldMap: MutableMap<String, String>,
        maxLength: Int
    ): SsResponse<String?>? {
        // Blocking form POST with common params on.
        return executePostFormSync(true, url, fieldMap, maxLength)
    }

    override fun executePostFormSync(
        addCommonParam: Boolean,
        url: String,
        fieldMap: MutableMap<String, String>,
        maxLength: Int
    ): SsResponse<String?>? {
        // Empty mutable maps are passed for query and headers, since queryMap is written into
        // below.
        return executePostFormSync(
            addCommonParam,
            url,
            LinkedHashMap(),
            fieldMap,
            LinkedHashMap(),
            null,
            maxLength
        )
    }

    /**
     * Full blocking form POST. execute is not wrapped in try/catch, so network failures propagate
     * to the caller as exceptions; null is returned only for an empty url or a null service.
     */
    override fun executePostFormSync(
        addCommonParam: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        fieldMap: MutableMap<String, String>,
        headers: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        maxLength: Int
    ): SsResponse<String?>? {
        checkWorksThread()
        if (StringUtils.isEmpty(url)) {
            return null
        }

        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        val parsedUrl = UrlUtils.parseUrl(url, parameters)
        // Copies the url's pairs into the caller's queryMap, overwriting the caller's values on
        // duplicate keys.
        for ((key, value) in parameters.entries) {
            queryMap.put(key, value)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                ssHeader.add(Header(it.key, it.value))
            }
        }

        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        service?.run {
            // Common params are added to the caller's fieldMap here too, before the call is built.
            NetworkParams.putCommonParams(fieldMap, true)
            val call = this.doPost(
                addCommonParam,
                maxLength,
                relativeUrl,
                queryMap,
                fieldMap,
                ssHeader,
                RequestContext()
            )
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            // Any exception from execute leaves this method uncaught; catch it at the call site if
            // a failure must not escape.
            return call.execute()
        }
        return null
    }

    override fun executePostBody(
        url: String,
        data: ByteArray,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        // Callback raw-body POST with common params on.
        executePostBody(true, url, data, listener, maxLength)
    }

    override fun executePostBody(
        addCommonParam: Boolean,
        url: String,
        data: ByteArray,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        // Empty mutable maps are passed for query and headers; the body bytes are forwarded
        // unchanged.
        executePostBody(
            addCommonParam,
            url,
            LinkedHashMap(),
            data,
            LinkedHashMap(),
            null,
            listener,
            maxLength
        )
    }

    /**
     * Full callback raw-body POST. The bytes are sent as the request body, and the body's MIME
     * type is taken from the headers.
     */
    override fun executePostBody(
        addCommonParam: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        data: ByteArray,
        headers: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        if (StringUtils.isEmpty(url)) {
            listener.onFailure(
                NullPointerException("url is empty"),
                "url is Empty"
            )
            return
        }

        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        val parsedUrl = UrlUtils.parseUrl(url, parameters)
        for ((key, value) in parameters.entries) {
            // The url's pairs overwrite caller queryMap entries with the same key, and the
            // caller's map is changed.
            queryMap.put(key, value)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second
        var contentType: String? = null

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                // A "Content-Type" entry is taken out of the headers and becomes the MIME type of
                // the body instead of a header. The match is exact, so the same name in another
                // case is sent as an ordinary header and contentType stays null. Without such an
                // entry, contentType also stays null.
                when (it.key) {
                    "Content-Type" -> {
                        contentType = it.value
                    }
                    else -> {
                        ssHeader.add(Header(it.key, it.value))
                    }
                }
            }
        }

        // The caller's byte array is wrapped together with the type chosen above.
        val body: TypedByteArray = TypedByteArray(contentType, data)
        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        service?.run {
            val call = this.postBody(
                addCommonParam,
                maxLength,
                relativeUrl,
                queryMap,
                body,
                ssHeader,
                RequestContext()
            )
            // The abort handle is set before enqueue, with the same one-slot requirement as the
            // other overloads.
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            call.run {
                enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: SsResponse<String>?) {
                        listener.onSuccess(response)
                    }

                    // Same Throwable-to-Exception wrapping as the other callbacks.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        val e =
                            if (t is java.lang.Exception)
                                t
                            else
                                java.lang.Exception(t.message, t.cause)
                        listener.onFailure(e, t.localizedMessage)
                    }
                })
            }
        }
    }

    override fun executePostBodySync(
        url: String,
        data: ByteArray,
        maxLength: Int
    ): SsResponse<String?>? {
        // Blocking raw-body POST with common params on.
        return executePostBodySync(
            true,
            url,
            data,
            maxLength
        )
    }

    override fun executePostBodySync(
        addCommonParam: Boolean,
        url: String,
        data: ByteArray,
        maxLength: Int
    ): SsResponse<String?>? {
        // Empty mutable maps for query and headers and no holder. forceHandleResponse is not
        // passed, so the declared default of the full overload applies.
        return executePostBodySync(
            addCommonParam,
            url,
            LinkedHashMap(),
            data,
            LinkedHashMap(),
            null,
            maxLength,
        )
    }

    /**
     * Full blocking raw-body POST. force_handle_response is copied straight from the caller's
     * flag, unlike the blocking GET, which also forces it when redirects are off. It returns null
     * for an empty url, a null service, or any Throwable from execute.
     */
    override fun executePostBodySync(
        addCommonParam: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        data: ByteArray,
        headers: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        maxLength: Int,
        forceHandleResponse: Boolean
    ): SsResponse<String?>? {
        checkWorksThread()
        if (StringUtils.isEmpty(url)) {
            return null
        }
        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        // parseUrl writes the url's query pairs directly into the caller's queryMap here, so that
        // map is changed by the call.
        val parsedUrl = UrlUtils.parseUrl(url, queryMap)
        for ((key, value) in parameters.entries) {
            queryMap.put(key, value)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second
        var contentType: String? = null

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                // Content-Type is split out into the body's MIME type by exact key match, as in
                // the callback raw-body POST.
                when (it.key) {
                    "Content-Type" -> {
                        contentType = it.value
                    }
                    else -> {
                        ssHeader.add(Header(it.key, it.value))
                    }
                }
            }
        }

        val body: TypedByteArray = TypedByteArray(contentType, data)
        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        if (service != null) {
            var resp: SsResponse<String?>?
            val requestContext = RequestContext()
            // Only this flag is set on the context; redirect handling stays at its default.
            requestContext.force_handle_response = forceHandleResponse
            val call = service.postBody(
                addCommonParam,
                maxLength,
                relativeUrl,
                queryMap,
                body,
                ssHeader,
                requestContext
            )
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            resp = null
            // Throwable is caught, so an Error from execute also ends as a logged null.
            try {
                resp = call?.execute()
            } catch (e: Throwable) {
                WebInterceptManager.config?.log?.e(TAG, "NetWorker executePostBodySync", e)
            }
            return resp
        }
        return null
    }

    /**
     * Blocking POST whose body is the caller's TypedOutput. The body carries its own MIME type, so
     * a Content-Type header entry is neither sent as a header nor used for the body.
     */
    override fun executePostBodySync(
        addCommonParam: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        body: TypedOutput,
        headers: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        maxLength: Int
    ): SsResponse<String?>? {
        checkWorksThread()
        if (StringUtils.isEmpty(url)) {
            return null
        }
        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        // As in the other blocking raw-body overload, the url's query pairs go straight into the
        // caller's queryMap.
        val parsedUrl = UrlUtils.parseUrl(url, queryMap)
        for ((key, value) in parameters.entries) {
            queryMap.put(key, value)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                // The empty Content-Type branch drops that entry; every other entry becomes a
                // Header.
                when (it.key) {
                    "Content-Type" -> {
                    }
                    else -> {
                        ssHeader.add(Header(it.key, it.value))
                    }
                }
            }
        }

        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        if (service != null) {
            var resp: SsResponse<String?>?
            val call = service.postBody(
                addCommonParam,
                maxLength,
                relativeUrl,
                queryMap,
                body,
                ssHeader,
                RequestContext()
            )
            // The abort handle is published before execute, so another thread can cancel the
            // blocked call.
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            resp = null
            // Catches any Throwable, logs it under TAG, and returns null in that case.
            try {
                resp = call?.execute()
            } catch (e: Throwable) {
                WebInterceptManager.config?.log?.e(TAG, "NetWorker executePostBodySync", e)
            }
            return resp
        }
        return null
    }

    override fun executePostMultiPart(
        url: String,
        partMap: MutableMap<String, TypedOutput>,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        // Callback multipart POST with common params on.
        executePostMultiPart(true, url, partMap, listener, maxLength)
    }

    override fun executePostMultiPart(
        addCommonParam: Boolean,
        url: String,
        partMap: MutableMap<String, TypedOutput>,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        // Empty mutable maps are passed for query and headers; partMap is forwarded unchanged.
        executePostMultiPart(
            addCommonParam,
            url,
            LinkedHashMap(),
            partMap,
            LinkedHashMap(),
            null,
            listener,
            maxLength
        )
    }

    /**
     * Full callback multipart POST. Parts are sent as given in partMap, and the call is enqueued
     * without a thread check.
     */
    override fun executePostMultiPart(
        addCommonParam: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        partMap: MutableMap<String, TypedOutput>,
        headers: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        listener: OnRequestListener,
        maxLength: Int
    ) {
        if (StringUtils.isEmpty(url)) {
            listener.onFailure(
                NullPointerException("url is empty"),
                "url is Empty"
            )
            return
        }

        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        val parsedUrl = UrlUtils.parseUrl(url, parameters)
        for ((key, value) in parameters.entries) {
            // The url's pairs overwrite caller queryMap entries with the same key, and the
            // caller's map is changed.
            queryMap.put(key, value)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                // Every header is sent as is here, Content-Type included, since nothing is split
                // out for the body.
                ssHeader.add(Header(it.key, it.value))
            }
        }

        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        service?.run {
            val call = this.postMultiPart(
                addCommonParam,
                maxLength,
                relativeUrl,
                queryMap,
                partMap,
                ssHeader,
                RequestContext()
            )
            // Same one-slot abort handle as the other callback overloads.
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            call.run {
                enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: SsResponse<String>?) {
                        listener.onSuccess(response)
                    }

                    // Same Throwable-to-Exception wrapping as the other callbacks.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        val e =
                            if (t is java.lang.Exception)
                                t
                            else
                                java.lang.Exception(t.message, t.cause)
                        listener.onFailure(e, t.localizedMessage)
                    }
                })
            }
        }
    }

    override fun executePostMultiPartSync(
        url: String,
        partMap: MutableMap<String, TypedOutput>,
        maxLength: Int
    ): SsResponse<String?>? {
        // Blocking multipart POST with common params on.
        return executePostMultiPartSync(true, url, partMap, maxLength)
    }

    override fun executePostMultiPartSync(
        addCommonParam: Boolean,
        url: String,
        partMap: MutableMap<String, TypedOutput>,
        maxLength: Int
    ): SsResponse<String?>? {
        // Empty mutable maps for query and headers and no holder.
        return executePostMultiPartSync(
            addCommonParam,
            url,
            LinkedHashMap(),
            partMap,
            LinkedHashMap(),
            null,
            maxLength,
        )
    }

    /**
     * Full blocking multipart POST. Like the blocking form POST, it has no try/catch around
     * execute, so failures propagate as exceptions; null means an empty url or a null service.
     */
    override fun executePostMultiPartSync(
        addCommonParam: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        partMap: MutableMap<String, TypedOutput>,
        headers: MutableMap<String, String>?,
        requestHolder: Array<IRequestController?>?,
        maxLength: Int
    ): SsResponse<String?>? {
        checkWorksThread()
        if (StringUtils.isEmpty(url)) {
            return null
        }
        //解析url，获得parameters
        val parameters: MutableMap<String, String> = LinkedHashMap()
        // The url's query pairs are written straight into the caller's queryMap.
        val parsedUrl = UrlUtils.parseUrl(url, queryMap)
        for ((key, value) in parameters.entries) {
            queryMap.put(key, value)
        }

        val baseUrl = parsedUrl.first
        val relativeUrl = parsedUrl.second

        val ssHeader = mutableListOf<Header>()
        headers?.run {
            this.entries.forEach {
                ssHeader.add(Header(it.key, it.value))
            }
        }

        val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
        if (service != null) {
            val call = service.postMultiPart(
                addCommonParam,
                maxLength,
                relativeUrl,
                queryMap,
                partMap,
                ssHeader,
                RequestContext()
            )
            // The abort handle is set before execute, so another thread can cancel while this one
            // is blocked.
            if (requestHolder != null) {
                requestHolder[0] = object : IRequestController {
                    override fun abort() {
                        call.cancel()
                    }
                }
            }
            return call.execute()
        }
        return null
    }

    /**
     * Blocking PUT whose response body is the raw TypedInput rather than a String. url may be null
     * and is not checked for emptiness. The whole body sits in a try that catches Exception, so
     * parse failures and execute failures alike are logged and end as null; an Error still
     * propagates. doPut takes no maxLength.
     */
    override fun executePutSync(
        addCommonParam: Boolean,
        url: String?,
        queryMap: MutableMap<String, String>,
        data: ByteArray?,
        headers: MutableMap<String, String>,
        extraInfo: Any?,
        forceHandleResponse: Boolean
    ): SsResponse<TypedInput?>? {
        checkWorksThread()
        var resp: SsResponse<TypedInput?>?
        try {
            //解析url，获得parameters
            val parameters: MutableMap<String, String> = LinkedHashMap()
            val parsedUrl = UrlUtils.parseUrl(url, parameters)
            for ((key, value) in parameters.entries) {
                // The url's pairs overwrite caller queryMap entries with the same key, and the
                // caller's map is changed.
                queryMap.put(key, value)
            }

            val baseUrl = parsedUrl.first
            val relativeUrl = parsedUrl.second
            var contentType: String? = null

            val ssHeader = mutableListOf<Header>()
            // headers is non-null in this signature, so no ?. is needed. Content-Type is split out
            // into the body type by exact key match.
            headers.run {
                this.entries.forEach {
                    when (it.key) {
                        "Content-Type" -> {
                            contentType = it.value
                        }
                        else -> {
                            ssHeader.add(Header(it.key, it.value))
                        }
                    }
                }
            }

            // data is wrapped as given, together with the MIME type taken from the headers.
            val body: TypedByteArray = TypedByteArray(contentType, data)
            val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
            if (service != null) {
                val requestContext = RequestContext()
                // The caller's flag is copied as is; redirects stay at the context default.
                requestContext.force_handle_response = forceHandleResponse
                val call = service.doPut(
                    addCommonParam,
                    relativeUrl,
                    queryMap,
                    body,
                    ssHeader,
                    requestContext
                )
                resp = null
                call?.run {
                    // execute runs inside the outer try, so an Exception it throws skips this
                    // return and reaches the catch, which logs it and returns null.
                    resp = call.execute()
                }
                return resp
            }
        } catch (e: Exception) {
            WebInterceptManager.config?.log?.e(TAG, "NetWorker executePut", e)
        }
        return null
    }

    /**
     * Blocking HEAD with no body. Every header, Content-Type included, is sent as a header, and
     * the response carries no body value. It follows the same Exception-to-null handling as the
     * PUT.
     */
    override fun executeHeadSync(
        addCommonParam: Boolean,
        url: String?,
        queryMap: MutableMap<String, String>,
        headers: MutableMap<String, String>,
        extraInfo: Any?,
        forceHandleResponse: Boolean
    ): SsResponse<Unit?>? {
        checkWorksThread()
        var resp: SsResponse<Unit?>?
        try {
            //解析url，获得parameters
            val parameters: MutableMap<String, String> = LinkedHashMap()
            val parsedUrl = UrlUtils.parseUrl(url, parameters)
            for ((key, value) in parameters.entries) {
                // The url's pairs overwrite caller queryMap entries with the same key.
                queryMap.put(key, value)
            }

            val baseUrl = parsedUrl.first
            val relativeUrl = parsedUrl.second

            val ssHeader = mutableListOf<Header>()
            headers.run {
                this.entries.forEach {
                    ssHeader.add(Header(it.key, it.value))
                }
            }

            val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
            if (service != null) {
                val requestContext = RequestContext()
                // The caller's flag is copied as is; doHead takes no maxLength.
                requestContext.force_handle_response = forceHandleResponse
                val call = service.doHead(
                    addCommonParam,
                    relativeUrl,
                    queryMap,
                    ssHeader,
                    requestContext
                )
                resp = null
                call?.run {
                    // An Exception from execute is caught by the outer try and turned into a
                    // logged null.
                    resp = call.execute()
                }
                return resp
            }
        } catch (e: Exception) {
            WebInterceptManager.config?.log?.e(TAG, "NetWorker executeHead", e)
        }
        return null
    }

    /**
     * Blocking OPTIONS with no request body; the response body comes back as raw TypedInput. It
     * has the same shape and Exception-to-null handling as the HEAD.
     */
    override fun executeOptionSync(
        addCommonParam: Boolean,
        url: String?,
        queryMap: MutableMap<String, String>,
        headers: MutableMap<String, String>,
        extraInfo: Any?,
        forceHandleResponse: Boolean
    ): SsResponse<TypedInput?>? {
        checkWorksThread()
        var resp: SsResponse<TypedInput?>?
        try {
            //解析url，获得parameters
            val parameters: MutableMap<String, String> = LinkedHashMap()
            val parsedUrl = UrlUtils.parseUrl(url, parameters)
            for ((key, value) in parameters.entries) {
                // The url's pairs overwrite caller queryMap entries with the same key.
                queryMap.put(key, value)
            }

            val baseUrl = parsedUrl.first
            val relativeUrl = parsedUrl.second

            val ssHeader = mutableListOf<Header>()
            headers.run {
                this.entries.forEach {
                    ssHeader.add(Header(it.key, it.value))
                }
            }

            val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
            if (service != null) {
                val requestContext = RequestContext()
                // The caller's flag is copied as is; doOption takes no maxLength.
                requestContext.force_handle_response = forceHandleResponse
                val call = service.doOption(
                    addCommonParam,
                    relativeUrl,
                    queryMap,
                    ssHeader,
                    requestContext
                )
                resp = null
                call?.run {
                    // An Exception from execute is logged by the catch below, and the method
                    // returns null.
                    resp = call.execute()
                }
                return resp
            }
        } catch (e: Exception) {
            WebInterceptManager.config?.log?.e(TAG, "NetWorker executeOption", e)
        }
        return null
    }

    /**
     * Blocking PATCH built the same way as the PUT: Content-Type from the headers becomes the body
     * type, the response is raw TypedInput, and any Exception ends as a logged null.
     */
    override fun executePatchSync(
        addCommonParam: Boolean,
        url: String?,
        queryMap: MutableMap<String, String>,
        data: ByteArray?,
        headers: MutableMap<String, String>,
        extraInfo: Any?,
        forceHandleResponse: Boolean
    ): SsResponse<TypedInput?>? {
        checkWorksThread()
        var resp: SsResponse<TypedInput?>?
        try {
            //解析url，获得parameters
            val parameters: MutableMap<String, String> = LinkedHashMap()
            val parsedUrl = UrlUtils.parseUrl(url, parameters)
            for ((key, value) in parameters.entries) {
                // The url's pairs overwrite caller queryMap entries with the same key.
                queryMap.put(key, value)
            }

            val baseUrl = parsedUrl.first
            val relativeUrl = parsedUrl.second
            var contentType: String? = null

            val ssHeader = mutableListOf<Header>()
            headers.run {
                this.entries.forEach {
                    when (it.key) {
                        "Content-Type" -> {
                            // The exact key match means only "Content-Type" written this way sets
                            // the body type; any other casing is sent as a header.
                            contentType = it.value
                        }
                        else -> {
                            ssHeader.add(Header(it.key, it.value))
                        }
                    }
                }
            }

            val body: TypedByteArray = TypedByteArray(contentType, data)
            val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
            if (service != null) {
                val requestContext = RequestContext()
                // The caller's flag is copied as is; doPatch takes no maxLength.
                requestContext.force_handle_response = forceHandleResponse
                val call = service.doPatch(
                    addCommonParam,
                    relativeUrl,
                    queryMap,
                    body,
                    ssHeader,
                    requestContext
                )
                resp = null
                call?.run {
                    // An Exception from execute is caught by the outer try and logged, and the
                    // method returns null.
                    resp = call.execute()
                }
                return resp
            }
        } catch (e: Exception) {
            WebInterceptManager.config?.log?.e(TAG, "NetWorker executePatch", e)
        }
        return null
    }

    /**
     * Blocking DELETE that can carry a body, built the same way as the PUT and PATCH: Content-Type
     * becomes the body type, the response is raw TypedInput, and any Exception ends as a logged
     * null.
     */
    override fun executeDeleteSync(
        addCommonParam: Boolean,
        url: String?,
        queryMap: MutableMap<String, String>,
        data: ByteArray?,
        headers: MutableMap<String, String>,
        extraInfo: Any?,
        forceHandleResponse: Boolean
    ): SsResponse<TypedInput?>? {
        checkWorksThread()
        var resp: SsResponse<TypedInput?>?
        try {
            //解析url，获得parameters
            val parameters: MutableMap<String, String> = LinkedHashMap()
            val parsedUrl = UrlUtils.parseUrl(url, parameters)
            for ((key, value) in parameters.entries) {
                // The url's pairs overwrite caller queryMap entries with the same key.
                queryMap.put(key, value)
            }

            val baseUrl = parsedUrl.first
            val relativeUrl = parsedUrl.second
            var contentType: String? = null

            val ssHeader = mutableListOf<Header>()
            headers.run {
                this.entries.forEach {
                    when (it.key) {
                        "Content-Type" -> {
                            contentType = it.value
                        }
                        else -> {
                            ssHeader.add(Header(it.key, it.value))
                        }
                    }
                }
            }

            // data is wrapped even for DELETE, so doDelete always receives a TypedByteArray body
            // object.
            val body: TypedByteArray = TypedByteArray(contentType, data)
            val service = RetrofitUtils.createSsService(baseUrl, INetWorkService::class.java)
            if (service != null) {
                val requestContext = RequestContext()
                // The caller's flag is copied as is; doDelete takes no maxLength.
                requestContext.force_handle_response = forceHandleResponse
                val call = service.doDelete(
                    addCommonParam,
                    relativeUrl,
                    queryMap,
                    body,
                    ssHeader,
                    requestContext
                )
                resp = null
                call?.run {
                    // An Exception from execute is caught by the outer try and logged, and the
                    // method returns null.
                    resp = call.execute()
                }
                return resp
            }
        } catch (e: Exception) {
            WebInterceptManager.config?.log?.e(TAG, "NetWorker executeDelete", e)
        }
        return null
    }
}
