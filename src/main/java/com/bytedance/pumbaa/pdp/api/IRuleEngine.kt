/*
 * Declares the hooks of a rule engine: registering parameter getters, operators and functions, and
 * reading a parameter value by name.
 */
package com.bytedance.pumbaa.pdp.api

import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.interfaces.IParamGetter
import com.bytedance.pumbaa.ruler.base.interfaces.Operator

interface IRuleEngine {
    fun registerParamGetter(paramGetter: IParamGetter<*>)

    fun getParamValue(valueName: String): Any?

    fun addOperator(operator: Operator)

    fun addFunction(func: Func)
}
