package com.bytedance.bpea.basics

/**
 * Checks a guarded call and, if it passes, runs [action]; its value is the result's actionData.
 */
interface ICorePowerProvider {
    fun check(context: CertContext, action: ((CheckResult) -> Any?)?): CheckResult
}
