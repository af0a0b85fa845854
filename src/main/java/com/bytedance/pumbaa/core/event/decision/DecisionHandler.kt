/*
 * Decision entry point for a privacy event; makeDecision currently always returns null.
 */
package com.bytedance.pumbaa.core.event.decision

import com.bytedance.pumbaa.core.event.PrivacyEvent

/**
 * 决策中心
 */
object DecisionHandler {
    fun makeDecision(event: PrivacyEvent): Any? {
        return null
    }
}
