package com.bytedance.bpea.basics

/**
 * One step of a BPEA pipeline. Needs a public no-argument constructor.
 */
interface CertChecker {
    fun name(): String

    fun check(context: CertContext): CheckResult
}
