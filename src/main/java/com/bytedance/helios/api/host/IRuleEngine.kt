package com.bytedance.helios.api.host

import com.bytedance.pumbaa.pdp.api.CheckConfig
import com.bytedance.pumbaa.pdp.api.PDPResult
import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.interfaces.IParamGetter
import com.bytedance.pumbaa.ruler.base.interfaces.Operator
import com.bytedance.pumbaa.ruler.base.models.StrategyExecuteResult

/**
 * Operators, functions and param getters registered here extend what strategy JSON can use: a
 * getter's value is referenced there by the same path that getParamValue takes. request takes a
 * source and an apiId. selectStrategyByApi gives strategy names for a source and apiId. These
 * names can be passed to the validate overload that takes a source, and ruleFunctions are handed
 * to that single validation.
 */
interface IRuleEngine {

    /**
     * Adds custom ruler operate.
     * @param operator The operate to add
     */
    fun addOperator(operator: Operator)

    /**
     * Adds custom ruler function.
     * @param func The function to add
     */
    fun addFunction(func: Func)

    /**
     * Registers param getter.
     * @param paramGetter param getter
     */
    fun registerParamGetter(paramGetter: IParamGetter<*>)

    /**
     * Gets param value by path.
     * The param value is provided by registerParamGetter,
     * and can be referenced in strategy json by the same path.
     * @param valueName param value path in strategy json
     */
    fun getParamValue(valueName: String): Any

    /**
     * Sends permission request with source name.
     * Ruler engine will choose strategies of the source and perform validation.
     * @param context context parameter of Strategy.
     * @param source permission source
     * @param apiId api id
     * @return api check result
     */
    fun request(context: Map<String, Any>, source: String, apiId: Int, checkConfigs: List<CheckConfig>? = null, action: (() -> Any)? = null): PDPResult

    /**
     * Select strategies to use.
     */
    fun selectStrategyByApi(source: String, apiId: Int): List<String>

    /**
     * Validates with source and specified strategy names.
     * @param params params to validate
     * @param ruleFunctions functions to rule
     * @return validated result
     */
    fun validate(source: String, strategyNames: List<String>, params: Map<String, Any?>, ruleFunctions: Map<String, Func> = emptyMap()): StrategyExecuteResult

    /**
     * Validates params.
     * @param params params to validate
     * @param ruleFunctions functions to rule
     * @return validated result
     */
    fun validate(params: Map<String, Any?>, ruleFunctions: Map<String, Func> = emptyMap()): StrategyExecuteResult
}
