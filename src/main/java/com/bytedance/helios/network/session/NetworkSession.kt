/*
 * Wraps one outgoing network call in a parse, decide and act pipeline. execute parses the client
 * into a parameter map, asks makeDecision for an action, then runs the stored request task, runs
 * onModify before it, or substitutes onIntercept's result, and returns the action with that
 * result. When the action is ACTION_REPORT, the parsed parameters are also turned into category,
 * metric and extra JSON objects on a worker thread and sent to the event monitor as pns_network.
 * Subclasses supply parsing, modification and interception, and the key hooks choose what gets
 * reported.
 */
package com.bytedance.helios.network.session

import android.util.Log
import com.bytedance.helios.common.utils.WorkerThread
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.pumbaa.audit.api.OpenAuditService
import com.bytedance.pumbaa.common.business.SignalCenter
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlin.jvm.functions.Function0
import org.json.JSONArray
import org.json.JSONObject

abstract class NetworkSession<C, R>(
    val client: C,
    val channel: String = "default"
) {

    /**
     * Set through onCallOrigin; while null, every branch that would run the request yields a null
     * result.
     */
    private var requestTask: ((NetworkSession<C, R>) -> R)? = null
    /**
     * Filled by execute; the default onGetCategoryKeys reads it, so it returns no keys before
     * execute has run.
     */
    private var parameters: Map<String, Any?>? = null
    private var modifyInfo: List<ModifyConfig>? = null

    /**
     * 如果发起实质性请求，可以设置
     */
    fun onCallOrigin(block: ((NetworkSession<C, R>) -> R)?): NetworkSession<C, R> {
        this.requestTask = block
        return this
    }

    /**
     * 解析客户端请求的参数
     */
    abstract fun parseParams(origin: C, source: String): Map<String, Any?>

    open fun makeDecision(params: Map<String, Any?>): NetworkAction {
        return NetworkAction.ACTION_NONE
    }

    fun execute(): PumbaaResult<out R?> {
        val params = parseParams(client, channel).also {
            parameters = it
        }
        // The default decision is ACTION_NONE, so unless a subclass overrides makeDecision the
        // request simply runs.
        val action = makeDecision(params)
        var result: R?
        when (action) {
            NetworkAction.ACTION_NONE -> {
                result = requestTask?.invoke(this)
            }
            NetworkAction.ACTION_MODIFY -> {
                onModify(client)
                result = requestTask?.invoke(this)
            }
            NetworkAction.ACTION_INTERCEPT -> {
                result = onIntercept(client)
            }
            else -> {
                // ACTION_REPORT and any other action also run the request unchanged; reporting is
                // added afterwards.
                result = requestTask?.invoke(this)
            }
        }

        // Only ACTION_REPORT triggers a report, and the request has already run by this point.
        if (action == NetworkAction.ACTION_REPORT) {
            onReport(client, params)
        }

        return PumbaaResult(
            action = action,
            result = result
        )
    }

    /// 自定义拦截的返回
    abstract fun onIntercept(client: C): R?

    protected abstract fun onModify(client: C)

    protected open fun onGetCategoryKeys(): Set<String> {
        return parameters?.keys ?: emptySet()
    }

    protected open fun onGetMetricKeys(): Set<String> {
        return emptySet()
    }

    protected open fun onGetExtraKeys(): Set<String> {
        return emptySet()
    }

    /**
     * Converts a parameter to something JSON can hold. Collections become JSONArrays converted
     * element by element, Booleans become "1" or "0", null becomes "pns-null" and anything else
     * becomes its toString. For example, listOf(true, null) becomes ["1","pns-null"].
     */
    protected open fun getRealValue(value: Any?): Any? {
        return when (value) {
            is Collection<*> -> {
                JSONArray().apply {
                    value.forEach {
                        put(getRealValue(it))
                    }
                }
            }
            is Function0<*> -> {
                try {
                    // The supplier is evaluated only here; its result is not converted further,
                    // and a null result or a thrown error both map to pns-null.
                    value.invoke() ?: "pns-null"
                } catch (t: Throwable) {
                    "pns-null"
                }
            }
            null -> {
                "pns-null"
            }
            is Boolean -> {
                if (value) "1" else "0"
            }
            else -> {
                value.toString()
            }
        }
    }

    protected open fun onReport(client: C, parameters: Map<String, Any?>) {
        // The parameter map and the key hooks are read inside the posted block on the worker
        // thread, not on the caller's thread.
        WorkerThread.getHandler().post {
            val service = ServiceManager.get().getService(IEventMonitor::class.java)

            val categoryParam = JSONObject()
            // A listed key that is missing from the map reads as null and is reported as pns-null.
            onGetCategoryKeys().forEach { k ->
                categoryParam.put(k, getRealValue(parameters[k]))
            }
            // Only a getter that returns exactly true counts. A missing proxy or getter, or any
            // other value, gives false, which is reported as "0".
            val isRegressionTest = NetworkComponent.commonProxy?.sceneStatusGetter
                ?.get("is_regression_test")?.invoke() == true
            categoryParam.put("is_regression_test", getRealValue(isRegressionTest))
            //能发起解析出来，一定带上这几个参数
            categoryParam.put("sdk_version", "5.10.0-rc.4-capcut")
            categoryParam.put("pumbaa_app_version", SignalCenter.getSignalValue("pumbaa_app_version"))
            categoryParam.put("pumbaa_version_code", SignalCenter.getSignalValue("pumbaa_version_code"))
            val metricParam = JSONObject().apply {
                onGetMetricKeys().forEach { k ->
                    put(k, getRealValue(parameters[k]))
                }
            }
            val extraParam = JSONObject().apply {
                onGetExtraKeys().forEach { k ->
                    put(k, getRealValue(parameters[k]))
                }
            }
            if (NetworkComponent.isOffLineEnv()) {
                Log.d("Pumbaa_Log", "report: ${JSONObject().apply {
                    put("category", categoryParam)
                    put("metric", metricParam)
                    put("extra", extraParam)
                }}")
            }
            // The audit provider receives the same three objects, but only when a test inventory
            // config exists and the service reports itself enabled.
            if (NetworkComponent.testInventoryConfig != null) {
                OpenAuditService.get().takeIf { it.isEnabled() }?.providerNetwork(categoryParam, metricParam, extraParam)
            }
            service.monitorEvent("pns_network", categoryParam, metricParam, extraParam)
        }
    }
}
