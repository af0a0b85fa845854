/*
 * Declares request, which takes a context, source, apiId, optional check configs, callback and
 * action and returns a PDPResult, beside the rule engine.
 */
package com.bytedance.pumbaa.pdp.api

interface IPolicyDecision {

    val ruleEngine: IRuleEngine

    /**
     * 调用鉴权
     */
    fun request(
        context: Map<String, Any?>,
        source: String,
        apiId: Int,
        checkConfigs: List<CheckConfig>? = null,
        decisionCallback: DecisionCallback? = null,
        action: (() -> Any?)?
    ): PDPResult
}
