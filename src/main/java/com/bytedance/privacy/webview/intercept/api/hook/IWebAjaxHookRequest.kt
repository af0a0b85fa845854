/*
 * Contract that decides per URL whether to intercept a request and answers JSON string messages.
 */
package com.bytedance.privacy.webview.intercept.api.hook

interface IWebAjaxHookRequest {

    fun isNeedInterceptRequest(url: String): Boolean

    fun postMessage(jsonStr: String): String?

}
