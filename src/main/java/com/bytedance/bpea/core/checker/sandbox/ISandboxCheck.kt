package com.bytedance.bpea.core.checker.sandbox

import com.bytedance.bpea.basics.CheckResult

/**
 * The sandbox's decision on one call; it refuses by throwing a BPEAException.
 */
interface ISandboxCheck {
    fun check(sandboxCheckInfo: SandboxCheckInfo): CheckResult
}
