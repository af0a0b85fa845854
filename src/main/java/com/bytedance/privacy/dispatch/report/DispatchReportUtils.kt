/*
 * Builds flat key-value events about domain dispatch and request interception, and sends each one
 * through the configured reporter under one shared event name. Each public report method fills a
 * fresh map with its own scene and fields, stamps it with the current time in milliseconds, and
 * hands it to onEventTTP. onEventTTP adds region, dispatch state, etag and build attributes plus a
 * running serial number, then sends the map and logs it. The boot error report and both intercept
 * reports also file a slardar exception that carries the same timestamp, so the event and the
 * exception can be matched. Nothing is sent when DispatchManager.config or its reporter is null.
 */
package com.bytedance.privacy.dispatch.report

import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.privacy.basics.SwitchEnum
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.monitor.BootDispatchBean
import com.bytedance.privacy.dispatch.api.report.EventSceneEnum
import com.bytedance.privacy.dispatch.api.state.DispatchStateEnum
import com.bytedance.privacy.dispatch.monitor.MonitorUtil
import com.bytedance.privacy.dispatch.monitor.getLogId
import com.bytedance.privacy.dispatch.state.DispatchStateCache
import com.bytedance.privacy.region.RegionManager
import java.net.URL

object DispatchReportUtils {

    private val TAG: String = "Dispatch_LOG-"
    /**
     * Counter shared by every event this object sends. commonAttribute writes the current value
     * and then increments it, so events are numbered 0, 1, 2 and so on in send order, and the
     * numbering wraps to negative past Int.MAX_VALUE.
     */
    private var serialNumber: Int = 0
    /**
     * 切中台统一打点名
     */
    private const val EVENT_NAME = "ttp_dispatch_related"

    fun reportDispatchState(
        originalDomains: String,
        lastDispatchMode: DispatchStateEnum,
        currentDispatchMode: DispatchStateEnum,
        success: Boolean,
        duration: Long,
        isDecisionFail: Boolean,
        errorCode: Int,
        otherCount: Int,
        message: String,
        etag: String? = null
    ) {

        val reportMap = HashMap<String, Any>()
        reportMap["ttp_dispatch_event_scene"] = EventSceneEnum.DISPATCH_STATE
        reportMap["dispatch_state_target_domain"] = originalDomains
        reportMap["dispatch_state_last_state"] = lastDispatchMode
        reportMap["dispatch_state_current_state"] = currentDispatchMode
        reportMap["dispatch_state_has_changed"] =
            if (success) SwitchEnum.TRUE else SwitchEnum.FALSE
        // The duration is stored as text, so 250L is sent as "250".
        reportMap["dispatch_state_time_cost"] = duration.toString()

        // Error fields go into the event only when isDecisionFail is set; errorCode, otherCount and
        // message are otherwise ignored.
        if (isDecisionFail) {
            reportMap["dispatch_error_code"] = errorCode
            reportMap["dispatch_error_count"] = otherCount
            reportMap["dispatch_error_msg"] = message
            if (etag != null) {
                reportMap["dispatch_error_etag"] = etag
            }
        }
        // The millisecond clock doubles as log_trace_id, so two events sent in the same
        // millisecond share an id and only log_serial_number tells them apart.
        val logTraceId = System.currentTimeMillis()
        onEventTTP(reportMap, logTraceId)
    }

    /**
     * boot dispatch异常时上报
     */
    fun reportBootExpRequest(bean: BootDispatchBean) {


        val reportMap = HashMap<String, Any>()
        reportMap["ttp_dispatch_event_scene"] = EventSceneEnum.BOOT_DISPATCH_ERROR
        reportMap["request_host"] = bean.host
        reportMap["request_path"] = bean.path
        reportMap["request_url_no_query"] = bean.urlNoQuery
        // A null logId is sent as an empty string, because the map only accepts non-null values.
        reportMap["request_log_id"] = bean.logId ?: ""
        reportMap["boot_cdn_region_str"] = bean.cdnRegionStr
        val logTraceId = System.currentTimeMillis()

        onEventTTP(reportMap, logTraceId)

        // bean.host fills both the source-host and request-host slots, and isDynamic is fixed to
        // true, so the slardar message always reads is_dynamic = TRUE for boot errors.
        reportSlardarException(
            bean.host,
            bean.host,
            bean.path,
            bean.urlNoQuery,
            logTraceId,
            true
        )
    }

