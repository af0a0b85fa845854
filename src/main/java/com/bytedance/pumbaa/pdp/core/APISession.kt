/*
 * Runs one protected API call through policy checks. Each request is recorded in the session and
 * its context is merged with earlier ones, and registered interceptors can skip checking. Unless
 * intercepted, a synchronous ruler check may block the call with a downgrade code; otherwise
 * background checks start and the wrapped action runs. Global listeners and each recorded
 * request's own callback get start, call-origin and finish events, the finish one always from the
 * finally block with timing figures.
 */
package com.bytedance.pumbaa.pdp.core

import com.bytedance.pumbaa.pdp.api.CheckConfig
import com.bytedance.pumbaa.pdp.api.CheckMode
import com.bytedance.pumbaa.pdp.api.DecisionCallback
import com.bytedance.pumbaa.pdp.api.DecisionEvent
import com.bytedance.pumbaa.pdp.api.PDPResult
import com.bytedance.pumbaa.pdp.api.RequestInfo
import com.bytedance.pumbaa.pdp.config.PDPConfigCenter
import com.bytedance.pumbaa.pdp.util.log
import com.bytedance.pumbaa.pdp.util.nao2millis
import com.bytedance.pumbaa.pdp.util.runInBackground
import com.bytedance.pumbaa.ruler.base.models.StrategyExecuteResult
import kotlin.system.measureNanoTime

class APISession() {
    /**
     * Keyed by request in insertion order; the value is the request's result while still pending
     * and becomes null once assignCheckResult has filled it. Entries are never removed, so later
     * calls on the same session see every earlier request.
     */
    private val requestInfoListMap = LinkedHashMap<RequestInfo, PDPResult?>()

    fun request(
        context: Map<String, Any?>,
        source: String,
        apiId: Int,
        checkConfigs: List<CheckConfig>?,
        decisionCallback: DecisionCallback?,
        action: (() -> Any?)?
    ): PDPResult {
        val startTime = System.nanoTime()

        val requestInfo = RequestInfo(
            context = context,
            source = source,
            apiId = apiId,
            checkConfigs = checkConfigs,
            decisionCallback = decisionCallback,
            action = action
        )

        val pdpResult = PDPResult()
        requestInfoListMap[requestInfo] = pdpResult

        val mergeContext = mutableMapOf<String, Any?>()
        // Later requests overwrite earlier keys: with contexts {a=1} then {a=2}, the merged map
        // holds a=2. This merged map, not the caller's context, feeds both ruler checks and the
        // stored results.
        requestInfoListMap.keys.forEach { model ->
            mergeContext.putAll(model.context)
        }

        var rulerResult: StrategyExecuteResult? = null

        // 受保护接口拦截
        var interceptName: String? = null
        var intercept = false
        // Every interceptor is asked; if several return true, the name of the last one iterated is
        // kept. An intercepted request skips both ruler checks, but its action still runs.
        PDPConfigCenter.checkInterceptors.get().forEach {
            if (it.intercept(requestInfo)) {
                interceptName = it.name()
                intercept = true
            }
        }

        if (PDPConfigCenter.debug) {
            log(
                tag,
                "request[${requestInfo.source}#${requestInfo.apiId}]>>>> " +
                        "intercepted=$intercept interceptorName=$interceptName " +
                        "checkConfigs=$checkConfigs action=$action context=$context"
            )
        }

        onStart(
            DecisionEvent(
                requestInfo = requestInfo,
                requestInfoList = requestInfoListMap.keys,
                intercepted = intercept,
                interceptor = interceptName
            )
        )

        var rulerCostTime: Float = 0f
        var originCostTime: Float = 0f

        try {
            // 同步拦截
            if (!intercept) {
                // Stays 0 when intercepted, so the finish event then reports no ruler cost.
                rulerCostTime = measureNanoTime {
                    rulerResult = executeRulerSync(apiId = apiId, context = mergeContext)
                }.nao2millis()

                // 取所有业务线阻断结果
                rulerResult?.let { result ->
                    if (result.code == 0 && result.ruleResults.isNotEmpty()) {
                        // Only a successful result (code 0) is inspected; the first rule whose
                        // action equals DOWNGRADE_ACTION blocks the call and later rules are not
                        // looked at.
                        result.ruleResults.forEach { ruleResult ->
                            val action = ruleResult.result?.asJsonObject?.get(RULER_ACTION)?.asString
                            val reason = ruleResult.result?.asJsonObject?.get(RULER_REASON)?.asString
                            if (action == DOWNGRADE_ACTION) {
                                // 写数据
                                assignCheckResult(
                                    code = DOWNGRADE_CODE,
                                    msg = "block by ruler:$reason",
                                    context = mergeContext,
                                    rulerResult = rulerResult
                                )

                                if (PDPConfigCenter.debug) {
                                    log("$tag", "execute ruler fail:${requestInfo.source}#${requestInfo.apiId}" +
                                            "  result:${requestInfoListMap[requestInfo]}")
                                }

                                // 结束事件由 finally 发出
                                return pdpResult
                            }
                        }
                    }
                }
            }

            // 同步检查无结果，异步检查
            if (!intercept) {
                // Reached when the sync check passed or was skipped; mergeContext may already
                // carry the sync source key, but the background task works on its own copy.
                executeRulerAsync(context = mergeContext)
            }

            onCallOrigin(
                DecisionEvent(
                    requestInfo = requestInfo,
                    requestInfoList = requestInfoListMap.keys,
                    intercepted = intercept,
                    interceptor = interceptName
                )
            )

            // 放给调用方
            var actionResult: Any? = null
            // If the action throws, the finally block still sends the finish event before the
            // exception leaves request, and no result has been assigned by then.
            originCostTime = measureNanoTime {
                actionResult = action?.invoke()
            }.nao2millis()
            pdpResult.actionData = actionResult

            // Marks this and every other pending result in the session as passed, with code 0, an
            // empty message and any sync ruler result.
            assignCheckResult(
                code = 0,
                msg = "",
                context = mergeContext,
                rulerResult = rulerResult
            )

        } finally {
            // Runs on normal return, on the downgrade return and on exceptions. trimOriginCost is
            // the time spent outside the action; after a downgrade originCostTime is still 0, so
            // it equals the total.
            val totalCostTime = (System.nanoTime() - startTime).nao2millis()
            val costTimeMap = mapOf(
                "totalCostTime" to totalCostTime,
                "rulerCostTime" to rulerCostTime,
                "originCostTime" to originCostTime,
                "trimOriginCost" to totalCostTime - originCostTime
            )
            onExecuteEnd(
                DecisionEvent(
                    requestInfo = requestInfo,
                    requestInfoList = requestInfoListMap.keys,
                    intercepted = intercept,
                    interceptor = interceptName,
                    result = pdpResult.copy(),
                    costTimeMap = costTimeMap
                )
            )

            if (PDPConfigCenter.debug) {
                log("$tag", "result[${requestInfo.source}#${requestInfo.apiId}]<<<<<< $pdpResult")
            }
        }

        return pdpResult
    }

