package com.bytedance.bpea.core.checker.sandbox

import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.getDataflowID
import com.bytedance.bpea.basics.getExtraInfo
import com.bytedance.bpea.core.BPEAManager
import com.bytedance.pumbaa.pdp.api.DecisionCallback
import com.bytedance.pumbaa.pdp.api.DecisionEvent

/**
 * Runs the sandbox check (set on BPEAManager) for the calls its filter selects: once per
 * context, either right before the original call inside a policy decision, or directly.
 */
object SandboxManager {

    private const val KEY_SANDBOX_EXECUTED = "sandboxExecuted"

    /**
     * Checks [context] in the sandbox unless it was already checked or is not a sandbox API.
     * A refusal is a BPEAException from the sandbox check.
     */
    @JvmStatic
    fun check(context: CertContext) {
        if (context.extraInfo[KEY_SANDBOX_EXECUTED] == true) return
        context.extraInfo[KEY_SANDBOX_EXECUTED] = true
        val filter = BPEAManager.sandboxAPIFilter ?: return
        val sandboxCheck = BPEAManager.sandboxCheck ?: return
        if (!filter.isSandboxAPI(context)) return
        @Suppress("UNCHECKED_CAST")
        sandboxCheck.check(
            SandboxCheckInfo(
                context.cert?.getDataflowID(),
                context.getExtraInfo(CertContext.KEY_CLASS_NAME) as? String,
                context.getExtraInfo(CertContext.KEY_METHOD_NAME) as? String,
                context.getExtraInfo(CertContext.KEY_PARAMS) as? Map<String, Any?>
            )
        )
    }

    /**
     * A decision callback that runs the sandbox check right before the original call.
     */
    @JvmStatic
    fun getPDPCallback(context: CertContext): DecisionCallback = object : DecisionCallback {
        override fun onCallOrigin(event: DecisionEvent) {
            check(context)
        }
    }

    /**
     * Makes sure the sandbox has seen [context] (e.g. when the decision skipped the original call).
     */
    @JvmStatic
    fun checkSandboxExecuted(context: CertContext) {
        check(context)
    }
}
