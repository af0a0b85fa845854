/*
 * Installs two WebView hooks through `WebViewHooker` and decides which contexts get them. The
 * `loadUrl` hook records the page URL. When a URL needs interception, it turns on JavaScript and
 * binds the request and report bridge objects before the load continues. The
 * `shouldInterceptRequest` hook sends requests through an ordered chain of checks: init state,
 * http scheme, API and HTML domain allow lists, then the intercept rule. Requests that pass every
 * check are handed to one shared `WebAssetsHookRequest`. `hookWebViewMethods` must be called for
 * either hook to exist.
 */
package com.bytedance.privacy.webview.intercept.hook

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.lynx.hybrid.webkit.WebViewClientExt
import com.bytedance.lynx.hybrid.webkit.WebViewHooker
import com.bytedance.lynx.hybrid.webkit.WebViewProviderExt
import com.bytedance.privacy.basics.getUriWithoutQuery
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.api.hook.IWebHookRegister
import com.bytedance.privacy.webview.intercept.api.network.IWebAssetsHookRequest
import com.bytedance.privacy.webview.intercept.network.WebAjaxHookRequest
import com.bytedance.privacy.webview.intercept.network.WebAssetsHookRequest
import com.bytedance.privacy.webview.intercept.report.WebInterceptReportUtils
import com.bytedance.privacy.webview.intercept.utils.WebInterceptUtils

class WebHookRegister : IWebHookRegister {

    private val TAG = "WebHook_LOG-WebHookRegister"

    /**
     * Matched as substrings of the context class name in `isNeedWebViewHook`, together with the
     * configured `allowClass` entries.
     */
    private val excludeActivityList = mutableListOf(
        "com.google.android.gms.ads"
    )

    /**
     * One instance serves every intercepted request from both `shouldInterceptRequest` overloads.
     */
    private val webAssetsHookRequest: IWebAssetsHookRequest = WebAssetsHookRequest()

    override fun hookWebViewMethods() {
        hookLoadUrl()
        hookShouldInterceptRequest()
    }

