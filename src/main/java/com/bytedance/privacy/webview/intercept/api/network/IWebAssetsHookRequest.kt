/*
 * Declares a hook that returns a WebResourceResponse, or null, for a WebView and a url-or-request
 * value.
 */
package com.bytedance.privacy.webview.intercept.api.network

import android.webkit.WebResourceResponse
import android.webkit.WebView

interface IWebAssetsHookRequest {
    fun ttnetGetRequest(
        view: WebView?, urlOrRequest: Any?, followRedirect: Boolean = false
    ): WebResourceResponse?
}