    /**
     * Gathers configs of the given mode from every request recorded in the session, keeping
     * duplicates; requests without configs add nothing.
     */
    private fun filerExecuteConfig(checkMode: CheckMode): List<CheckConfig> {
        val checkConfigs = mutableListOf<CheckConfig>()
        requestInfoListMap.keys.forEach { model ->
            model.checkConfigs?.forEach {
                if (it.checkMode == checkMode) {
                    checkConfigs.add(it)
                }
            }
        }
        return checkConfigs
    }

    /**
     * Returns null without calling the ruler engine when no recorded request has a SYNC config,
     * which the caller treats as no block.
     */
    private fun executeRulerSync(apiId: Int, context: MutableMap<String, Any?>): StrategyExecuteResult? {
        if (PDPConfigCenter.debug) log("$tag", "executeRulerSync start")

        val checkConfigs = filerExecuteConfig(CheckMode.SYNC)
        if (checkConfigs.isEmpty()) {
            if (PDPConfigCenter.debug) {
                log("$tag", "no sync check config")
            }
            return null
        }

        // Written into the shared merged context, so callbacks and the stored results see it.
        context[RULER_SOURCE_KEY] = SYNC_RULE_SPACE

        checkConfigs.forEach {
            it.callback?.onStart(CheckMode.SYNC, context)
        }

        // Strategies tied to this apiId are validated within SYNC_RULE_SPACE; when there are none,
        // the whole context is validated instead.
        val strategyCodes = PolicyDecisionPoint.rulerEngineService.selectStrategyByApi(SYNC_RULE_SPACE, apiId)
        val rulerResult = if (strategyCodes.isNotEmpty()) {
            PolicyDecisionPoint.rulerEngineService.validate(SYNC_RULE_SPACE, strategyCodes, context)
        } else {
            PolicyDecisionPoint.rulerEngineService.validate(context)
        }

        // Each callback gets a new PDPResult built from the merged context and ruler result,
        // separate from the session's pending results.
        checkConfigs.forEach {
            it.callback?.onFinish(
                CheckMode.SYNC,
                PDPResult(
                    context = context,
                    rulerResult = rulerResult
                )
            )
        }

        if (PDPConfigCenter.debug) log("$tag", "executeRulerSync result<<<<<< $rulerResult")

        return rulerResult
    }

