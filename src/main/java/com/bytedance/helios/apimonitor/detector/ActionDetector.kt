package com.bytedance.helios.apimonitor.detector

import android.util.SparseArray
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.ApiConfig

/**
 * Watches a set of sensitive APIs (by id): a call of one is handed in with the stack that made it
 * and reported as a privacy event.
 */
abstract class ActionDetector {
    protected val mApiConfigList = SparseArray<ApiConfig>()

    abstract fun getInterestedActionIds(): IntArray

    abstract fun invokeAction(event: PrivacyEvent, throwable: Throwable)

    abstract fun onAction(event: PrivacyEvent)

    fun addConfig(id: Int, config: ApiConfig) {
        mApiConfigList.put(id, config)
    }

    fun getApiConfig(id: Int): ApiConfig = mApiConfigList.get(id) ?: ApiConfig("", "", id)

    /**
     * Puts a frame on top of the stack naming the detector and the API, so the report shows which
     * API the stack belongs to.
     */
    fun addStackTraceElement(throwable: Throwable, className: String?, methodName: String?, fileName: String?, line: Int) {
        val frame = StackTraceElement(className ?: "", methodName ?: "", fileName, line)
        throwable.stackTrace = arrayOf(frame) + throwable.stackTrace
    }
}
