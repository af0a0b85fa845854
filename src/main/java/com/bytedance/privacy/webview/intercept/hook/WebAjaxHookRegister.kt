/*
 * Intercepts main-frame GET loads of http pages and fetches them itself through
 * webAssetsHookRequest. It returns a response whose body starts with a script tag, followed by the
 * original page. shouldInterceptRequest chooses among four results: null (the WebView loads the
 * page itself), an empty 403, the fetched response unchanged, or the response with the script
 * added. injectHookScript builds the script and deals with the page's CSP headers. loadHookJs
 * reads the asset once into a companion field that all instances share.
 */
package com.bytedance.privacy.webview.intercept.hook

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.lynx.hybrid.webkit.WebViewClientExt
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.api.network.IWebAssetsHookRequest
import com.bytedance.privacy.webview.intercept.csp.CSPInjectHelper
import com.bytedance.privacy.webview.intercept.network.WebAssetsHookRequest
import com.bytedance.privacy.webview.intercept.report.WebInterceptReportUtils
import com.bytedance.privacy.webview.intercept.utils.WebInterceptUtils
import java.io.ByteArrayInputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads first-party HTML pages (main frame, GET) over TTNet and puts the ajax hook script
 * (asset [HOOK_JS_ASSET]) in front of the page, so that the page's XMLHttpRequest and fetch calls
 * go through the `__WebViewRequest` bridge. A page under a blocked HTML domain is not loaded.
 * With a Content-Security-Policy that forbids inline scripts, the script gets a nonce or its hash
 * is allowed, as the csp_enable settings say.
 */
class WebAjaxHookRegister(priorityRegion: Int) : WebViewClientExt(priorityRegion) {

    private val TAG = "WebHook_LOG-WebAjaxHookRegister"

    private val webAssetsHookRequest: IWebAssetsHookRequest = WebAssetsHookRequest()

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        request ?: return null
        // Subresources and non-GET requests return null, so the WebView handles them itself.
        if (!request.isForMainFrame || !request.method.equals("GET", ignoreCase = true)) {
            return null
        }
        val url = request.url.toString()
        if (!WebInterceptManager.isInitEnable() || !WebInterceptUtils.isHttp(url)) {
            return null
        }
        val hookConfig = WebInterceptManager.webViewHookConfig
        val host = request.url.host.orEmpty()
        // The allow list is checked before the block list, so a host on both lists loads normally
        // in the WebView.
        if (hookConfig?.allowHtmlDomain?.any { WebInterceptUtils.hostMatches(host, it) } == true) {
            WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRegister_shouldInterceptRequest allow html domain, url = $url")
            return null
        }
        if (!WebInterceptUtils.isNeedInterceptRequest(url)) {
            return null
        }
        // The block list matches any substring of the full URL, not just the host.
        if (hookConfig?.blockHtmlDomain?.any { url.contains(it) } == true) {
            WebInterceptManager.config?.log?.e(TAG, "WebAjaxHookRegister_shouldInterceptRequest block html domain, url = $url")
            WebInterceptReportUtils.reportWebViewAjaxHookMonitor(
                JSONObject().put("url", url).put("source", "android_native").put("category", "block_html_domain")
            )
            // The page is stopped with an empty 403 body before any fetch is made.
            return WebResourceResponse("text/html", "utf-8", 403, "Forbidden", emptyMap(), ByteArrayInputStream(ByteArray(0)))
        }
        // If the fetch fails, null lets the WebView load the page itself.
        val response = webAssetsHookRequest.ttnetGetRequest(view, request) ?: return null
        // A response that is not 200, not HTML or has no body is returned as fetched, without the
        // script.
        if (response.statusCode != 200 || response.mimeType?.contains("html", ignoreCase = true) != true || response.data == null) {
            return response
        }
        return injectHookScript(url, response)
    }

    private fun injectHookScript(url: String, response: WebResourceResponse): WebResourceResponse {
        val hookConfig = WebInterceptManager.webViewHookConfig
        val switches = hookConfig?.hookJsSwitch.orEmpty()
        // When switches are set and every one is false, the page is returned unchanged. An empty
        // switch map still gets the script.
        if (switches.isNotEmpty() && switches.values.none { it }) {
            return response
        }
        val hookJs = loadHookJs() ?: return response
        // The config assignment comes before the hook code inside the same script, so the hook can
        // read window.__ttWebViewHookConfig when it runs.
        val code = "window.__ttWebViewHookConfig = " + JSONObject()
            .put("hookJsSwitch", JSONObject(switches))
            .put("blockApiDomain", JSONArray(hookConfig?.blockApiDomain.orEmpty()))
            .toString() + ";\n" + hookJs
        var nonceAttr = ""
        if (response.responseHeaders != null && CSPInjectHelper.needHandleCSP(response)) {
            val cspEnable = hookConfig?.cspEnable
            var allowed = false
            // A nonce is tried unless it is set to false, and missing settings count as enabled. A
            // hash is tried only when it is set to true and no nonce was produced.
            if (cspEnable?.cspNonceEnable != false) {
                CSPInjectHelper.generateNonceValue(response)?.let {
                    nonceAttr = " nonce=\"$it\""
                    allowed = true
                }
            }
            if (!allowed && cspEnable?.cspHashEnable == true) {
                // The hash covers the exact code text placed inside the tag, so code must not
                // change after this point.
                allowed = CSPInjectHelper.generateHashValue(code)?.let {
                    CSPInjectHelper.ensureInlineByHash(response, setOf(it))
                } ?: false
            }
            // If neither a nonce nor a hash allows the inline script, the page is served without
            // it.
            if (!allowed) {
                WebInterceptManager.config?.log?.e(TAG, "WebAjaxHookRegister_injectHookScript csp forbids the script, url = $url")
                return response
            }
        }
        // The script tag is streamed ahead of the original body in the response's encoding.
        response.data = WebInterceptUtils.delegateInputStream("<script$nonceAttr>$code</script>", response.data, response.encoding)
        WebInterceptManager.config?.log?.d(TAG, "WebAjaxHookRegister_injectHookScript injected, url = $url")
        return response
    }

    private fun loadHookJs(): String? {
        // A cached copy skips the asset read. A failed read is logged and returns null without
        // filling the cache, so the next page tries again.
        hookJsCache?.let { return it }
        return runCatching {
            WebInterceptManager.application!!.assets.open(HOOK_JS_ASSET).bufferedReader().use { it.readText() }
        }.onFailure {
            WebInterceptManager.config?.log?.e(TAG, "WebAjaxHookRegister_loadHookJs failed", it)
        }.getOrNull()?.also { hookJsCache = it }
    }

    companion object {
        const val HOOK_JS_ASSET = "webview_ajax_hook.js"

        @Volatile
        private var hookJsCache: String? = null
    }
}