    /**
     * 异步检查
     */
    private fun executeRulerAsync(context: MutableMap<String, Any?>) {
        if (PDPConfigCenter.debug) log("$tag", "executeRulerAsync start")

        val checkConfigs = filerExecuteConfig(CheckMode.ASYNC)
        if (checkConfigs.isEmpty()) {
            if (PDPConfigCenter.debug) {
                log("$tag", "no async check config")
            }
            return
        }

        // 丢给线程池执行
        runInBackground {
            // 复制 context 到异步流程，不修改原始 context
            val asynContext = mutableMapOf<String, Any?>()
            // The copy lets the source key below be ASYNC_RULE_SPACE without changing the map the
            // caller stores in its results.
            asynContext.putAll(context)

            asynContext[RULER_SOURCE_KEY] = ASYNC_RULE_SPACE
            checkConfigs.forEach {
                it.callback?.onStart(CheckMode.ASYNC, asynContext)
            }

            // Unlike the sync path, no per-api strategy lookup is done, and the outcome only
            // reaches the callbacks; it cannot change the result request returns.
            val rulerResult = PolicyDecisionPoint.rulerEngineService.validate(asynContext)

            checkConfigs.forEach {
                it.callback?.onFinish(
                    CheckMode.ASYNC,
                    PDPResult(
                        context = asynContext,
                        rulerResult = rulerResult
                    )
                )
            }

            if (PDPConfigCenter.debug) {
                log(
                    "$tag",
                    "executeRulerAsync[${Thread.currentThread().name}] result<<<<<< $rulerResult"
                )
            }
        }
    }

    /**
     * Fills every result still pending, not only the current request's, then nulls its map entry
     * so a later call on the same session leaves it untouched.
     */
    private fun assignCheckResult(
        code: Int,
        msg: String,
        context: MutableMap<String, Any?>?,
        extraInfo: MutableMap<String, Any?>? = null,
        rulerResult: StrategyExecuteResult?,
    ) {
        requestInfoListMap.forEach { (model, result) ->
            if (result != null) {
                result.code = code
                result.msg = msg
                result.context = context
                result.extraInfo = extraInfo
                result.rulerResult = rulerResult
                requestInfoListMap[model] = null
            }
        }
    }

    /**
     * Global listeners are told before each recorded request's own callback, which includes
     * callbacks of earlier requests in this session.
     */
    private fun onStart(decisionEvent: DecisionEvent) {
        PDPConfigCenter.decisionEventListeners.get().forEach {
            it.onStart(decisionEvent)
        }
        requestInfoListMap.keys.forEach {
            it.decisionCallback?.onStart(decisionEvent)
        }
    }

    private fun onCallOrigin(decisionEvent: DecisionEvent) {
        PDPConfigCenter.decisionEventListeners.get().forEach {
            it.onCallOrigin(decisionEvent)
        }
        requestInfoListMap.keys.forEach {
            it.decisionCallback?.onCallOrigin(decisionEvent)
        }
    }

    private fun onExecuteEnd(decisionEventListener: DecisionEvent) {
        PDPConfigCenter.decisionEventListeners.get().forEach {
            it.onFinish(decisionEventListener)
        }
        requestInfoListMap.keys.forEach {
            it.decisionCallback?.onFinish(decisionEventListener)
        }
    }

    companion object {
        const val tag = "APISession"

        /**
         * Each space is stored under RULER_SOURCE_KEY in the context given to the matching
         * callbacks.
         */
        const val SYNC_RULE_SPACE = "guard_fuse"
        const val ASYNC_RULE_SPACE = "guard"

        const val RULER_SOURCE_KEY = "source"
        const val RULER_ACTION = "action"
        const val RULER_REASON = "reason"

        // ruler 阻断信号
        const val DOWNGRADE_ACTION = "fuse"

        // PUBLIC 结果 code
        const val DOWNGRADE_CODE = -1
    }
}
