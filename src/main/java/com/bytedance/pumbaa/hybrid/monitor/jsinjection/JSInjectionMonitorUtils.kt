/*
 * Builds and sends a report each time a script is injected into a WebView, but only after
 * setConfig has stored a config whose enable flag is true. Until then, or while enable is not
 * true, reportInjectJs returns at once, so setConfig must be called before any report can be
 * produced. The status tag, parsed URL and landing info are read from the view on the calling
 * thread. Assembling the JSON and calling monitorCommonLog are then handed to the given executor.
 * Errors raised while reading the view or submitting the task are caught and only logged.
 */
package com.bytedance.pumbaa.hybrid.monitor.jsinjection

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.WebView

import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.hybrid.dfid.getDataflowIdTagForMonitor
import com.bytedance.pumbaa.hybrid.inner.base.utils.SchemaFormatter
import com.bytedance.pumbaa.hybrid.inner.base.utils.findCurrentPage
import com.bytedance.pumbaa.hybrid.inner.base.utils.getLanding
import com.bytedance.pumbaa.hybrid.inner.base.utils.getStack
import com.bytedance.pumbaa.hybrid.monitor.config.HybridMonitorInfoProvider
import com.bytedance.pumbaa.hybrid.monitor.config.JsInjectionMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.config.putToReportBody
import com.bytedance.pumbaa.hybrid.monitor.jsinjection.Constants.KEY_DATAFLOW_ID
import com.bytedance.pumbaa.hybrid.monitor.webview.Constants.KEY_CONTAINER_TYPE_ACTIVITY

import java.util.concurrent.ExecutorService

import org.json.JSONObject

internal object JSInjectionMonitorUtils {

    /**
     * Shared by every report call and null until setConfig runs, which keeps reporting switched
     * off.
     */
    private var config: JsInjectionMonitorConfig? = null

    fun setConfig(config: JsInjectionMonitorConfig) {
        this.config = config
    }

    /**
     * Load stage stored on the WebView under a view tag; its value string becomes the injectTiming
     * field of the report.
     */
    enum class WebViewStatus(val value: String) {
        // 网页初始化
        PAGE_INIT("page_init"),

        // 网页start
        PAGE_START("page_start"),

        // 网页redirect
        PAGE_REDIRECT("page_redirect"),

        // 网页loading
        PAGE_LOADING("page_loading"),

        // 网页onPageFinished
        PAGE_FINISHED("page_finished"),
    }

    @SuppressLint("ComponentString")
    fun reportInjectJs(
        eventMonitor: IEventMonitor?,
        executor: ExecutorService,
        injectMethod: String,
        script: String,
        view: WebView,
        blocked: Boolean,
        beyondDomainList: Boolean,
        tr: Throwable?,
        injectName: String = "Unknown"
    ) {
        if (config == null || config?.enable != true) return
        kotlin.runCatching {
            // The tag, URL and landing info are captured here and used later by the queued task,
            // which runs on the executor.
            val status =
                    view.getTag(R.id.web_client_view_status) as? WebViewStatus
            val scheme = SchemaFormatter.format(view.url)
            val landingInfo = view.getLanding()
            executor.execute {
                val json = JSONObject()
                json.put("injectMethod", injectMethod)
                json.put("injectName", injectName)
                json.put("blocked", if (blocked) 1 else 0)
                scheme?.let {
                    json.put("url", it.schema)
                    json.put("path", it.path)
                    json.put("query", it.query?.keys)
                }
                json.put("script", script)
                json.put("isThirdUse", if (beyondDomainList) 1 else 0)
                json.put("relativeView", view::class.java.canonicalName ?: view::class.java.name)
                // Without landing info the report falls back to container type Activity and the
                // name that findCurrentPage returns.
                val containerType = landingInfo?.first ?: KEY_CONTAINER_TYPE_ACTIVITY
                val containerName = landingInfo?.second ?: view.findCurrentPage()
                json.put("containerName", containerName)
                json.put("containerType", containerType)
                // A view with no dataflow tag is reported with dataflowId 0.
                json.put(
                        KEY_DATAFLOW_ID,
                        view.getDataflowIdTagForMonitor()?.dataFlowId ?: 0
                )
                // If no status tag was set on the view, the timing is reported as page_init.
                json.put(
                        "injectTiming",
                        status?.value ?: WebViewStatus.PAGE_INIT.value
                )
                HybridMonitorInfoProvider().putToReportBody(json)
                // callingPoint is added only when a throwable was passed in, holding its stack
                // text.
                tr?.let {
                    json.put("callingPoint", it.getStack())
                }
                Log.d("BDSec.JsGuard", "reportInjectJs -> $json")

                eventMonitor?.monitorCommonLog("hybrid_security_monitor_jsGuard", json)
            }
        }.onFailure {
            // Only errors raised before or during execute reach here; an exception thrown inside
            // the queued task surfaces on the executor's thread instead.
            Log.d("BDSec.JsGuard", "reportInjectJs: ${it.getStack()}")
        }
    }
}
