/*
 * Contract for an executable action: execute returns success, and name identifies it.
 */
package com.bytedance.pumbaa.core.event.decision

interface IAction {

    /**
     * return success;
     */
    fun execute(result: DecisionResult): Boolean

    fun name(): String
}
