/*
 * Declares the rule engine's entry points: validation by params alone, which picks its sources
 * itself, or by one source with optional strategy names, each with an optional functions map, and
 * lookup of a source's strategies by API id.
 */
package com.bytedance.pumbaa.ruler.adapter.api

import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.MixinModel
import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.models.StrategyExecuteResult

/**
 * The rule engine: strategies grouped by source ("guard", "guard_fuse", ...), each with rules
 * evaluated against the given params.
 */
interface IRuleEngineService :
    ICommonService<MixinModel<CommonProxy, IRuleEngineProxy>, () -> RuleEngineSettings?, Any> {

    fun validate(params: Map<String, Any?>): StrategyExecuteResult

    fun validate(params: Map<String, Any?>, functions: Map<String, Func?>): StrategyExecuteResult

    fun validate(source: String, strategyNames: List<String>?, params: Map<String, Any?>): StrategyExecuteResult

    fun validate(
        source: String,
        strategyNames: List<String>?,
        params: Map<String, Any?>,
        functions: Map<String, Func?>
    ): StrategyExecuteResult

    /**
     * Returns the names of the source's strategies that list apiId.
     */
    fun selectStrategyByApi(source: String, apiId: Int): List<String>
}