    /**
     * Gates only intercept reports whose source equals DISPATCH_SOURCE; reports from any other
     * source go out whatever this flag holds.
     */
    var needReportRequestIntercept = true

    /**
     * Sends only the TTP event, with no slardar exception, and stores launch_time and count as
     * Long values.
     */
    fun reportNonBootDomainBeforeTnc(
        host: String,
        path: String,
        time: Long,
        count: Long
    ) {
        val reportMap = HashMap<String, Any>()
        reportMap["ttp_dispatch_event_scene"] = EventSceneEnum.COLLECT_NON_BOOT_DOMAIN_BEFORE_TNC
        reportMap["tnc_domain"] = host
        reportMap["path"] = path
        reportMap["launch_time"] = time
        reportMap["count"] = count
        val logTraceId = System.currentTimeMillis()
        onEventTTP(reportMap, logTraceId)
    }

    /**
     * io监测上报请求拦截
     */
    fun reportPumbaaNonTTPRequestIntercept(
        isIntercepted: Boolean,
        sourceHost: String,
        host: String,
        path: String,
        urlNoQuery: String,
        networkLibraryType: String,
        isDynamic: Boolean,
        webPage: String,
        dfid: String,
        source: String
    ) {

        // With source "dispatch", the report is sent only while needReportRequestIntercept is
        // true; with any other source, it is always sent.
        if (source != DISPATCH_SOURCE || needReportRequestIntercept) {
            val reportMap = HashMap<String, Any>()
            reportMap["ttp_dispatch_event_scene"] = EventSceneEnum.PUMBAA_REQUEST_INTERCEPT
            reportMap["is_intercepted"] = if (isIntercepted) SwitchEnum.TRUE else SwitchEnum.FALSE
            reportMap["request_source_host"] = sourceHost
            reportMap["request_host"] = host
            reportMap["request_path"] = path
            reportMap["request_url_no_query"] = urlNoQuery
            reportMap["network_library_type"] = networkLibraryType
            reportMap["is_dynamic"] = if (isDynamic) SwitchEnum.TRUE else SwitchEnum.FALSE
            reportMap["webview_page"] = webPage
            reportMap["request_dfid"] = dfid
            reportMap["source"] = source

            val logTraceId = System.currentTimeMillis()
            onEventTTP(reportMap, logTraceId)
            reportSlardarException(
                sourceHost,
                host,
                path,
                urlNoQuery,
                logTraceId,
                isDynamic
            )
        }
    }


    /**
     * tnc拦截后native回调上报
     */
    fun reportTTNetNativeRequestIntercept(
        isIntercepted: Boolean,
        sourceHost: String,
        host: String,
        path: String,
        urlNoQuery: String,
        isDynamic: Boolean
    ) {

        // Unlike the Pumbaa report, sourceHost goes only into the slardar message and not into the
        // event map, and no source check can skip this report.
        val reportMap = HashMap<String, Any>()
        reportMap["ttp_dispatch_event_scene"] = EventSceneEnum.TTNET_NATIVE_REQUEST_INTERCEPT
        reportMap["is_intercepted"] = if (isIntercepted) SwitchEnum.TRUE else SwitchEnum.FALSE
        reportMap["request_host"] = host
        reportMap["request_path"] = path
        reportMap["request_url_no_query"] = urlNoQuery
        reportMap["is_dynamic"] = if (isDynamic) SwitchEnum.TRUE else SwitchEnum.FALSE

        val logTraceId = System.currentTimeMillis()
        onEventTTP(reportMap, logTraceId)
        reportSlardarException(
            sourceHost,
            host,
            path,
            urlNoQuery,
            logTraceId,
            isDynamic
        )
    }

    /**
     * 上报逃逸流量的上游请求
     */
    fun reportEscapeTrafficUpstream(
        escapeHost: String?,
        escapePath: String?,
        objUrl: URL,
        urlNoQuery: String,
        event: NetworkApiEvent
    ) {
        val reportMap = HashMap<String, Any>()
        reportMap["ttp_dispatch_event_scene"] = EventSceneEnum.ESCAPE_TRAFFIC_UPSTREAM_IDENTIFY
        // Null host, path, domain, header and log id values all fall back to "", so every map
        // value is non-null.
        reportMap["escape_host"] = escapeHost ?: ""
        reportMap["escape_path"] = escapePath ?: ""
        reportMap["upstream_host"] = objUrl.host ?: ""
        reportMap["upstream_path"] = objUrl.path ?: ""
        reportMap["upstream_url_no_query"] = urlNoQuery
        reportMap["upstream_source_host"] = event.domain ?: ""
        reportMap["upstream_webview_page"] =
            MonitorUtil.getHeaderValue(event.headers, "x-tt-web-page-url") ?: ""
        reportMap["upstream_log_id"] = event.getLogId() ?: ""
        // Escape-traffic reports produce only the TTP event, with no slardar exception.
        onEventTTP(reportMap, System.currentTimeMillis())
    }

