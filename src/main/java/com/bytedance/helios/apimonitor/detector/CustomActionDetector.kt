/*
 * Loads its API configs from SensitiveAPIUtils when the object is first used and reports each
 * event it is handed straight away. It adds a stack frame named after the event's resource before
 * reporting. Its interested action id list is empty.
 */
package com.bytedance.helios.apimonitor.detector

import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.api.consumer.internal.ExceptionEvent
import com.bytedance.helios.sdk.utils.SensitiveAPIUtils

//自定义动作检测器
object CustomActionDetector : ActionDetector() {

    /**
     * A failure while loading configs is caught and reported as an ExceptionEvent. The detector
     * keeps any configs added before the failure.
     */
    init {
        try {
            val sensitiveAPIConfigs = SensitiveAPIUtils.getConfigs() //获取敏感API配置集合
            for (config in sensitiveAPIConfigs.values) {
                addConfig(config.id, CustomApiConfig(config.resourceId, config.resourceName, config.id))
            }
        } catch (e: Throwable) {
            Reporter.report(ExceptionEvent(exception = e, label = "label_custom_detector_init"))
        }
    }

    override fun getInterestedActionIds() = intArrayOf()

    override fun invokeAction(event: PrivacyEvent, throwable: Throwable) {
        val config = SensitiveAPIUtils.getConfig(event.eventId) //根据eventId获取api配置
        // The config lookup may return null, and then the string template gives the file name
        // "null.kt".
        addStackTraceElement(throwable, javaClass.canonicalName, event.eventName, "${config?.resourceName}.kt", 0)
        event.throwable = throwable
        onAction(event)
    }

    override fun onAction(privacyEvent: PrivacyEvent) {
        // Events flagged to be checked both sync and async are not reported here.
        if (!privacyEvent.isCheckBothSyncAndAsync) {
            Reporter.report(privacyEvent)
        }
    }
}
