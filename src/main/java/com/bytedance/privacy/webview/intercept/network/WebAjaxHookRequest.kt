/*
 * Lets page scripts hand XHR/fetch calls to the native network worker and get the results back
 * through `window.imy_realxhr_callback`. A script first asks `isNeedInterceptRequest`, then sends
 * a JSON request to `postMessage`, which parses it and returns at once. The request then runs on
 * an IO coroutine, which builds headers, resolves the URL against the page and checks both. It
 * calls `executeTTNetRequest`, reads the body as text or Base64, and answers through
 * `injectResponseToJS` or `injectFailureToJS`. Every WebView access goes through `mainHandler`, so
 * the IO thread never touches the WebView directly.
 */
package com.bytedance.privacy.webview.intercept.network

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.bytedance.bpea.transmit.delegate.BPEAHandler
import com.bytedance.bpea.transmit.hook.HandlerHook
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.basics.getUriWithoutQuery
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.api.hook.IWebAjaxHookRequest
import com.bytedance.privacy.webview.intercept.api.network.TTNetResponse
import com.bytedance.privacy.webview.intercept.report.WebInterceptReportUtils
import com.bytedance.privacy.webview.intercept.utils.WebInterceptUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URI
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 *  描述：JS 接口，将 h5 中的 ajax 请求转交给原生网络库执行，并把结果回调给 js
 */
class WebAjaxHookRequest(val webView: WebView) : IWebAjaxHookRequest {

    /**
     * Log tag shared by every log line and by failure reports raised from this bridge.
     */
    internal val TAG = "WebHook_LOG-WebAjaxHookRequest"

    /**
     * Main-looper handler: `webView.url` and `evaluateJavascript` are run through it because
     * WebView calls belong on the UI thread, while requests run on IO threads.
     */
    private val mainHandler: Handler = BPEAHandler(Looper.getMainLooper())

    /**
     * Called from JS. `HeliosApiHook.preInvoke` may take over the call and supply its own return
     * value; then `postInvoke` gets a null result with the flag false. Otherwise the answer comes
     * from `WebInterceptUtils` and is passed to `postInvoke` with the flag true.
     */
    @JavascriptInterface
    override fun isNeedInterceptRequest(url: String): Boolean {
        val hook = HeliosApiHook()
        val args = arrayOf<Any?>(url)
        val extraInfo = ExtraInfo(
            false,
            "(Ljava/lang/String;)Z",
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJWrgG2ohqj8zNKPkPZ09f22eGrES43H5pxVZguATwtRWU1JkGDERPooXNTy"
        )
        val result = hook.preInvoke(
            300001,
            "com/bytedance/privacy/webview/intercept/network/WebAjaxHookRequest",
            "isNeedInterceptRequest",
            this,
            args,
            "boolean",
            extraInfo
        )
        if (result.isIntercept) {
            hook.postInvoke(
                null,
                300001,
                "com/bytedance/privacy/webview/intercept/network/WebAjaxHookRequest",
                "isNeedInterceptRequest",
                this,
                args,
                extraInfo,
                false
            )
            return result.returnValue as Boolean
        }
        val isIntercept = WebInterceptUtils.isNeedInterceptRequest(url)
        WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_isNeedInterceptRequest = $isIntercept, url = $url")
        hook.postInvoke(
            isIntercept,
            300001,
            "com/bytedance/privacy/webview/intercept/network/WebAjaxHookRequest",
            "isNeedInterceptRequest",
            this,
            args,
            extraInfo,
            true
        )
        return isIntercept
    }

