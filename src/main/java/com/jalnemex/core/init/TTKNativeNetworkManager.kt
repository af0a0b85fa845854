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

    private val soLoaded = false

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
     * Records the mode for the native guard. This build has no native HTTP stack, so nothing is
     * loaded and isSoLoaded stays false: native requests come in through doNativeNetworkValidate.
     */
    fun loadPumbaa(mode: Int) {
        pumbaaMode = mode
    }

    fun isSoLoaded(): Boolean = soLoaded

    /** Records the strategy the SDK was activated with (see ITTKOrbusActiveCallback). */
    fun active(strategy: Int) {
        activeStrategy = strategy
    }

    /**
     * Checks one request of the native stack: returns the SDK's status code (0 passes) and tells
     * the callback what was decided.
     */
    fun doNativeNetworkValidate(
        method: String?,
        url: String?,
        headers: Map<String, String>?,
        body: ByteArray?,
        bodyLength: Int,
        dataflowId: String?,
        source: Int,
    ): Int {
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
        return status
    }
}
