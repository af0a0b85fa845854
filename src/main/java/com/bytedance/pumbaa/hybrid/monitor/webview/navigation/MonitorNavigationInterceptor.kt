/*
 * Builds a JSON report for each hybrid page start that is not Lynx, then sends it to a monitor log
 * and to the event pipeline as a PrivacyEvent. reportToSlardar fills the report from several
 * sources: the recent caller and callee from ConversionRecorder, the landing container, the parsed
 * URL's scheme, path and query key names, compliance marks, the page stack and the last few URLs
 * loaded in the same page. Depending on the view and the spark provider, the report is either sent
 * at once through a single-thread executor or held in companion state. A held report is sent only
 * when notifyHybridReport later arrives with the same url. Per-view state is kept in view tags:
 * the jump counter and the URI seen just before a jump. Per-page URL history lives in a shared map
 * keyed by activity name plus page hash.
 */
package com.bytedance.pumbaa.hybrid.monitor.webview.navigation

import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.EventPipeline
import com.bytedance.pumbaa.core.event.PrivacyEvent
import com.bytedance.pumbaa.core.event.signal.DirectValue
import com.bytedance.pumbaa.hybrid.base.navigation.INavigationInterceptor
import com.bytedance.pumbaa.hybrid.dfid.getDataflowIdTag
import com.bytedance.pumbaa.hybrid.dfid.getDataflowIdTagForMonitor
import com.bytedance.pumbaa.hybrid.inner.base.utils.isSparkThird
import com.bytedance.pumbaa.hybrid.inner.base.utils.FormatSchema
import com.bytedance.pumbaa.hybrid.inner.base.utils.SchemaFormatter
import com.bytedance.pumbaa.hybrid.inner.base.utils.findCurrentPage
import com.bytedance.pumbaa.hybrid.inner.base.utils.getCurrentPageHash
import com.bytedance.pumbaa.hybrid.inner.base.utils.getLanding
import com.bytedance.pumbaa.hybrid.inner.base.utils.getStack
import com.bytedance.pumbaa.hybrid.monitor.api.WebViewType
import com.bytedance.pumbaa.hybrid.monitor.api.runtimeTag
import com.bytedance.pumbaa.hybrid.monitor.config.HybridMonitorInfoProvider
import com.bytedance.pumbaa.hybrid.monitor.config.putToReportBody
import com.bytedance.pumbaa.hybrid.monitor.config.WebViewMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.webview.R
import com.bytedance.pumbaa.hybrid.monitor.webview.scene.Conversion
import com.bytedance.pumbaa.hybrid.monitor.webview.scene.ConversionRecorder
import com.ss.android.ugc.aweme.thread.ThreadPoolHelper
import com.ss.android.ugc.aweme.thread.ThreadPoolOptions
import com.ss.android.ugc.aweme.thread.ThreadPoolType

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the navigation hooks for monitoring. Only onHybridPageStart produces a report.
 * shouldOverrideUrlLoading only tags the view, and shouldInterceptRequest never replaces a
 * response.
 */
