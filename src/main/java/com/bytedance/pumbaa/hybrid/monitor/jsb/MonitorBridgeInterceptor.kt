/*
 * Turns bridge events into monitoring logs and never intercepts the calls themselves. After a call
 * returns or calls back, it builds a JSON report on the executor and passes it to the event
 * monitor under the jsb-invoke log type. The report holds url, view, container, JSI and JSB fields
 * and a namespace chosen from url query values. It also holds params and result, cut down to their
 * type-only shape unless the bridge name is in the config's allow list, plus the view tree and
 * common fields. With no executor nothing is reported, and errors inside a report are logged and
 * dropped.
 */
package com.bytedance.pumbaa.hybrid.monitor.jsb

import android.os.SystemClock
import android.util.Log

import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.hybrid.base.jsb.BridgeInfo
import com.bytedance.pumbaa.hybrid.base.jsb.IBridgeInterceptor
import com.bytedance.pumbaa.hybrid.inner.base.utils.SchemaFormatter
import com.bytedance.pumbaa.hybrid.inner.base.utils.listToJsonObject
import com.bytedance.pumbaa.hybrid.monitor.config.BridgeMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.config.HybridMonitorInfoProvider
import com.bytedance.pumbaa.hybrid.monitor.config.putToReportBody

import java.util.concurrent.ExecutorService

import org.json.JSONArray
import org.json.JSONObject

class MonitorBridgeInterceptor(
    var config: BridgeMonitorConfig?,
    private val eventMonitor: IEventMonitor?,
    private val executor: ExecutorService?
) : IBridgeInterceptor {

    /**
     * Tags the report RETURN, while onBridgeCallback tags it CALLBACK; both share the same report
     * path.
     */
    override fun afterBridgeInvoke(bridgeInfo: BridgeInfo) {
        report(bridgeInfo, Constants.OPPORTUNITY_RETURN)
    }

    override fun onBridgeCallback(bridgeInfo: BridgeInfo) {
        report(bridgeInfo, Constants.OPPORTUNITY_CALLBACK)
    }

    /**
     * Returns false for every call and reports nothing at invoke time.
     */
    override fun onBridgeInvoke(bridgeInfo: BridgeInfo): Boolean {
        return false
    }

    // 将斜杠替换成点
    private fun replaceSplashWithDot(str: String?): String? {
        // Example: "a/b/c" becomes "a.b.c", and null stays null.
        return str?.replace("/", ".")
    }

    // 上报方法
    private fun report(bridgeInfo: BridgeInfo, reportOpportunity: String) {
        // Building the report runs on the executor, so config and bridgeInfo are read when the
        // task runs, not when the hook fires.
        executor?.execute {
            try {
                val data = JSONObject()

                // url
                val schema = SchemaFormatter.format(bridgeInfo.url)
                // url and path are set only when the url can be formatted.
                schema?.let {
                    data.put(Constants.KEY_URL, it.schema)
                    data.put(Constants.KEY_PATH, it.path)
                }

                // 基础信息
                data.put(Constants.KEY_RELATIVE_VIEW, bridgeInfo.relativeView)
                data.put(Constants.KEY_RELATIVE_TYPE, bridgeInfo.relativeViewType)
                data.put(Constants.KEY_CONTAINER_NAME, bridgeInfo.containerName)
                data.put(Constants.KEY_CONTAINER_TYPE, bridgeInfo.containerType)
                data.put(Constants.KEY_JSI_NAMESPACE, bridgeInfo.jsiNameSpace)
                data.put(Constants.KEY_JSI_MODULE_NAME, replaceSplashWithDot(bridgeInfo.jsiModule))
                data.put(Constants.KEY_JSI_METHOD_NAME, bridgeInfo.jsiMethod)
                data.put(Constants.KEY_JSI_METHOD_DESC, bridgeInfo.jsiMethodDescriptor)
                data.put(Constants.KEY_JSB_NAME, bridgeInfo.name)
                // A missing dataflowId is reported as 0.
                data.put("webRouter_dataflowId", bridgeInfo.dataflowId ?: 0)
                // 命名空间优先取 url 中的 target_handler, 其次 __live_platform__
                val targetHandler = schema?.query?.get("target_handler")
                val liveTarget = schema?.query?.get("__live_platform__")
                // Example: a url with target_handler=foo gives "foo". If that is missing or empty,
                // __live_platform__ is used, and otherwise bridgeInfo.namespace.
                data.put(Constants.KEY_JSB_NAMESPACE, when {
                    !targetHandler.isNullOrEmpty() -> {
                        targetHandler
                    }
                    !liveTarget.isNullOrEmpty() -> {
                        liveTarget
                    }
                    else -> {
                        bridgeInfo.namespace
                    }
                })
                data.put(Constants.KEY_IS_ASYNC, bridgeInfo.isAsync)
                data.put(Constants.KEY_REPORT_OPPORTUNITY, reportOpportunity)

                // 不在参数白名单中的桥, 深复制 JSONObject 并转换为简单数据结构再上传
                val needProcessJson =
                    config?.allowParamBridgeList?.firstOrNull { it == bridgeInfo.name } == null

                // 上传 入参
                val paramStart = SystemClock.elapsedRealtimeNanos()
                // optString gives an empty string for a missing key, so dataflowId is written
                // whenever params exist. paramCost covers only this block and is used just for the
                // debug log.
                bridgeInfo.params?.let { input ->
                    input.optString("_jsb_secure_dataflow_id")?.let {
                        data.put("dataflowId", it)
                    }
                    (if (needProcessJson) JSBridgeUtils.processJsonWithDFS(input) else input)?.let {
                        data.put(Constants.KEY_INVOKE_PARAMS, it)
                    }
                }
                val paramCost = SystemClock.elapsedRealtimeNanos() - paramStart

                // 上传 结果
                val resultStart = SystemClock.elapsedRealtimeNanos()
                (bridgeInfo.result
                    ?: if (bridgeInfo.returnValue != null) listToJsonObject(listOf(bridgeInfo.returnValue)) else JSONObject())?.let { input ->
                    (if (needProcessJson) JSBridgeUtils.processJsonWithDFS(input) else input)?.let {
                        data.put(Constants.KEY_INVOKE_RESULT, it)
                    }
                }
                val resultCost = SystemClock.elapsedRealtimeNanos() - resultStart

                // 上传 view tree
                bridgeInfo.relativeViewHierarchy?.takeIf { it.isNotEmpty() }?.let {
                    // The view tree is written as a JSON array only when it is non-empty.
                    JSONArray().apply {
                        for (view in it) {
                            put(view)
                        }
                    }.let {
                        data.put(Constants.KEY_RELATIVE_VIEW_HIERARCHY, it)
                    }
                }

                // 打入公共参数
                config?.extraInfoProvider?.putToReportBody(data)
                // Common fields from the config's provider are added first, and then fields from a
                // new HybridMonitorInfoProvider.
                HybridMonitorInfoProvider().putToReportBody(data)

                eventMonitor?.monitorCommonLog(
                    Constants.MONITOR_LOG_TYPE_JSB_INVOKE, data
                )

                // The debug log prints both timings in nanoseconds along with the whole report.
                Log.d(
                    TAG,
                    "onReport -> paramCost: ${paramCost}ns, resultCost: ${resultCost}ns, $data"
                )
            } catch (e: Throwable) {
                // A failure drops only this report and is logged with its stack trace.
                Log.e(TAG, "report error.", e)
            }
        }
    }

    companion object {
        const val TAG = "BDSec.Bridge.Monitor"
    }
}
