/*
 * Fetches WebView resource requests through WebInterceptManager.netWorker and turns each reply
 * into a WebResourceResponse. ttnetGetRequest turns a WebResourceRequest or a plain URL string
 * into a method, URL and header map, adds the common headers, and hands them to
 * executeTTNetRequest. That method picks a synchronous netWorker call by HTTP method and packs the
 * reply into a TTNetResponse. The status code then picks the outcome: some 3xx replies are turned
 * into a posted loadUrl on the view or fetched again, failures go to reportFailed, and an
 * exception ends in a report with code -1 and an empty response.
 */
package com.bytedance.privacy.webview.intercept.network

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.bpea.transmit.hook.HandlerHook
import com.bytedance.lynx.hybrid.webkit.WebViewHooker
import com.bytedance.privacy.basics.getUriWithoutQuery
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.api.network.IWebAssetsHookRequest
import com.bytedance.privacy.webview.intercept.api.network.TTNetResponse
import com.bytedance.privacy.webview.intercept.report.WebInterceptReportUtils
import com.bytedance.privacy.webview.intercept.utils.WebInterceptUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import java.io.IOException
import java.net.URI

/**
 * Holds no state besides TAG, so each call to ttnetGetRequest stands on its own and its recursive
 * refetch shares nothing with the first call.
 */
class WebAssetsHookRequest : IWebAssetsHookRequest {

