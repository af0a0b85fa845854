package com.bytedance.pumbaa.ruler.adapter

import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.interfaces.IParamGetter
import com.bytedance.pumbaa.ruler.base.interfaces.Operator
import java.util.concurrent.ConcurrentHashMap

/**
 * Parameter getters, functions and operators registered for the rules (through the policy
 * decision's rule engine); the rule engine reads them while it evaluates.
 */
object RulerRegistry {
    val paramGetters = ConcurrentHashMap<String, IParamGetter<*>>()
    val functions = ConcurrentHashMap<String, Func>()
    val operators = ConcurrentHashMap<String, Operator>()

    fun paramValue(name: String): Any? = paramGetters[name]?.get()
}
