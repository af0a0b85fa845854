/*
 * Bundles the chosen action, strategy id, sample rate and the triggering event.
 */
package com.bytedance.pumbaa.core.event.decision

import com.bytedance.pumbaa.core.event.PrivacyEvent

data class DecisionResult(
    val actionConfig: ActionConfig,
    val strategyID: String,
    val sampleRate: Double,
    val event: PrivacyEvent
)
