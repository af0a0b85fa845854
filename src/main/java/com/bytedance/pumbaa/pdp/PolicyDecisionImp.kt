/*
 * Requests are delegated to a new session each time. The exposed rule engine writes straight into
 * the shared RulerRegistry maps.
 */
package com.bytedance.pumbaa.pdp

import com.bytedance.pumbaa.pdp.api.CheckConfig
import com.bytedance.pumbaa.pdp.api.DecisionCallback
import com.bytedance.pumbaa.pdp.api.IPolicyDecision
import com.bytedance.pumbaa.pdp.api.IRuleEngine
import com.bytedance.pumbaa.pdp.api.PDPResult
import com.bytedance.pumbaa.pdp.core.APISession
import com.bytedance.pumbaa.ruler.adapter.RulerRegistry
import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.interfaces.IParamGetter
import com.bytedance.pumbaa.ruler.base.interfaces.Operator
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

/**
 * Each request runs in an [APISession] of its own; the rule engine registrations go to the
 * rules' registry.
 */
@ServiceImpl(service = [IPolicyDecision::class])
class PolicyDecisionImp : IPolicyDecision {

    /**
     * An entry keyed by name or symbol replaces any earlier one with the same key in the
     * process-wide registry; reads of a param value go through the registry too.
     */
    override val ruleEngine: IRuleEngine = object : IRuleEngine {
        override fun registerParamGetter(paramGetter: IParamGetter<*>) {
            RulerRegistry.paramGetters[paramGetter.name()] = paramGetter
        }

        override fun getParamValue(valueName: String): Any? = RulerRegistry.paramValue(valueName)

        override fun addOperator(operator: Operator) {
            RulerRegistry.operators[operator.symbol()] = operator
        }

        override fun addFunction(func: Func) {
            RulerRegistry.functions[func.symbol()] = func
        }
    }

    override fun request(
        context: Map<String, Any?>,
        source: String,
        apiId: Int,
        checkConfigs: List<CheckConfig>?,
        decisionCallback: DecisionCallback?,
        action: (() -> Any?)?
    ): PDPResult {
        // A new session for each request, so no state carries over between calls; every argument
        // is passed on unchanged.
        return APISession().request(context, source, apiId, checkConfigs, decisionCallback, action)
    }
}
