/*
 * Adds helpers on NetworkApiEvent for resolving a request's final URL and recording report
 * parameters on its baseEvent. getTncFinalUrlResult dispatches TTNet requests through TTNet and
 * records the etag, error, cost, domain and path through addReportParam. Other clients get their
 * original URL back unchanged. addReportParam and getReportParamValue read and write the same
 * reportParams list, keyed by param key.
 */
package com.bytedance.privacy.dispatch.monitor

import com.bytedance.frameworks.baselib.network.http.cronet.impl.TTDispatchResult
import com.bytedance.helios.api.consumer.ReportParam
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.privacy.basics.isNotNullOrEmpty
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.utils.DispatchUtils
import com.bytedance.ttnet.TTNetInit
import java.net.URL

internal const val NETWORK_ID_URLCON = 400001

internal const val NETWORK_ID_OKHTTP = 400101

internal const val NETWORK_ID_TTNET = 400203

/**
 * The invocation id tells the HTTP client apart; only the TTNet id routes through the dispatch
 * below.
 */
internal fun NetworkApiEvent.isTTNetReq() = baseEvent.invokeContext.id == NETWORK_ID_TTNET

internal fun NetworkApiEvent.getTncFinalUrlResult(
    originalUrl: String,
) = TncDispatchResult().apply {
    val startTime = System.currentTimeMillis()
    // 只有TTNet才需要用到tnc调度
    if(this@getTncFinalUrlResult.isTTNetReq()) {
        val dispatchResult = TTNetInit.ttUrlDispatchV2(originalUrl, 5000)
        if(dispatchResult.dispatchState == TTDispatchResult.DispatchState.SUCCESS) {
            val requestUrl = URL(dispatchResult.finalUrl)
            isSuccess = true
            tncFinalUrl = dispatchResult.finalUrl
            tncHost = requestUrl.host
            tncPath = requestUrl.path
            tncUrlNoQuery = DispatchUtils.getUrlNoQuery(requestUrl)
            // 获取etag进行上报
            dispatchResult.etag?.let {
                addReportParam(ReportParam(
                    "tnc_etag",
                    it
                ))
            }
        } else {
            // On failure the URL fields keep their defaults, and the dispatch state name is
            // recorded instead.
            isSuccess = false
            addReportParam(ReportParam(
                "tnc_error",
                dispatchResult.dispatchState.name
            ))
        }
        // Measured in milliseconds from the start of this function, so it includes the URL
        // parsing. The "metric" type makes addReportParam log it.
        addReportParam(ReportParam(
            "tnc_cost",
            System.currentTimeMillis() - startTime,
            "metric"
        ))
        // These are only set in the success branch, so a failed dispatch adds no domain or path.
        if(tncHost.isNotNullOrEmpty()) {
            addReportParam(ReportParam(
                "tnc_domain",
                this.tncHost
            ))
        }
        if(tncPath.isNotNullOrEmpty()) {
            addReportParam(ReportParam(
                "tnc_path",
                this.tncPath
            ))
        }
    } else {
        // Non-TTNet requests pass through unchanged and always count as successful. A malformed
        // originalUrl throws here.
        val requestUrl = URL(originalUrl)
        isSuccess = true
        tncFinalUrl = originalUrl
        tncHost = requestUrl.host
        tncPath = requestUrl.path
        tncUrlNoQuery = DispatchUtils.getUrlNoQuery(requestUrl)
    }
}

internal fun NetworkApiEvent.addReportParam(reportParam: ReportParam) {
    val reportParams = baseEvent.reportParams
    // 先检查是否存在同key的Param, 有则更新, 没有则新增
    reportParams.forEach {
        if(it.key == reportParam.key) {
            it.value = reportParam.value
            return
        }
    }
    reportParams.add(reportParam)
    // metric 类型的参数打印日志
    if(reportParam.type == "metric") {
        DispatchManager.config?.log?.d(
            "MonitorUtil",
            "addReportParam: key = ${reportParam.key}, value = ${reportParam.value}" +
                    ", domain = ${domain}, path = $path"
        )
    }
}

/**
 * Returns the value of the first param with this key, or null if none matches.
 */
internal fun NetworkApiEvent.getReportParamValue(key: String) = baseEvent.reportParams.run {
    var value: Any? = null
    for (item in this) {
        if (item.key == key) {
            value = item.value
            break
        }
    }
    value
}

/**
 * Copies the response's log id into the report params when the response headers carry one.
 */
internal fun NetworkApiEvent.addLogInfo() {
    val logId = getLogId()
    if (logId != null) addReportParam(ReportParam(MonitorUtil.NETWORK_LOG_ID, logId))
}

internal fun NetworkApiEvent.getLogId(): String? {
    return MonitorUtil.getHeaderValue(resHeaders, MonitorUtil.NETWORK_LOG_ID)
}
