/*
 * Implements IRuleEngine as a no-op: getters, operators and functions are discarded, and every
 * parameter lookup returns null.
 */
package com.bytedance.pumbaa.pdp.api

import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.interfaces.IParamGetter
import com.bytedance.pumbaa.ruler.base.interfaces.Operator

internal class EmptyRuleEngine : IRuleEngine {
    override fun registerParamGetter(paramGetter: IParamGetter<*>) {
    }

    /**
     * Returns null even after registerParamGetter, since nothing is kept.
     */
    override fun getParamValue(valueName: String): Any? {
        return null
    }

    override fun addOperator(operator: Operator) {
    }

    override fun addFunction(func: Func) {
    }
}