    private val TAG = "WebHook_LOG-WebAssetsHookRequest"
    /**
     * Returns the response the WebView should serve for urlOrRequest. followRedirect is passed to
     * the GET call, and a refetch with true is the only recursion.
     */
    override fun ttnetGetRequest(
        view: WebView?,
        urlOrRequest: Any?, followRedirect: Boolean
    ): WebResourceResponse? {
        // These are declared outside the try so the catch block can log and report them; if the
        // failure comes before they are set, the report carries empty strings.
        var url = ""
        var method = ""
        var isForMainFrame = false
        var header: MutableMap<String, String>
        try {
            // 准备发送请求
            header = mutableMapOf()
            // Only these two input types are accepted; anything else throws, and the catch below
            // turns that into a -1 report.
            when (urlOrRequest) {
                is WebResourceRequest -> {
                    isForMainFrame = urlOrRequest.isForMainFrame
                    url = urlOrRequest.url.toString()
                    header = urlOrRequest.requestHeaders
                    // The upper-cased method is also what reportFailed and the synthetic redirect
                    // request's getMethod see.
                    method = urlOrRequest.method.uppercase()
                }
                is String -> {
                    url = urlOrRequest
                    // A plain string is always a GET and leaves isForMainFrame false, so the
                    // main-frame redirect branch below is never taken for it.
                    method = "GET"
                }
                else -> {
                    throw IllegalArgumentException("unsupported type for urlOrRequest")
                }
            }

            WebInterceptUtils.addCommonWebHeaders(header, url)
            WebInterceptManager.addCurrentWebHtmlPageToHeader(header)

            // No body is passed, so a POST, or a method executeTTNetRequest does not know, yields
            // null here; that is reported with -2 (POST) and then falls to the null-code branch,
            // which reports -5 and serves a 404.
            val ttNetResponse = executeTTNetRequest(method, url, header, null, followRedirect)
            val typedInput = ttNetResponse?.raw?.body

            var mimeString = typedInput?.mimeType()
            var mediaType = mimeString?.toMediaTypeOrNull()
            // With no usable MIME type both parts are null and type becomes the text null/null,
            // which the HTML check below never matches.
            var type = "${mediaType?.type}/${mediaType?.subtype}"
            // For example, text/html; charset=gbk gives type text/html and the charset's name as
            // encode, while application/json with no charset falls back to utf-8.
            var encode = mediaType?.charset()?.toString() ?: "utf-8"
            WebInterceptManager.config?.log?.d(
                TAG,
                "WebAssetsHookRequest_ttnetGetRequest_after_executeTTNetRequest1 type = " +
                        "$type, mimeType = ${mediaType?.type}, mimeSubType = ${mediaType?.subtype}, encode = $encode"
            )
            // Header names are used as map keys, so when a name repeats, the last value read wins.
            val responseHeaders: MutableMap<String, String> = mutableMapOf()
            ttNetResponse?.header?.let {
                for (tHeader in it) {
                    val key = tHeader.name
                    val value = tHeader.value
                    responseHeaders[key] = value
                }
            }
            val code = ttNetResponse?.code
            if (code != null) {
                if (code in 300..399) {
                    // Only a main-frame HTML 3xx is answered by reloading the WebView itself; the
                    // comparison runs on the lower-cased type.
                    if (type.lowercase().contains("text/html") && isForMainFrame) {
                        // 支持重定向拦截
                        var redirectUrl =
                            ttNetResponse.header?.firstOrNull { it.name.equals("location", ignoreCase = true) }?.value
                                ?: return null // Without a Location, the WebView loads the page itself.
                        WebInterceptManager.config?.log?.d(
                            TAG,
                            "WebAssetsHookRequest_ttnetGetRequest_after_executeTTNetRequest3 handle redirectUrl = $redirectUrl"
                        )
                        // retUri is the URL that was requested; it is the base for relative
                        // Locations and the source of the fragment to carry over.
                        val retUri = Uri.parse(url)
                        redirectUrl = if (WebInterceptUtils.isRelativeUrl(redirectUrl)) {
                            // 拼接host
                            kotlin.runCatching {
                                val urlWithoutParameter: String = getUriWithoutQuery(retUri)
                                val baseUri = URI(urlWithoutParameter)
                                baseUri.resolve(redirectUrl).toString()
                            }.getOrNull() ?: redirectUrl
                        } else {
                            redirectUrl
                        }
                        var retUri2 = Uri.parse(redirectUrl)
                        val originFragment = retUri.fragment
                        val fragment = retUri2.fragment
                        if (fragment == null && originFragment != null) {
                            retUri2 =
                                kotlin.runCatching {
                                    retUri2.buildUpon().fragment(originFragment).build()
                                }.getOrNull() ?: retUri2
                        }
                        // When the redirect points back at the same URI, no reload is posted;
                        // control leaves the 3xx block and the reply is served below with its own
                        // code.
                        if (retUri2 != retUri) {
                            // retUri2 is a var, so it is copied into a val that the posted lambda
                            // and the anonymous request can capture.
                            val retUri2FinalValue = retUri2
                            redirectUrl = retUri2FinalValue.toString()
                            // The headers are copied now, so the reload and the client check both
                            // see the headers as they are at this point.
                            val headerCopy = mutableMapOf<String, String>()
                            headerCopy.putAll(header)
                            // With no view, nothing is reloaded, but the placeholder response
                            // below is still returned.
                            view?.let {
                                // The block runs later through HandlerHook.viewPost, so this
                                // method returns the placeholder before the client is asked or
                                // loadUrl runs.
                                HandlerHook.viewPost(it) {
                                    // 检查 Webview 拦截逻辑
                                    val cancel = WebViewHooker.getWebViewClientExt(it)
                                        ?.shouldOverrideUrlLoading(it, object : WebResourceRequest {
                                            override fun getUrl(): Uri? {
                                                return retUri2FinalValue
                                            }

                                            override fun isForMainFrame(): Boolean {
                                                return isForMainFrame
                                            }

                                            override fun getMethod(): String {
                                                return method
                                            }

                                            override fun getRequestHeaders(): MutableMap<String, String> {
                                                return headerCopy
                                            }

                                            override fun hasGesture(): Boolean {
                                                return false
                                            }

                                            override fun isRedirect(): Boolean {
                                                return true
                                            }
                                        }) ?: false
                                    if (!cancel) {
                                        // Headers are passed to loadUrl only when there are any.
                                        if (headerCopy.isNotEmpty()) {
                                            it.loadUrl(redirectUrl, headerCopy)
                                        } else {
                                            it.loadUrl(redirectUrl)
                                        }
                                    }
                                }
                            }
                            // The current request gets a 200 placeholder with the reason redirect,
                            // no headers and the 3xx body, while the posted loadUrl takes over the
                            // navigation.
                            return WebResourceResponse(
                                type,
                                encode,
                                200,
                                "redirect",
                                null,
                                typedInput?.`in`()
                            )
                        }
                    } else if (!followRedirect) {
                        // Any 3xx that is not a main-frame HTML page is fetched again with
                        // followRedirect = true, so the network layer follows the redirect itself.
                        // A 3xx that still comes back after that refetch is not fetched again.
                        return ttnetGetRequest(view, urlOrRequest, true)
                    }
                }
                // The reported message comes from ttNetResponse.message, while the reason given to
                // the WebView comes from the trimmed raw reason; each falls back to response code
                // error.
                if (code >= 400) {
                    WebInterceptManager.config?.log?.e(
                        TAG,
                        "WebAssetsHookRequest_ttnetGetRequest_after_executeTTNetRequest4 return code = " +
                                "$code, url = $url"
                    )
                    val errorMsg = ttNetResponse?.message
                    val msg = if (errorMsg.isNullOrEmpty()) {
                        "response code error"
                    } else {
                        errorMsg
                    }
                    reportFailed(url, method, header, code, msg)
                    val msgC = ttNetResponse?.raw?.reason?.trim()
                    val message = if (msgC.isNullOrEmpty()) {
                        "response code error"
                    } else {
                        msgC
                    }
                    return WebResourceResponse(
                        type,
                        encode,
                        code,
                        message,
                        responseHeaders,
                        typedInput?.`in`()
                    )
                }
                // Every other code, including a 3xx not handled above, is passed through; an empty
                // reason becomes OK because WebResourceResponse rejects an empty reason phrase.
                val reasonC = ttNetResponse?.raw?.reason?.trim()
                val message =
                    if (reasonC.isNullOrEmpty()) "OK" else reasonC
                return WebResourceResponse(
                    type,
                    encode,
                    code,
                    message,
                    responseHeaders,
                    typedInput?.`in`()
                )
            } else {
                // This branch also covers a null netWorker: executeTTNetRequest then still builds
                // a TTNetResponse whose fields are all null.
                var errorMsg = ttNetResponse?.raw?.message() ?: ttNetResponse?.message
                if (errorMsg.isNullOrEmpty()) {
                    errorMsg = "response code null"
                }
                WebInterceptManager.config?.log?.e(
                    TAG,
                    "WebAssetsHookRequest_ttnetGetRequest_after_executeTTNetRequest2 return code = " +
                            "${ttNetResponse?.code}, url = $url, status = ${ttNetResponse?.raw?.status}, errorMsg = ${ttNetResponse?.raw?.reason}"
                )
                // -5 marks a reply with no status code, as opposed to -1 for an exception and -2
                // for a POST without a body.
                reportFailed(url, method, header, -5, errorMsg)
                // A missing code is shown to the WebView as 404, with the trimmed raw reason or
                // response code null as its reason.
                return WebResourceResponse(
                    type,
                    encode,
                    404,
                    ttNetResponse?.raw?.reason?.trim().let {
                        if (it.isNullOrEmpty()) {
                            "response code null"
                        } else {
                            it
                        }
                    },
                    responseHeaders,
                    typedInput?.`in`()
                )
            }
        } catch (e: Exception) {
            WebInterceptManager.config?.log?.e(
                TAG,
                "WebAssetsHookRequest_ttnetGetRequest failed to get request = ${e.message}, url = $url "
            )
            // An empty header map is reported here, so the report's content type is always unknown
            // on this path.
            reportFailed(url, method, mutableMapOf(), -1, e.message.toString())
            return WebResourceResponse("/", "utf-8", null)
        }
    }