    private fun hookLoadUrl() {

        // Both `loadUrl` overloads run `handleLoadUrl` and then always call `super`, so a failure
        // in the handling is only logged and never stops the page load.
        WebViewHooker.register(object : WebViewProviderExt(WebViewHooker.REGION_LOGIC_HIGH_BREAK) {

            override fun loadUrl(url: String?) {
                try {
                    handleLoadUrl(url)
                } catch (e: Throwable) {
                    WebInterceptManager.config?.log?.e(TAG, "WebHookRegister_loadUrl handleLoadUrl error = $e")
                }
                super.loadUrl(url)
            }

            override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>?) {
                try {
                    handleLoadUrl(url)
                } catch (e: Throwable) {
                    WebInterceptManager.config?.log?.e(TAG, "WebHookRegister_loadUrl handleLoadUrl error = $e")
                }
                super.loadUrl(url, additionalHttpHeaders)
            }

            private fun handleLoadUrl(url: String?) {
                // A null url gives an empty page URL rather than skipping the update below.
                val htmlPageUrl = url?.let { Uri.parse(it).getUriWithoutQuery() } ?: ""

                WebInterceptManager.config?.log?.d(
                    TAG,"WebAjaxHookRegister_handleLoadUrl, htmlPageUrl = $htmlPageUrl"
                )

                // Set before the intercept check, so every `loadUrl` updates the current page URL,
                // including loads that are not intercepted.
                WebInterceptManager.setCurrentWebHtmlPageUrl(htmlPageUrl)

                if (!WebInterceptUtils.isNeedInterceptRequest(url)) {
                    WebInterceptManager.config?.log?.e(
                        TAG,
                        "WebAjaxHookRegister_handleLoadUrl not, isNeedInterceptRequest = false, return. url = $url"
                    )
                    // The `http` prefix covers both http and https; other schemes are neither
                    // intercepted nor reported.
                    if (url?.startsWith("http") == true) {
                        WebInterceptReportUtils.reportCollectWebViewHtmlPageUrl(htmlPageUrl, "android_native", "load_url")
                    }
                    return
                }

                WebInterceptManager.config?.log?.d(TAG, "WebHookRegister_handleLoadUrl inject javascript yes, url = $url")

                // Expose the request and report bridges to the page's injected scripts
                this.getWebView().settings.javaScriptEnabled = true
                // Bound before `super.loadUrl` runs, so the load that follows already sees both
                // bridge objects, since WebView only exposes newly added interfaces from the next
                // page load on.
                this.getWebView().addJavascriptInterface(WebAjaxHookRequest(this.getWebView()), "__WebViewRequest")
                this.getWebView().addJavascriptInterface(WebAjaxHookReport(), "__WebViewReport")
            }
        })
    }

    private fun hookShouldInterceptRequest() {

        WebViewHooker.register(object : WebViewClientExt(WebViewHooker.REGION_LOGIC_HIGH_BREAK) {

            // `super` is always consulted first, and its response is used whenever this hook
            // produces none, which includes every method other than OPTIONS, GET and HEAD.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val superInterceptWebResourceResponse = super.shouldInterceptRequest(view, request)

                var interceptWebResourceResponse: WebResourceResponse? = null
                "${request?.method}".uppercase().let { method ->
                    if (method == "OPTIONS" || method == "GET" || method == "HEAD") {
                        interceptWebResourceResponse = this@WebHookRegister.interceptRequest(view, request)
                    }
                }
                return interceptWebResourceResponse ?: superInterceptWebResourceResponse
            }

            // The URL-only overload has no method filter and never consults `super`; whatever
            // `interceptRequest` returns, including null, is the answer.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                return this@WebHookRegister.interceptRequest(view, url)
            }

        })

    }

    /**
     * Takes either a `WebResourceRequest` or a `String` and passes the original object unchanged
     * to `ttnetGetRequest`. A null return at any check lets the WebView load the resource itself.
     */
    private fun interceptRequest(view: WebView?, urlOrRequest: Any?): WebResourceResponse? {
        val initEnable = WebInterceptManager.isInitEnable()
        if (!initEnable) {
            WebInterceptManager.config?.log?.e(
                TAG,
                "WebHookRegister_interceptRequest isInitEnable = $initEnable, return."
            )
            return null
        }

        // Any other type, including null, becomes an empty URL and is then judged by the `isHttp`
        // check.
        val url = if (urlOrRequest is WebResourceRequest) {
            urlOrRequest.url.toString()
        } else if (urlOrRequest is String) {
            urlOrRequest
        } else {
            ""
        }

        if (!WebInterceptUtils.isHttp(url)) {
            WebInterceptManager.config?.log?.e(TAG, "WebHookRegister_interceptRequest not, isHttp = false, return. url = $url")
            return null
        }

        // `forEach` is inline, so the `return null` inside each lambda exits `interceptRequest`
        // itself on the first matching domain.
        val host = Uri.parse(url).host.orEmpty()
        // With no hook config, both allow lists are skipped and only the intercept rule decides.
        WebInterceptManager.webViewHookConfig?.allowApiDomain?.forEach {
            if (WebInterceptUtils.hostMatches(host, it)) {
                WebInterceptManager.config?.log?.e(
                    TAG,
                    "WebHookRegister_interceptRequest not, isAllowApiDomain = true, return. url = $url"
                )
                return null
            }
        }

        WebInterceptManager.webViewHookConfig?.allowHtmlDomain?.forEach {
            if (WebInterceptUtils.hostMatches(host, it)) {
                WebInterceptManager.config?.log?.e(
                    TAG,
                    "WebHookRegister_interceptRequest not, isAllowHtmlDomain = true, return. url = $url"
                )
                return null
            }
        }

        if (!WebInterceptUtils.isNeedInterceptRequest(url)) {
            WebInterceptManager.config?.log?.d(
                TAG,
                "WebHookRegister_interceptRequest not, isNeedInterceptRequest = false, return. url = $url"
            )
            return null
        }

        WebInterceptManager.config?.log?.d(TAG, "WebHookRegister_interceptRequest yes, isNeedInterceptRequest = true, url = $url")

        // Only requests that survived every check above reach the shared assets hook request.
        return webAssetsHookRequest.ttnetGetRequest(view, urlOrRequest)
    }

    /**
     * For example, a context class `com.google.android.gms.ads.SomeActivity` contains the first
     * excluded entry, so this returns `false`.
     */
    override fun isNeedWebViewHook(context: Context): Boolean {
        val contextName = context.javaClass.name

        WebInterceptManager.config?.log?.d(TAG, "WebHookRegister_isNeedWebViewHook webview context's name = $contextName")

        // Contexts whose class name contains any excluded or allowed entry are not hooked
        (excludeActivityList + (WebInterceptManager.webViewHookConfig?.allowClass ?: emptyList<String>())).forEach {
            // The match is a case-sensitive substring test, and the first hit ends the scan.
            if (contextName.contains(it)) {
                WebInterceptManager.config?.log?.d(TAG, "WebHookRegister_isNeedWebViewHook exclude activity: $contextName  $it")
                return false
            }
        }

        return true
    }
}
