package com.bytedance.helios.api.rule

/**
 * A custom check of an API call's parameters; true when the call is allowed.
 */
interface ParameterChecker {
    fun check(apiId: Int, parameters: Array<out Any?>?): Boolean
}