    /**
     * 上报slardar异常，给目标接口域名加上筛选标识
     */
    private fun reportSlardarException(
        reportRequestSourceHost: String,
        reportRequestHost: String,
        reportRequestPath: String,
        reportRequestUrlNoQuery: String,
        reportRequestLogTraceId: Long,
        reportIsDynamic: Boolean
    ) {
        // With hosts a.com and b.com, path /x and trace id 123, the message reads
        // "request_source_host = a.com, request_host = b.com, request_path = /x,
        // request_url_no_query = ..., logTraceId = 123, is_dynamic = TRUE".
        val reportMsg =
            "request_source_host = $reportRequestSourceHost," + " request_host = $reportRequestHost," + " " +
                "request_path = $reportRequestPath," + " request_url_no_query = $reportRequestUrlNoQuery," + " " +
                "logTraceId = $reportRequestLogTraceId," + " is_dynamic = ${if (reportIsDynamic) SwitchEnum.TRUE.name else SwitchEnum.FALSE.name}"
        // Any exception from the reporter is logged as an error and not rethrown, so a caller that
        // has already sent its TTP event carries on normally.
        try {
            // The RuntimeException is created only to carry the report and is never thrown. Its
            // message and tag are the same on every call, so entries differ only by reportMsg. A
            // null config or slardar skips the call entirely.
            DispatchManager.config?.slardar?.reportException(
                RuntimeException("TTP_DOMAIN_MONITOR"),
                reportMsg,
                true,
                emptyMap(),
                "TTP_DOMAIN_MONITOR"
            )
        } catch (e: Exception) {
            DispatchManager.config?.log?.e(
                TAG,
                "DispatchReportUtils reportSlardarException errorMsg = ${e.message}"
            )
        }
    }

    /**
     * 添加公共属性
     */
    fun addCommonAttribute(reportMap: HashMap<String, Any>) {
        reportMap["cur_region_str"] = RegionManager.getCurrentRegion().regionStr
        reportMap["cur_source_str"] = RegionManager.getCurrentRegion().sourceStr
        reportMap["last_region_str"] = RegionManager.getLastRegion().regionStr
        reportMap["last_source_str"] = RegionManager.getLastRegion().sourceStr

        //调度状态
        reportMap["dispatch_state"] = DispatchManager.dispatchStateEnum

        reportMap["current_tnc_etag"] = DispatchStateCache.currentTncEtag
        reportMap["last_tnc_etag"] = DispatchStateCache.lastTncEtag
        // The value is TRUE only when config exists and isOutBuild is true; a null config gives
        // FALSE and an empty channel.
        reportMap["is_out_build"] =
            if (DispatchManager.config?.isOutBuild == true) SwitchEnum.TRUE else SwitchEnum.FALSE
        reportMap["channel"] = DispatchManager.config?.channel ?: ""
    }

    /**
     * Mutates the given map in place and returns that same map, so callers may ignore the return
     * value, as onEventTTP does.
     */
    private fun commonAttribute(reportMap: HashMap<String, Any>, logTraceId: Long): HashMap<String, Any> {
        addCommonAttribute(reportMap)
        reportMap["log_trace_id"] = logTraceId
        reportMap["log_serial_number"] = serialNumber
        serialNumber++
        return reportMap
    }

    private fun onEventTTP(reportMap: HashMap<String, Any>, logTraceId: Long) {
        // Common attributes must be added before onEvent so that the sent map contains them; the
        // debug log afterwards prints the complete map.
        commonAttribute(reportMap, logTraceId)
        DispatchManager.config?.report?.onEvent(EVENT_NAME, reportMap)
        DispatchManager.config?.log?.d(
            TAG,
            "DispatchReportUtils ttp_dispatch_event_scene = ${reportMap["ttp_dispatch_event_scene"]}, reportMap = $reportMap"
        )
    }

    /**
     * Compared with the source argument in reportPumbaaNonTTPRequestIntercept to decide whether
     * needReportRequestIntercept applies.
     */
    const val DISPATCH_SOURCE = "dispatch"

}
