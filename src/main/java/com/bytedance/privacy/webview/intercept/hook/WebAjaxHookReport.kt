/*
 * Receives JSON strings posted by page scripts through the `__WebViewReport` JavaScript bridge and
 * routes them to report calls chosen by their `eventName`. The single method is wrapped in a
 * `HeliosApiHook` pre/post pair. When `preInvoke` asks to intercept, the body is skipped and
 * `postInvoke` gets `false`. Otherwise the body runs and `postInvoke` gets `true`.
 */
package com.bytedance.privacy.webview.intercept.hook

import android.webkit.JavascriptInterface
import android.widget.Toast
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.report.WebInterceptReportUtils
import org.json.JSONObject

class WebAjaxHookReport {

    private val TAG = "WebHook_LOG-WebAjaxHookReport"

    private val EVENT_WEBVIEW_HOOK_MONITOR = "webview_hook_monitor"

    private val EVENT_WEBVIEW_TTNET_REQUEST_FAILED = "webview_ttnet_request_failed"


    @JavascriptInterface
    fun postMessage(jsonStr: String) {
        val hook = HeliosApiHook()
        val args = arrayOf<Any?>(jsonStr)
        val extraInfo = ExtraInfo(
            false,
            "(Ljava/lang/String;)V",
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJWrgG2ohqj8zNKPkPZ09f22eGzOUJGGw5IZcsPAJzHr3Q9GWecYG5I="
        )
        // An intercept result skips parsing and reporting entirely, but `postInvoke` is still
        // paired with the `preInvoke` call before returning.
        if (hook.preInvoke(
                300001,
                "com/bytedance/privacy/webview/intercept/hook/WebAjaxHookReport",
                "postMessage",
                this,
                args,
                "void",
                extraInfo
            ).isIntercept
        ) {
            hook.postInvoke(
                null,
                300001,
                "com/bytedance/privacy/webview/intercept/hook/WebAjaxHookReport",
                "postMessage",
                this,
                args,
                extraInfo,
                false
            )
            return
        }
        try {
            // Malformed JSON throws here and is swallowed by the empty catch, so nothing is logged
            // or reported, yet the closing `postInvoke` below still runs.
            val jsonObject = JSONObject(jsonStr)

            val pageKey = "WebAjaxHookReport_postMessage ajaxHook success, url = ${jsonObject.optString("url")}"

            WebInterceptManager.config?.log?.d(TAG, "$pageKey, jsonStr = $jsonStr")

            // `optString` yields an empty string when the key is missing, which matches neither
            // event name, so such messages are silently ignored.
            val eventName = jsonObject.optString("eventName")
            if (eventName == EVENT_WEBVIEW_HOOK_MONITOR) {
                WebInterceptReportUtils.reportWebViewAjaxHookMonitor(jsonObject)

                // Comparing to `false` means a null config or null flag shows no toast; only an
                // explicit `false` does.
                if (WebInterceptManager.config?.isOutBuild == false) {
                    Toast.makeText(WebInterceptManager.application, pageKey, Toast.LENGTH_SHORT).show()
                }
            } else if (eventName == EVENT_WEBVIEW_TTNET_REQUEST_FAILED) {
                WebInterceptReportUtils.reportWebViewTTNetFailedMonitor(jsonObject)
            }
        } catch (e: Throwable) {
        }
        // Reached after success and after a swallowed exception alike, so every non-intercepted
        // call ends with this `postInvoke`.
        hook.postInvoke(
            null,
            300001,
            "com/bytedance/privacy/webview/intercept/hook/WebAjaxHookReport",
            "postMessage",
            this,
            args,
            extraInfo,
            true
        )
    }

}
