/*
 * Template for actions: execute runs the subclass's onExecuteAction and reports a false result or
 * a thrown exception through EventReporter. Each report carries the event's trigger id and biz,
 * the strategy id and the current rule-engine strategy version. Both failure paths make execute
 * return false.
 */
package com.bytedance.pumbaa.core.event.decision

import com.bytedance.pns.engine.RuleEngineService
import com.bytedance.pumbaa.core.event.PrivacyEvent
import com.bytedance.pumbaa.core.event.report.EventReporter

abstract class BaseAction : IAction {

    /**
     * Set by a subclass before it returns false; when null, the report message falls back to
     * "<name> execute false".
     */
    private var errorMsg: String? = null

    abstract fun onExecuteAction(result: DecisionResult): Boolean

    fun setErrorMsg(msg: String) {
        errorMsg = msg
    }

    final override fun execute(result: DecisionResult): Boolean {
        val event = result.event
        // runCatching is inline, so the return below leaves execute directly, and the final return
        // false runs only after an exception.
        runCatching {
            val executeResult = onExecuteAction(result)
            if (!executeResult) {
                // A fresh Throwable supplies the call stack, since a false result has no exception
                // of its own.
                EventReporter.reportException(
                    Throwable(),
                    message = "${errorMsg ?: ("${name()} execute false")}",
                    data = mutableMapOf(
                        "trigger_id" to event.triggerId(),
                        "trigger_biz" to event.triggerBiz(),
                        "strategy_id" to result.strategyID,
                        "strategy_version" to "${RuleEngineService.getStrategyVersion()}"
                    )
                )
            }
            return executeResult
        }.onFailure { throwable ->
            EventReporter.reportException(
                throwable,
                message = "${name()} execute error",
                data = mutableMapOf(
                    "trigger_id" to event.triggerId(),
                    "trigger_biz" to event.triggerBiz(),
                    "strategy_id" to result.strategyID,
                    "strategy_version" to "${RuleEngineService.getStrategyVersion()}"
                )
            )
        }
        return false
    }
}
