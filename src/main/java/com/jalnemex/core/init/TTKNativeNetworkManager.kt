package com.jalnemex.core.init

import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.mob.ITTKNativeCallback
import com.jalnemex.core.mob.MobUtils

/**
 * The network guard of the host's native HTTP stack. It keeps the hard-block settings and the
 * activation strategy the native side reads, and validates a native request through TTKOrbu,
 * telling the callback the verdict.
 */
object TTKNativeNetworkManager {
    @Volatile
    private var callback: ITTKNativeCallback? = null

    @Volatile
    private var soLoaded = false

    @Volatile
    var activeStrategy: Int = 0
        private set

    @Volatile
    var hardBlockNetwork = false
        private set
    @Volatile
    var targetRuleGroup = false
        private set
    @Volatile
    var unblockOnRuleMismatch = false
        private set
    @Volatile
    var allowedCodes: List<Int> = emptyList()
        private set
    @Volatile
    var allowedDfids: List<String> = emptyList()
        private set

    fun setTTKNativeCallback(callback: ITTKNativeCallback?) {
        this.callback = callback
    }

    fun setNativeHardBlockConfig(
        isChannelNeedHardBlock: Boolean,
        isTargetRuleGroup: Boolean,
        enableUnBlockOnRuleMismatch: Boolean,
        allowedCodeList: List<Int>?,
        allowedDfidList: List<String>?,
    ) {
        hardBlockNetwork = isChannelNeedHardBlock
        targetRuleGroup = isTargetRuleGroup
        unblockOnRuleMismatch = enableUnBlockOnRuleMismatch
        allowedCodes = allowedCodeList.orEmpty()
        allowedDfids = allowedDfidList.orEmpty()
    }

    /** True when the rule program in use is one that hard blocking targets. */
    fun inTargetBlockRuleHashList(): Boolean = HardBlockConfigManager.inTargetBlockRuleHashList(TTKOrbu.getRuleHash())

    @Volatile
    var pumbaaMode: Int = 0
        private set

    /**
     * Records the mode and loads the native network guard (libpumbaa-network) that the host's
     * native HTTP stack asks about each request; isSoLoaded reports whether it loaded.
     */
    fun loadPumbaa(mode: Int) {
        pumbaaMode = mode
        if (!soLoaded) soLoaded = runCatching { System.loadLibrary("pumbaa-network") }.isSuccess
    }

    fun isSoLoaded(): Boolean = soLoaded

    /** Records the strategy the SDK was activated with (see ITTKOrbusActiveCallback). */
    fun active(strategy: Int) {
        activeStrategy = strategy
    }

    /** Checks one request of the native stack in the native guard: 0 when it is blocked, 1 when it goes on. */
    @JvmStatic
    external fun doNativeNetworkValidate(
        method: String?,
        url: String?,
        headers: Map<String, String>?,
        body: ByteArray?,
        bodyLength: Int,
        dataflowId: String?,
        source: Int,
    ): Int

    /**
     * The native guard's up-call for one request: the SDK's verdict, told to the callback. Returns
     * whether the request is blocked.
     */
    @JvmStatic
    fun validateNativeRequest(
        method: String?,
        url: String?,
        headers: Map<String, String>?,
        body: ByteArray?,
        bodyLength: Int,
        dataflowId: String?,
    ): Boolean {
        val start = MobUtils.getCurMillis()
        val traceContext = mutableMapOf<String, String>()
        dataflowId?.let { traceContext["x-tt-dataflow-id"] = it }
        val response = TTKOrbu.shouldInterceptTTKRequest(
            TTKNetworkRequest(url, method, headers?.mapValues { listOf(it.value) }, body?.copyOf(bodyLength.coerceIn(0, body.size)), traceContext)
        )
        val status = getStatusCode(response)
        callback?.onNativeNetworkEvent(
            method, url, headers?.toString(), body?.let { String(it, 0, bodyLength.coerceIn(0, it.size)) }, dataflowId,
            status, (MobUtils.getCurMillis() - start).toInt(), hardBlockNetwork, isBlock(response),
        )
        return isBlock(response)
    }
}
