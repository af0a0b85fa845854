package com.bytedance.privacy.basics

import android.util.Log

/**
 * Collects the SDKs' init time costs ("ttp_sdk_time_cost") and hands them to the host's reporter.
 * The host sets reportInject and deviceScore at start; until then events are only logged.
 */
object TimeMonitor {
    private const val TAG = "TimeMonitor"

    @Volatile
    var reportInject: IReportInject? = null

    /**
     * The device's performance score as the host rates it; -1 until the host sets it. Kotlin
     * callers read it both as a property and through getDeviceScore().
     */
    @get:JvmName("deviceScoreValue")
    @Volatile
    var deviceScore: Float = -1F

    fun getDeviceScore(): Float = deviceScore

    fun onEvent(eventName: String, params: HashMap<String, Any>?) {
        Log.d(TAG, "onEvent eventName = $eventName, params = $params")
        reportInject?.onEvent(eventName, params)
    }

    /**
     * 耗时类型
     */
    enum class CostTimeType {
        SANDBOX_IMPL_INIT_TIME,
        DISPATCH_SDK_INIT_TIME,
        REGION_SDK_INIT_TIME,
        WEBVIEW_INTERCEPT_INIT_TIME,
        PUMBAA_ADAPTER_PRE_INIT_TIME,
        PUMBAA_ADAPTER_INIT_TIME,
    }
}
