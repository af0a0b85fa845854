package com.bytedance.bpea.core.checker.sandbox

import com.bytedance.bpea.basics.CertContext

/**
 * Says which guarded calls the sandbox controls.
 */
interface SandboxAPIFilter {
    fun isSandboxAPI(context: CertContext): Boolean
}
