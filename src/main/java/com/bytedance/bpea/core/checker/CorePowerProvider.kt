/*
 * Exposes the check entry point through ICorePowerProvider by forwarding each call unchanged to
 * CertCheckCenter.check.
 */
package com.bytedance.bpea.core.checker

import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.CheckResult
import com.bytedance.bpea.basics.ICorePowerProvider

object CorePowerProvider : ICorePowerProvider {
    override fun check(context: CertContext, action: ((CheckResult) -> Any?)?): CheckResult {
        return CertCheckCenter.check(context, action)
    }
}
