package com.bytedance.bpea.entry.common

import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.core.BPEAManager

/**
 * The common path of the guarded entries: check the call's cert context and, if it passes, run
 * the call. A refusal is thrown as BPEAException.
 */
object BaseAuthEntry {
    @JvmStatic
    @Throws(BPEAException::class)
    fun <T> checkAndCall(context: CertContext, action: () -> T): T {
        val result = BPEAManager.corePowerProvider.check(context) { action() }
        @Suppress("UNCHECKED_CAST")
        return result.actionData as T
    }
}
