/*
 * Reports monitoring events from the native layer. Monitor turns the three key/value vectors into
 * JSON objects and hands them to monitorStatusAndEvent. That method sends them to the injected
 * IMonitorDepend, or to ApmAgent if there is none, and then logs a summary through ILASDKImpl's
 * logger when one is set.
 */
package com.bytedance.ilasdk.internal

import android.util.Log
import com.bytedance.apm.ApmAgent
import com.bytedance.ilasdk.IMonitorDepend
import com.bytedance.ilasdk.jni.MonitorDelegate
import com.bytedance.ilasdk.jni.ValudeWrapperVector
import org.json.JSONObject

class MonitorHelper(private val teaImpl: IMonitorDepend? = null) : MonitorDelegate(), IMonitorDepend {

    override fun monitorStatusAndEvent(serviceName: String, status: Int, category: JSONObject?, metric: JSONObject?, extraLog: JSONObject?) {
        // The injected call returns Unit, which is not null, so ApmAgent is reached only when
        // teaImpl itself is null.
        teaImpl?.monitorStatusAndEvent(serviceName, status, category, metric, extraLog) ?: run {
            ApmAgent.monitorStatusAndEvent(serviceName, status, category, metric, extraLog)
        }
        ILASDKImpl.logger?.print(4, TAG, "serviceName: $serviceName, status: $status，category: $category, metric: $metric, extra: $extraLog")
    }

    override fun Monitor(
        service_name: String,
        metric: ValudeWrapperVector?,
        category: ValudeWrapperVector?,
        extra: ValudeWrapperVector?
    ) {
        // Status is always reported as 0, and a null vector becomes a null JSON object. Any
        // exception during conversion or reporting is caught and logged instead of reaching the
        // native caller.
        runCatching {
            val metricObject = metric.parseJSONObject()
            monitorStatusAndEvent(
                service_name,
                0,
                category.parseJSONObject(),
                metricObject,
                extra.parseJSONObject()
            )
        }.onFailure { Log.e(TAG, "Monitor failed") }
    }

    private fun parse(metric: ValudeWrapperVector?): JSONObject? {
        return metric?.let {
            val obj = JSONObject()
            it.forEach { wrapper ->
                obj.put(wrapper.key_name_, wrapper.value)
            }
            return@let obj
        }
    }

    companion object Companion {
        const val TAG = "MonitorHelper"
    }
}