    /**
     * Called from JS with a request like `{id, method, url, headers, data, isBinary,
     * isResponseBinary}`. The returned "success" only means the request was parsed and queued. The
     * real response always arrives later through the JS callback keyed by `id`. A JSON parse error
     * returns "failed" and sends no callback.
     */
    @JavascriptInterface
    override fun postMessage(jsonStr: String): String {
        val hook = HeliosApiHook()
        val args = arrayOf<Any?>(jsonStr)
        val extraInfo = ExtraInfo(
            false,
            "(Ljava/lang/String;)Ljava/lang/String;",
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJWrgG2ohqj8zNKPkPZ09f22eGrES43H5pxVZguATwtRWU1JkGDERPooXNTy"
        )
        val result = hook.preInvoke(
            300001,
            "com/bytedance/privacy/webview/intercept/network/WebAjaxHookRequest",
            "postMessage",
            this,
            args,
            "java.lang.String",
            extraInfo
        )
        if (result.isIntercept) {
            hook.postInvoke(
                null,
                300001,
                "com/bytedance/privacy/webview/intercept/network/WebAjaxHookRequest",
                "postMessage",
                this,
                args,
                extraInfo,
                false
            )
            return result.returnValue as String
        }
        WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_postMessage_before_executeTTNetRequest, jsonStr = $jsonStr")
        // Declared outside the try so the outer catch can log and report whichever URL was read
        // before the failure.
        var url = ""
        try {
            val jsonObject = JSONObject(jsonStr)
            // A missing "method" becomes "", which matches no known verb in `executeTTNetRequest`
            // and takes its fallback path.
            val method = jsonObject.optString("method").uppercase()
            val id = jsonObject.optString("id")
            val data = jsonObject.optString("data")
            val headerObject = jsonObject.optJSONObject("headers") ?: JSONObject()
            val isBinary = jsonObject.optBoolean("isBinary", false)
            // `var` because the content-type check below may override what the page asked for.
            var isResponseBinary = jsonObject.optBoolean("isResponseBinary", false)
            url = jsonObject.optString("url")

            val headerMap = mutableMapOf<String, String>()
            // `optString` turns non-string header values such as numbers into their string form,
            // so the map holds only strings.
            headerObject.keys().forEach { key ->
                headerObject.optString(key).let { headerMap[key] = it }
            }
            // Fire-and-forget on the IO dispatcher: the JS bridge thread returns immediately and
            // the blocking network call runs here.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    WebInterceptUtils.addCommonWebHeaders(headerMap, url)
                    var curPageStr = ""
                    // The IO thread blocks until the main thread has read the page URL.
                    // `countDown` sits outside `runCatching`, so a failed parse, such as a null
                    // `webView.url`, leaves `curPageStr` as "" instead of leaving `await` hanging.
                    val countDownLatch = CountDownLatch(1)
                    mainHandler.post {
                        kotlin.runCatching {
                            curPageStr = Uri.parse(webView.url).getUriWithoutQuery()
                        }
                        countDownLatch.countDown()
                    }
                    countDownLatch.await()
                    headerMap["x-tt-web-page-url"] = curPageStr
                    // 处理相对路径，转成绝对路径再发起请求
                    if (WebInterceptUtils.isRelativeUrl(url)) {
                        val uri = URI(curPageStr)
                        url = uri.resolve(url).toString()
                        WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_postMessage_before_executeTTNetRequest isRelativeUrl, curPageStr = $curPageStr, url = $url")
                    }
                    // Only a page the hook serves (first-party or local) may send, and only to a url the hook proxies; others are refused
                    if (!WebInterceptUtils.isNeedInterceptRequest(curPageStr) || !WebInterceptUtils.isNeedInterceptRequest(url)) {
                        injectFailureToJS(id)
                        return@launch
                    }
                    // 发起请求
                    val response = executeTTNetRequest(
                        method,
                        url,
                        headerMap,
                        (if (isBinary) Base64.decode(data, Base64.DEFAULT) else data.toByteArray()) ?: "".toByteArray()
                    )
                    // A missing response, raw response or body ends the request with the null
                    // callback. That includes a null `netWorker`, which still yields a
                    // `TTNetResponse` whose fields are all null.
                    val inputStream = response?.raw?.body?.`in`() ?: return@launch injectFailureToJS(id)
                    // 获取返回体
                    var responseContentType = ""
                    // Header names are compared case-insensitively; if several content-type
                    // headers exist, the last one wins.
                    response.header?.forEach {
                        if (it.name.lowercase() == "content-type") {
                            responseContentType = it.value
                        }
                    }
                    // True when the content type matches an entry of `notBinaryContentTypes`. For
                    // example, `application/json; charset=utf-8` matches `application/json`. A
                    // null config counts as no match.
                    val isBinaryTypeResponse = WebInterceptManager.webViewHookConfig?.notBinaryContentTypes?.any {
                        responseContentType.contains(it)
                    } ?: false
                    // 返回体类型不在非二进制列表中时，按二进制处理
                    isResponseBinary = if (isBinaryTypeResponse) isResponseBinary else true
                    val responseString = if (isResponseBinary) {
                        // 二进制返回体的情况下，使用base64转义
                        Base64.encodeToString(inputStream.use { it.readBytes() }, Base64.DEFAULT)
                    } else {
                        // Decoded with the platform default charset of `InputStreamReader`,
                        // whatever charset the content-type header names.
                        StringBuilder().apply {
                            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                                append(reader.readText())
                            }
                        }.toString()
                    }
                    WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_postMessage_after_executeTTNetRequest isBinary = $isBinary, isResponseBinary = $isResponseBinary, headerMap = $headerMap \n responseString = $responseString")
                    injectResponseToJS(id, url, response, responseString, isResponseBinary)
                    inputStream.close()
                } catch (e: Exception) {
                    WebInterceptManager.config?.log?.e(TAG, "WebAjaxHookRequest_postMessage failed1, url = $url, message = ${e.message}")
                    reportFailed(url, method, headerMap, -3, e.message.toString())
                    injectFailureToJS(id)
                }
            }
        } catch (e: Exception) {
            WebInterceptManager.config?.log?.e(TAG, "WebAjaxHookRequest_postMessage failed2, url = $url, message = ${e.message}")
            reportFailed(url, "POST_MESSAGE", mutableMapOf(), -4, e.message.toString())
            hook.postInvoke(
                "failed",
                300001,
                "com/bytedance/privacy/webview/intercept/network/WebAjaxHookRequest",
                "postMessage",
                this,
                args,
                extraInfo,
                true
            )
            return "failed"
        }
        hook.postInvoke(
            "success",
            300001,
            "com/bytedance/privacy/webview/intercept/network/WebAjaxHookRequest",
            "postMessage",
            this,
            args,
            extraInfo,
            true
        )
        return "success"
    }

    /**
     * Maps the method name to the matching synchronous `netWorker` call and wraps the result in
     * `TTNetResponse`. GET, HEAD and OPTIONS drop `data`. With a null `netWorker` the `run` block
     * still builds a `TTNetResponse` from nulls rather than returning null.
     */
    private fun executeTTNetRequest(method: String, url: String, header: MutableMap<String, String>, data: ByteArray?, followRedirect: Boolean = true): TTNetResponse? {
        when (method.uppercase()) {
            "GET" -> {
                return WebInterceptManager.netWorker?.executeGetSync(Int.MAX_VALUE, url, false, header, null, followRedirect, true).run {
                    TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
                }
            }

            "HEAD" -> {
                return WebInterceptManager.netWorker?.executeHeadSync(false, url, mutableMapOf(), header, null, true).run {
                    TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
                }
            }

            "POST" -> {
                // Reports code -2; `postMessage` itself always passes a non-null array, so this
                // path is only reached by other callers.
                if (data == null) {
                    WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_executeTTNetRequest failed to get request url = $url")
                    reportFailed(url, "POST", header, -2, "body is null")
                    return null
                }
                return WebInterceptManager.netWorker?.executePostBodySync(
                    false,
                    url,
                    mutableMapOf(),
                    data,
                    header,
                    null,
                    -1,
                    true
                ).run {
                    TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
                }
            }

            "PUT" -> {
                return WebInterceptManager.netWorker?.executePutSync(false, url, mutableMapOf(), data, header, null, true).run {
                    TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
                }
            }

            "DELETE" -> {
                return WebInterceptManager.netWorker?.executeDeleteSync(false, url, mutableMapOf(), data, header, null, true).run {
                    TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
                }
            }

            "PATCH" -> {
                return WebInterceptManager.netWorker?.executePatchSync(false, url, mutableMapOf(), data, header, null, true).run {
                    TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
                }
            }

            "OPTIONS" -> {
                return WebInterceptManager.netWorker?.executeOptionSync(false, url, mutableMapOf(), header, null, true).run {
                    TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
                }
            }
        }
        // Any unrecognised method, including "", is logged and, when a body exists, sent as a POST
        // with that body.
        WebInterceptManager.config?.log?.e(TAG, "WebAjaxHookRequest_executeTTNetRequest There is other type request method = $method, url = $url")
        // method与已知类型不匹配，作为其他类型
        if (data != null) {
            return WebInterceptManager.netWorker?.executePostBodySync(
                false,
                url,
                mutableMapOf(),
                data,
                header,
                null,
                -1,
                true
            ).run {
                TTNetResponse(this?.code(), this?.message(), this?.raw(), this?.headers())
            }
        } else {
            WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_executeTTNetRequest failed to get url = $url")
        }
        return null
    }

    /**
     * Finds Content-Type case-insensitively, keeping "unknown" when none is present, and forwards
     * it with the code and message to the WebView failure monitor.
     */
    internal fun reportFailed(url: String, method: String, header: Map<String, String>, code: Int, msg: String) {
        var contentType = "unknown"
        header.keys.forEach {
            if (it.equals("Content-Type", ignoreCase = true)) {
                contentType = header[it].toString()
            }
        }
        WebInterceptReportUtils.reportWebViewTTNetFailedMonitor(
            null,
            url,
            source = "android_native",
            method = method,
            msg = msg,
            contentType = contentType,
            code = code
        )
    }

    /**
     * Packs status, status text, final URL, body, headers and the binary flag into one JSON object
     * for the page. Headers go into a map, so a repeated name keeps only its last value.
     */
    internal fun injectResponseToJS(id: String, url: String, response: TTNetResponse, data: String, isResponseBinary: Boolean) {
        val retMap = mutableMapOf<String, String>()
        response.header?.forEach {
            retMap[it.name] = it.value
        }
        try {
            val jsonObject = JSONObject()
            jsonObject.put("status", response.code)
            jsonObject.put("statusText", response.message)
            jsonObject.put("responseURL", url)
            jsonObject.put("data", data)
            jsonObject.put("headers", JSONObject(retMap.toMap()))
            jsonObject.put("isResponseBinary", isResponseBinary)
            // 执行js的callback，用于返回获取到的数据，在js侧对应的回调是：window.imy_realxhr_callback(callbackStr, JSON.parse(returnStr)) ，返回的数据结构类似xhr的response
            val message = jsonObject.toString()
            WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_injectResponseToJS before, id = $id, message = $message")
            // urlEncode，js 侧再通过 decodeURIComponent 还原
            val encodeMessage = Uri.encode(message)
            mainHandler.post {
                // `JSONObject.quote` turns the id into a quoted, escaped JS string literal,
                // keeping page-supplied ids from breaking the script.
                val script = "!function(){window.imy_realxhr_callback(${JSONObject.quote(id)}, JSON.parse(decodeURIComponent(\"$encodeMessage\")))}()"
                webView.evaluateJavascript(script) { _ ->
                    WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRequest_injectResponseToJS after JS callback, id = $id, encodeMessage = $encodeMessage")
                }
            }
        } catch (e: Throwable) {
        }
    }

    // A failed request is answered with null, as the page's hook takes its own timeout: the XHR fails, fetch rejects
    internal fun injectFailureToJS(id: String) {
        // Posted to the main looper like the success path; the id is quoted the same way, and no
        // result callback is needed.
        mainHandler.post {
            webView.evaluateJavascript("!function(){window.imy_realxhr_callback(${JSONObject.quote(id)}, null)}()", null)
        }
    }
}
