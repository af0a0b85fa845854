/*
 * Decides whether a monitored sensitive API call is intercepted and what the caller should get
 * back. handleIntercept stamps the calling thread on the event, runs event stage 0, then asks
 * EngineManager.validateRules. On a match, handleInterceptEvent tags the event and records its
 * return details, and the answer comes from controlExtra.interceptResult. Stage 1 and reporting
 * for matched events run later on the MonitorThread handler, so the caller is not kept waiting for
 * them.
 */
package com.bytedance.helios.sdk.rule.degrade

import android.util.Pair
import com.bytedance.helios.api.consumer.ControlExtra
import com.bytedance.helios.api.consumer.Event
import com.bytedance.helios.api.consumer.EventHandlerCenter
import com.bytedance.helios.api.consumer.Logger
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.engine.EngineManager

object InterceptManager {
    @Suppress("MemberVisibilityCanBePrivate")
    const val SENSITIVE_API_INTERCEPT_EXCEPTION = "SensitiveApiInterceptException"

    /**
     * Returns (intercept flag, value) taken from interceptResult when rules match, or (false,
     * null) when they do not.
     */
    fun handleIntercept(privacyEvent: PrivacyEvent): Pair<Boolean, Any?> {
        privacyEvent.eventThreadName = Thread.currentThread().name
        EventHandlerCenter.getInstance().handleEventStage(
            0,
            privacyEvent
        )
        val ret = handleInterceptInner(privacyEvent)
        if (ret.first) {
            // 增加一个Exception堆栈
            val throwable = Throwable(SENSITIVE_API_INTERCEPT_EXCEPTION)
            MonitorThread.getHandler().post {
                privacyEvent.throwable = throwable
                EventHandlerCenter.getInstance().handleEventStage(
                    1,
                    privacyEvent
                )
                // Only the "decision_engine" setting goes through guardedReport; any other engine
                // type uses plain report.
                if (HeliosEnvImpl.get().settings.engineType == "decision_engine") {
                    Reporter.guardedReport(privacyEvent as Event)
                } else {
                    Reporter.report(privacyEvent as Event)
                }
            }
        }
        return Pair(ret.second, ret.third)
    }

    private fun handleInterceptInner(
        privacyEvent: PrivacyEvent
    ): Triple<Boolean, Boolean, Any?> {
        val name = "${privacyEvent.className}.${privacyEvent.memberName}"
        Logger.i(
            "Helios-Intercept-Api",
            "handleIntercept id=${privacyEvent.eventId} name=$name returnType=${privacyEvent.controlExtra.returnType} calledTime=${privacyEvent.startedTime} reflection=${privacyEvent.isReflection}"
        )

        return if (EngineManager.validateRules(privacyEvent, true)) {
            handleInterceptEvent(privacyEvent)
            val isIntercept = privacyEvent.controlExtra.interceptResult
            // The first element only marks that rules matched; the other two are the intercept
            // flag and value passed back to the caller.
            Triple(true, isIntercept.first, isIntercept.second)
        } else {
            Triple(false, false, null)
        }
    }

    private fun handleInterceptEvent(privacyEvent: PrivacyEvent) {
        privacyEvent.eventType = SENSITIVE_API_INTERCEPT_EXCEPTION
        val controlExtra: ControlExtra = privacyEvent.controlExtra
        val returnResult = controlExtra.interceptResult.second
        // Null return values and types are left out of startedExtraInfo rather than stored.
        if (returnResult != null) {
            privacyEvent.startedExtraInfo["returnResult"] = returnResult.toString()
        }
        val returnType = controlExtra.returnType
        if (returnType != null) {
            privacyEvent.startedExtraInfo["returnType"] = returnType
        }
        Logger.i(
            "Helios-Intercept-Api",
            "actionIntercept id=${privacyEvent.eventId} calledTime=${privacyEvent.startedTime} returnType=${privacyEvent.controlExtra.returnType} returnResult=${privacyEvent.controlExtra.interceptResult.second}"
        )
    }
}
