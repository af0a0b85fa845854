/*
 * Callback that receives a DecisionResult and returns whether handling succeeded.
 */
package com.bytedance.pumbaa.core.event.decision

interface DecisionCallback {
    fun execute(result: DecisionResult): Boolean
}
