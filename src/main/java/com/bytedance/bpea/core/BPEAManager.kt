package com.bytedance.bpea.core

import com.bytedance.bpea.basics.ICorePowerProvider
import com.bytedance.bpea.core.checker.CorePowerProvider
import com.bytedance.bpea.core.checker.sandbox.ISandboxCheck
import com.bytedance.bpea.core.checker.sandbox.SandboxAPIFilter
import com.bytedance.pumbaa.pdp.api.IPolicyDecision
import org.json.JSONObject

/**
 * BPEA's state: debug flag, the policy decision that guarded calls ask, the certs' authorisation
 * info, the sandbox filter and check, and the core power provider that entries go through.
 */
object BPEAManager {

    @Volatile
    private var debug = false

    @Volatile
    private var policyDecision: IPolicyDecision? = null

    @Volatile
    private var certAuthInfoGetter: (() -> JSONObject?)? = null

    @Volatile
    var sandboxAPIFilter: SandboxAPIFilter? = null
        private set

    @Volatile
    var sandboxCheck: ISandboxCheck? = null
        private set

    @Volatile
    var corePowerProvider: ICorePowerProvider = CorePowerProvider
        private set

    @JvmStatic
    fun isDebug(): Boolean = debug

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun getPolicyDecision(): IPolicyDecision? = policyDecision

    @JvmStatic
    fun setPolicyDecision(policyDecision: IPolicyDecision?) {
        this.policyDecision = policyDecision
    }

    /**
     * The authorisation info, read anew at every check: `{certToken: {"data_types": [..],
     * "disabled": bool}}`. Certs that it does not name are not restricted.
     */
    @JvmStatic
    fun getCertAuthInfo(): JSONObject? = certAuthInfoGetter?.invoke()

    @JvmStatic
    fun setCertAuthInfoGetter(getter: (() -> JSONObject?)?) {
        certAuthInfoGetter = getter
    }

    @JvmStatic
    fun setSandboxAPIFilter(filter: SandboxAPIFilter?) {
        sandboxAPIFilter = filter
    }

    @JvmStatic
    fun setSandboxCheck(check: ISandboxCheck?) {
        sandboxCheck = check
    }

    @JvmStatic
    fun setCorePowerProvider(provider: ICorePowerProvider) {
        corePowerProvider = provider
    }
}