    /**
     * Calls the netWorker method that matches the HTTP method and copies code, message, raw reply
     * and headers into a TTNetResponse. Because each call is followed by let, a null reply or a
     * null netWorker still yields a TTNetResponse with null fields. Only a POST without a body, or
     * an unknown method without a body, returns null. Only GET receives followRedirect.
     */
    @Throws(IOException::class)
    private fun executeTTNetRequest(
        method: String,
        url: String,
        header: MutableMap<String, String>,
        body: ByteArray?,
        followRedirect: Boolean = true
    ): TTNetResponse? {
        // The method is upper-cased again, so callers passing lower-case names still match.
        return when (method.uppercase()) {
            "GET" -> {
                WebInterceptManager.netWorker?.executeGetSync(
                    Int.MAX_VALUE,
                    url, false,
                    header, null, followRedirect, true
                ).let {
                    TTNetResponse(
                        code = it?.code(),
                        message = it?.message(),
                        raw = it?.raw(),
                        header = it?.headers()
                    )
                }
            }
            "POST" -> {
                // POST needs a body; without one it reports -2 here and returns null, which the
                // caller then also reports as -5.
                if (body != null) {
                    WebInterceptManager.netWorker?.executePostBodySync(
                        false,
                        url,
                        mutableMapOf(),
                        body,
                        header,
                        null,
                        -1,
                        true
                    ).let {
                        TTNetResponse(
                            code = it?.code(),
                            message = it?.message(),
                            raw = it?.raw(),
                            header = it?.headers()
                        )
                    }
                } else {
                    WebInterceptManager.config?.log?.e(
                        TAG,
                        "WebAssetsHookRequest_executeTTNetRequest failed, url = $url"
                    )
                    reportFailed(url, "POST", header, -2, "body is null")
                    return null
                }
            }
            "HEAD" -> {
                WebInterceptManager.netWorker?.executeHeadSync(
                    false, url, mutableMapOf(), header, null, true
                ).let {
                    TTNetResponse(
                        code = it?.code(),
                        message = it?.message(),
                        raw = it?.raw(),
                        header = it?.headers()
                    )
                }
            }
            "PUT" -> {
                // PUT, PATCH and DELETE pass body as given, even when it is null.
                WebInterceptManager.netWorker?.executePutSync(
                    false, url, mutableMapOf(), body, header, null, true
                ).let {
                    TTNetResponse(
                        code = it?.code(),
                        message = it?.message(),
                        raw = it?.raw(),
                        header = it?.headers()
                    )
                }
            }
            "PATCH" -> {
                WebInterceptManager.netWorker?.executePatchSync(
                    false, url, mutableMapOf(), body, header, null, true
                ).let {
                    TTNetResponse(
                        code = it?.code(),
                        message = it?.message(),
                        raw = it?.raw(),
                        header = it?.headers()
                    )
                }
            }
            "DELETE" -> {
                WebInterceptManager.netWorker?.executeDeleteSync(
                    false, url, mutableMapOf(), body, header, null, true
                ).let {
                    TTNetResponse(
                        code = it?.code(),
                        message = it?.message(),
                        raw = it?.raw(),
                        header = it?.headers()
                    )
                }
            }
            "OPTIONS" -> {
                WebInterceptManager.netWorker?.executeOptionSync(
                    false, url, mutableMapOf(), header, null, true
                ).let {
                    TTNetResponse(
                        code = it?.code(),
                        message = it?.message(),
                        raw = it?.raw(),
                        header = it?.headers()
                    )
                }
            }
            else -> {
                // An unknown method is logged and, if a body exists, sent as a POST; without a
                // body it returns null without a report of its own.
                WebInterceptManager.config?.log?.e(
                    TAG,
                    "WebAssetsHookRequest_executeTTNetRequest is other type request, method = " +
                            "$method, url = $url"
                )
                if (body != null) {
                    WebInterceptManager.netWorker?.executePostBodySync(
                        false, url, mutableMapOf(), body, header, null, -1, true
                    ).let {
                        TTNetResponse(
                            code = it?.code(),
                            message = it?.message(),
                            raw = it?.raw(),
                            header = it?.headers()
                        )
                    }
                } else {
                    WebInterceptManager.config?.log?.e(
                        TAG,
                        "WebAssetsHookRequest_executeTTNetRequest failed, url = $url"
                    )
                    return null
                }
            }
        }
    }

    /**
     * Sends one failure event to WebInterceptReportUtils with the source fixed to android_native
     * and a null msg sent as an empty string.
     */
    private fun reportFailed(
        url: String,
        method: String,
        header: MutableMap<String, String>,
        code: Int,
        msg: String?
    ) {
        var contentType = "unknown"
        // The Content-Type key is matched ignoring case; if several keys match, the last one
        // iterated wins, and with none the value stays unknown.
        header.keys.forEach { key ->
            if (key.equals("Content-Type", ignoreCase = true)) {
                contentType = header[key].toString()
            }
        }
        WebInterceptReportUtils.reportWebViewTTNetFailedMonitor(
            null,
            url,
            source = "android_native",
            method = method,
            msg = msg ?: "",
            contentType = contentType,
            code = code
        )
    }
}
