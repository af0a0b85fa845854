package com.bytedance.pumbaa.pdp.api

/**
 * Follows one decision: when it starts, right before the original call and when it ends.
 */
interface DecisionCallback {
    fun onStart(event: DecisionEvent) {}

    fun onCallOrigin(event: DecisionEvent) {}

    fun onFinish(event: DecisionEvent) {}
}