class MonitorNavigationInterceptor(
    var config: WebViewMonitorConfig?,
    val eventMonitor: IEventMonitor?
) : INavigationInterceptor {
    /**
     * State here is shared by every instance: the executor, the held report and the URL history.
     */
    companion object {
        private const val TAG = "BDSec.Navigate.Monitor"
        /**
         * Created on the first send. Its one thread runs queued reports one at a time, in
         * submission order.
         */
        private var executor: ExecutorService? = null
        /**
         * Report held back by reportToSlardar, paired with lastUrl. It is not cleared after
         * sending, so a later notifyHybridReport call with the same url sends it again.
         */
        private var lastReportData: JSONObject? = null
        private var lastUrl: String? = null

        /**
         * reportInternal logs through this companion property, not through the instance's
         * constructor parameter of the same name.
         */
        var eventMonitor: IEventMonitor? = null
        /**
         * Sends the held report only when url equals the stored lastUrl; the view is ignored. It
         * always passes isSparkThird = false, so report includes the URL fields and preUrlInfo,
         * and those are read only if the held report actually contains them.
         */
        fun notifyHybridReport(url: String?, view: View?) {
            if (url == lastUrl) {
                lastReportData?.let {
                    reportInternal(it, false)
                }
            }
        }

        /**
         * Queues the work on the executor, so the caller never waits for the monitor log or the
         * event pipeline.
         */
        private fun reportInternal(reportData: JSONObject, isSparkThird: Boolean) {
            if (executor == null) {
                executor = ThreadPoolHelper.createExecutor(
                    ThreadPoolOptions.newBuilder(ThreadPoolType.FIXED)
                        .nThread(1)
                        .name("hybrid_security_monitor_navigation").build()
                )
            }
            executor?.execute {
                // Any Throwable from the log or the event build is logged and dropped inside the
                // task.
                try {
                    Log.d(TAG, reportData.toString())
                    eventMonitor?.monitorCommonLog(
                        "hybrid_security_monitor_navigationStart",
                        reportData
                    )
                    report(reportData, isSparkThird)
                } catch (e: Throwable) {
                    Log.e(TAG, "reportByPumbaa error occur. $e")
                }
            }
        }

        /**
         * Copies known report keys into a PrivacyEvent as call-site info. When isSparkThird is
         * true, the scheme, domain, path, query and preUrlInfo fields are skipped; fillHybridScene
         * also leaves the matching keys unwritten in that case. Absent keys fall back to defaults:
         * "" for strings, 0 for jumpTimes, and "0", "INTERIOR" or "unknown" where given.
         */
        fun report(reportData: JSONObject, isSparkThird: Boolean) {
            val event = PrivacyEvent("10815", WebRouterFieldDefineProvider.TRIGGER_BIZ)

            if (!isSparkThird) {
                event.addCallSiteInfo(
                    "scheme",
                    DirectValue(ContextType.String, safeGetString(reportData, "scheme"))
                )

                // The "url" key holds the whole formatted schema string, not just the host.
                event.addCallSiteInfo(
                    "domain",
                    DirectValue(ContextType.String, safeGetString(reportData, "url"))
                )

                event.addCallSiteInfo(
                    "path",
                    DirectValue(ContextType.String, safeGetString(reportData, "path"))
                )

                // "query" holds a JSONArray of key names, and getString coerces it to its JSON
                // text, for example ["a","b"].
                event.addCallSiteInfo(
                    "query_fields",
                    DirectValue(ContextType.String, safeGetString(reportData, "query").toString())
                )
            }

            event.addCallSiteInfo(
                "webrouter_view_class",
                DirectValue(ContextType.String, safeGetString(reportData, "relativeView"))
            )

            event.addCallSiteInfo(
                "webrouter_view_hierarchy",
                DirectValue(ContextType.String, safeGetStringArray(reportData, "relativeViewHierarchy"))
            )

            event.addCallSiteInfo(
                "webrouter_type",
                DirectValue(ContextType.String, safeGetString(reportData, "relativeViewType"))
            )

            event.addCallSiteInfo(
                "webrouter_container_type",
                DirectValue(ContextType.String, safeGetString(reportData, "containerType"))
            )

            event.addCallSiteInfo(
                "webrouter_container_name",
                DirectValue(ContextType.String, safeGetString(reportData, "containerName"))
            )

            event.addCallSiteInfo(
                "webrouter_caller",
                DirectValue(ContextType.String, safeGetString(reportData, "caller"))
            )

            event.addCallSiteInfo(
                "webrouter_callee",
                DirectValue(ContextType.String, safeGetString(reportData, "callee"))
            )

            event.addCallSiteInfo(
                "webrouter_caller_component",
                DirectValue(ContextType.String, safeGetString(reportData, "callerComponent"))
            )

            // fillComplianceMark stores the id as a number, which getString turns into text. It is
            // only written for H5 pages, so other pages get "0".
            event.addCallSiteInfo(
                "dfid",
                DirectValue(ContextType.String, safeGetString(reportData, "dataflowId", "0"))
            )

            event.addCallSiteInfo(
                "webrouter_session_id",
                DirectValue(ContextType.String, safeGetString(reportData, "sessionId"))
            )

            event.addCallSiteInfo(
                "webrouter_jump_times",
                DirectValue(ContextType.Long, safeGetInt(reportData, "jumpTimes"))
            )

            event.addCallSiteInfo(
                "webrouter_is_interior",
                DirectValue(ContextType.String, safeGetString(reportData, "is_interior", "INTERIOR"))
            )

            event.addCallSiteInfo(
                "webrouter_spark_runtime",
                DirectValue(ContextType.String, safeGetString(reportData, "spark_runtime", "unknown"))
            )

            event.addCallSiteInfo(
                "webrouter_caller_stack",
                DirectValue(ContextType.String, safeGetString(reportData, "callingPoint"))
            )

            if (!isSparkThird) {
                // Each preUrlInfo element is a JSONObject; getString coerces each one to its JSON
                // text.
                event.addCallSiteInfo(
                    "webrouter_pre_url_info",
                    DirectValue(ContextType.StringArray, safeGetStringArray(reportData, "preUrlInfo"))
                )
            }

            EventPipeline.handleEvent(event)
        }

        private fun safeGetString(obj: JSONObject, key: String, default: String = ""): String {
            return if (obj.has(key)) obj.getString(key) else default
        }

        private fun safeGetInt(obj: JSONObject, key: String, default: Int = 0): Int {
            return if (obj.has(key)) obj.getInt(key) else default
        }

        /**
         * Returns an empty list when the key is absent. Elements that are not strings are turned
         * into their text form by getString.
         */
        private fun safeGetStringArray(obj: JSONObject, key: String): List<String> {
            val strList = mutableListOf<String>()
            if (obj.has(key)) {
                val strArray = obj.getJSONArray(key)
                val len = strArray.length()
                for (i in 0 until len) {
                    strList.add(strArray.getString(i))
                }
            }
            return strList
        }

        /**
         * Caps each page's URL history at this many records.
         */
        private const val MAX_TRACE_SIZE = 3
        /**
         * The key is the activity name concatenated with the page hash string, for example
         * "MainActivity" + "12345" gives "MainActivity12345". A null hash becomes the text "null".
         */
        private val loadUrlRecords = ConcurrentHashMap<String, MutableList<UrlRecord>>()

        /**
         * Drops one page's URL history, built with the same concatenated key used for storing it.
         */
        internal fun removeUrlRecords(activityName: String, activityHashCode: String) {
            runCatching {
                loadUrlRecords.remove(activityName + activityHashCode)
            }
        }

        /**
         * Appends a record to the page's history, dropping the oldest record once the cap is
         * reached. With [r1, r2, r3] stored, adding r4 leaves [r2, r3, r4]. A null activity name
         * records nothing.
         */
        private fun onHybridPageStart(
            activityName: String?,
            activityHashCode: String?,
            urlRecord: UrlRecord
        ) {
            if (activityName == null) {
                return
            }
            runCatching {
                val key = activityName + activityHashCode
                if (loadUrlRecords.containsKey(key)) {
                    val traces = loadUrlRecords[key] ?: mutableListOf()
                    if (traces.size >= MAX_TRACE_SIZE) {
                        traces.removeAt(0)
                    }
                    traces.add(urlRecord)
                    loadUrlRecords[key] = traces
                } else {
                    loadUrlRecords[key] = mutableListOf(urlRecord)
                }
            }
        }

        /**
         * Returns the stored list itself, not a copy. reportToSlardar reads it before the current
         * load is appended, so preUrlInfo lists only earlier loads.
         */
        private fun getUrlRecords(activityName: String?, activityHashCode: String?): List<UrlRecord>? {
            if (activityName == null) {
                return null
            }
            return if (loadUrlRecords.containsKey(activityName + activityHashCode)) {
                loadUrlRecords[activityName + activityHashCode]
            } else {
                null
            }
        }
    }

    /**
     * Lynx pages are skipped entirely; every other relativeViewType goes to reportToSlardar.
     */
    override fun onHybridPageStart(url: String?, view: View?, relativeViewType: String) {
        if (relativeViewType == "LYNX") return
        reportToSlardar(url, view, relativeViewType)
    }

    /**
     * Always returns null, so the view loads each request normally.
     */
    override fun shouldInterceptRequest(view: View?, request: WebResourceRequest?): WebResourceResponse? {
        return null
    }

    /**
     * Stores the URI on the view under a tag; nothing in this class reads that tag back.
     */
    override fun shouldOverrideUrlLoading(view: View?, uri: Uri?) {
        if (view != null) {
            view.setTag(R.id.web_client_pre_jump_uri, uri)
        }
    }

    /**
     * The returns inside runCatching leave this whole method. Exceptions from any fill step are
     * logged in onFailure, so nothing is sent for that page.
     */
    private fun reportToSlardar(url: String?, view: View?, relativeViewType: String) {
        runCatching {
            if (view == null) return
            val isSparkThird = view.isSparkThird()
            // A null config makes both checks false, so reporting continues. Only an explicit
            // false turns a container kind off.
            if (isSparkThird && config?.sparkThirdEnable == false) {
                return
            }
            if (!isSparkThird && config?.otherContainerEnable == false) {
                return
            }
            // URLs that SchemaFormatter cannot format produce no report.
            val formatSchema = SchemaFormatter.format(url) ?: return
            val currentActivity = view.findCurrentPage()
            val activityHashCode = view.getCurrentPageHash().toString()
            val reportData = JSONObject()

            // Per-view load counter. The record gets the value read before the increment: the
            // first load reads 0 and stores 1, the second reads 1 and stores 2.
            val webViewUrlJumpFlag = view.getTag(R.id.web_client_first_jump_flag) as? Int ?: 0
            if (webViewUrlJumpFlag == 0) {
                view.setTag(R.id.web_client_first_jump_flag, 1)
            } else {
                view.setTag(R.id.web_client_first_jump_flag, webViewUrlJumpFlag + 1)
            }
            val urlRecord = UrlRecord(webViewUrlJumpFlag, formatSchema)

            fillHybridScene(view, reportData, currentActivity, relativeViewType, urlRecord, isSparkThird)
            // Compliance marks, URL history and the history update apply only to H5 pages. The
            // history is read before the current record is added.
            if (relativeViewType == "H5") {
                fillComplianceMark(view, reportData, webViewUrlJumpFlag)
                if (!isSparkThird) {
                    fillUrlHistory(getUrlRecords(currentActivity, activityHashCode), reportData)
                }
                onHybridPageStart(currentActivity, activityHashCode, urlRecord)
            }
            fillConversionHistory(ConversionRecorder.getConversationHistory(), reportData)
            config?.extraInfoProvider?.let {
                it.putToReportBody(reportData)
            }
            HybridMonitorInfoProvider().putToReportBody(reportData)
            // A WebView whose sparkInfoProvider reports a default navigator, or gives no answer
            // (null is treated as default), has its report held. A WebView without that provider
            // is sent at once, and any other view is held.
            if (view is WebView) {
                if (config?.sparkInfoProvider != null) {
                    val isDefaultNavigator =
                        config?.sparkInfoProvider?.isSparkDefaultNavigator(view) != false

                    if (isDefaultNavigator) {
                        // Kept until notifyHybridReport is called for the same url
                        lastReportData = reportData
                        lastUrl = url
                    } else {
                        reportInternal(reportData, isSparkThird)
                    }
                } else {
                    reportInternal(reportData, isSparkThird)
                }
            } else {
                lastReportData = reportData
                lastUrl = url
            }
        }.onFailure {
            Log.e(TAG, "report error occur. ${it.getStack()}")
        }
    }

    /**
     * Caller fields come from the most recent conversion recorded for the activity, if one exists.
     * The container type and name fall back to "Activity" and the activity name when getLanding
     * returns null or null parts.
     */
    private fun fillHybridScene(
        view: View?,
        reportData: JSONObject,
        currentActivity: String?,
        relativeViewType: String,
        urlRecord: UrlRecord,
        isSparkThird: Boolean
    ) {
        if (view == null) return
        val conversion = currentActivity?.let {
            ConversionRecorder.queryRecently(it)
        }

        if (conversion != null) {
            if (conversion.tr != null) {
                reportData.put("callingPoint", conversion.tr!!.getStack(composed = true))
            }
            reportData.put("caller", conversion.caller)
            reportData.put("callee", conversion.callee)
            reportData.put("callerComponent", conversion.callerComponent)
        }
        val (landingViewType, landingViewName, landingViewHierarchy) = view.getLanding() ?: Triple("Activity", null, null)
        reportData.put("containerType", landingViewType ?: "Activity")
        reportData.put("containerName", landingViewName ?: currentActivity)
        if (landingViewHierarchy?.isNotEmpty() == true) {
            val array = JSONArray()
            landingViewHierarchy.forEach {
                array.put(it)
            }
            reportData.put("relativeViewHierarchy", array)
        }
        reportData.put("relativeViewType", relativeViewType)
        // Anonymous and local classes have no canonical name, so the binary class name is used
        // instead.
        reportData.put("relativeView", view::class.java.canonicalName ?: view::class.java.name)
        if (!isSparkThird) {
            reportData.put("jumpTimes", urlRecord.jumpTimes)
            reportData.put("scheme", urlRecord.formatSchema.scheme)
            reportData.put("url", urlRecord.formatSchema.schema)
            reportData.put("path", urlRecord.formatSchema.path)
            fillQuery(urlRecord.formatSchema, reportData, "query")
        }
    }

    /**
     * The dataflow id is taken from the first of the two view tags that has one, or 0 otherwise. A
     * view that is not a WebView is marked INTERIOR with isolateContainer false. Spark info
     * entries are added last, and JSONObject.put replaces any existing key with the same name.
     */
    private fun fillComplianceMark(view: View?, reportData: JSONObject, jumpTimes: Int) {
        val webView = view as? WebView
        val dataflowId = webView?.getDataflowIdTag()?.dataFlowId
            ?: webView?.getDataflowIdTagForMonitor()?.dataFlowId
            ?: 0
        reportData.put("dataflowId", dataflowId)
        var type = webView?.runtimeTag?.type ?: WebViewType.INTERIOR
        reportData.put("isolateContainer", type == WebViewType.THIRD)
        reportData.put("is_interior", type.name)
        if (view == null || webView == null) return
        config?.sparkInfoProvider?.provideSparkInfo(webView)?.let { map ->
            for ((key, value) in map) {
                reportData.put(key, value)
            }
        }
    }

    /**
     * Writes the conversions in the reverse of the order ConversionRecorder returned them, under
     * "pageStack". A null or empty list writes nothing.
     */
    private fun fillConversionHistory(conversions: List<Conversion>?, reportData: JSONObject) {
        if (conversions.isNullOrEmpty()) return
        val array = JSONArray()
        conversions.reversed().forEach {
            val conversionData = JSONObject()
            conversionData.put("caller", it.caller)
            conversionData.put("callee", it.callee)
            conversionData.put("callerComponent", it.callerComponent)
            fillConversationRoute(it, conversionData)
            array.put(conversionData)
        }
        reportData.put("pageStack", array)
    }

    /**
     * The url is always written, while path is written only when it is non-empty.
     */
    private fun fillConversationRoute(conversion: Conversion, routerInfo: JSONObject) {
        conversion.formatSchema?.let {
            routerInfo.put("url", it.schema)
            if (conversion.formatSchema?.path?.isNotEmpty() == true) {
                routerInfo.put("path", it.path)
            }
            fillQuery(it, routerInfo, "query")
        }
    }

    /**
     * Records only the query's key names, not their values: a query of {a=1, b=2} becomes
     * ["a","b"]. A null or empty query leaves the key unwritten.
     */
    private fun fillQuery(formatSchema: FormatSchema?, reportData: JSONObject, key: String) {
        if (formatSchema != null) {
            val query = formatSchema.query
            if (query != null && query.isNotEmpty()) {
                val queryParams = JSONArray()
                for (p in query.keys) {
                    queryParams.put(p)
                }
                reportData.put(key, queryParams)
            }
        }
    }

    /**
     * Records are appended oldest first, so reversing them puts the most recent earlier load first
     * in preUrlInfo.
     */
    private fun fillUrlHistory(
        urlRecords: List<UrlRecord>?,
        reportData: JSONObject
    ) {
        if (urlRecords.isNullOrEmpty()) {
            return
        }
        val array = JSONArray()
        urlRecords.reversed().forEach {
            val data = getUrlRecordJson(it)
            array.put(data)
        }
        reportData.put("preUrlInfo", array)
    }

    private fun getUrlRecordJson(urlRecord: UrlRecord): JSONObject {
        val reportData = JSONObject()
        reportData.put("jumpTimes", urlRecord.jumpTimes)
        reportData.put("url", urlRecord.formatSchema.schema)
        reportData.put("path", urlRecord.formatSchema.path)
        fillQuery(urlRecord.formatSchema, reportData, "query")
        return reportData
    }

    /**
     * jumpTimes is the view's load count before this load, starting at 0.
     */
    data class UrlRecord(val jumpTimes: Int, val formatSchema: FormatSchema)
}
