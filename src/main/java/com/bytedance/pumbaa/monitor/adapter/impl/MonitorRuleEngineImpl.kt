/*
 * Adapts the host rule-engine interface over two collaborators. Param getters, functions,
 * operators and parameter lookup go to the engine exposed by the policy-decision object. Strategy
 * selection and validation go to the rule-engine service. Policy requests go to the policy
 * decision itself.
 */
package com.bytedance.pumbaa.monitor.adapter.impl

import com.bytedance.helios.api.host.IRuleEngine
import com.bytedance.pumbaa.pdp.api.CheckConfig
import com.bytedance.pumbaa.pdp.api.IPolicyDecision
import com.bytedance.pumbaa.pdp.api.PDPResult
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService
import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.interfaces.IParamGetter
import com.bytedance.pumbaa.ruler.base.interfaces.Operator
import com.bytedance.pumbaa.ruler.base.models.StrategyExecuteResult

class MonitorRuleEngineImpl(private val ruleEngine: IRuleEngineService, private val policyDecision: IPolicyDecision) :
    IRuleEngine {
    override fun registerParamGetter(paramGetter: IParamGetter<*>) {
        // Getters, functions and operators registered here land on policyDecision.ruleEngine
        // rather than on ruleEngine. They affect what validate sees only if those two refer to the
        // same engine.
        policyDecision.ruleEngine.registerParamGetter(paramGetter)
    }

    override fun addFunction(func: Func) {
        policyDecision.ruleEngine.addFunction(func)
    }

    override fun addOperator(operator: Operator) {
        policyDecision.ruleEngine.addOperator(operator)
    }

    override fun getParamValue(valueName: String): Any {
        // A missing value becomes the string "pns-null" so that the non-null Any return type
        // holds. Callers receive that string in place of null.
        return policyDecision.ruleEngine.getParamValue(valueName) ?: "pns-null"
    }

    override fun selectStrategyByApi(source: String, apiId: Int): List<String> {
        return ruleEngine.selectStrategyByApi(source, apiId)
    }

    override fun validate(
        source: String,
        strategyNames: List<String>,
        params: Map<String, Any?>,
        functions: Map<String, Func>
    ): StrategyExecuteResult {
        return ruleEngine.validate(source, strategyNames, params, functions)
    }

    override fun validate(params: Map<String, Any?>, functions: Map<String, Func>): StrategyExecuteResult {
        return ruleEngine.validate(params, functions)
    }

    override fun request(
        context: Map<String, Any>,
        source: String,
        apiId: Int,
        checkConfigs: List<CheckConfig>?,
        action: (() -> Any)?
    ): PDPResult {
        // The action is forwarded as a named argument, and a null checkConfigs list is passed on
        // as null.
        return policyDecision.request(context, source, apiId, checkConfigs, action = action)
    }


}
