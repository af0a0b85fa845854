/*
 * Keeps the hard-block configuration and current rule group in one process-wide object and decides
 * whether a channel's result is blocked. Each setter stores its value, recomputes the cached
 * target-group flag and pushes the settings to the native layer, so the native copy follows every
 * change. isResultNeedHardBlock reads the cached flag instead of recomputing it, so a setter must
 * run before results are judged.
 */
package com.jalnemex.core.init

import android.util.Log
import ttp.orbu.sdk.Channel

object HardBlockConfigManager {
    @Volatile
    private var hardBlockConfig: HardBlockConfig? = null

    private var currentRuleGroup: String? = null
    /**
     * Cached result of isTargetRuleGroup(), and it stays false until either setter runs.
     */
    private var isTargetRuleGroup = false

    fun setConfig(config: HardBlockConfig?) {
        hardBlockConfig = config
        updateConfig()
    }

    fun setCurrentRuleGroup(ruleGroup: String?) {
        currentRuleGroup = ruleGroup
        updateConfig()
    }

    private fun updateConfig() {
        // This is recomputed before injection because injectNativeConfig sends this cached value
        // to native code.
        isTargetRuleGroup = isTargetRuleGroup()
        injectNativeConfig()
        Log.d(
            "HardBlockConfigManager",
            "update config . currentRuleGroup: ${currentRuleGroup}, isTargetRuleGroup: $isTargetRuleGroup , hardBlockConfig: $hardBlockConfig"
        )
    }

    fun isChannelNeedHardBlock(channel: Channel): Boolean {
        return hardBlockConfig?.blockChannelList?.contains(channel.name) ?: false
    }

    fun isTargetRuleGroup(): Boolean {
        // A one-element list holding "*" matches every group, even a null one. Otherwise the
        // current group must be listed: ["A","B"] with "B" gives true, and a null list gives
        // false.
        if (hardBlockConfig?.targetRuleGroupList?.size == 1 && hardBlockConfig?.targetRuleGroupList?.get(
                0
            ) == "*"
        ) return true
        return hardBlockConfig?.targetRuleGroupList?.contains(currentRuleGroup) ?: false
    }

    fun isResultNeedHardBlock(channel: Channel, dfid: String?, returnCode: Int): Boolean {
        var ruleMismatchBlock = false
        if (isChannelNeedHardBlock(channel) && isTargetRuleGroup) {
            // 若不在 allowedCodeList 或 allowedDFIDList 中的，均 block
            if (!hardBlockConfig?.allowedCodeList.isNullOrEmpty()) {
                // For example, allowed codes [200], returnCode 403, dfid "abc" and allowed DFIDs
                // ["ABC"] stay unblocked. An empty code list never blocks, and a null DFID list
                // blocks every unlisted code.
                if (hardBlockConfig?.allowedCodeList?.contains(returnCode) == false) {
                    if (hardBlockConfig?.allowedDFIDList?.any {
                            it.equals(dfid, ignoreCase = true)
                        } != true) {
                        ruleMismatchBlock = true
                    }
                }
            }
        }

        if (hardBlockConfig?.enableUnBlockOnRuleMismatch == true) {
            // With this flag on, a block stands only if the native check also returns true, so it
            // can clear a block but never add one.
            ruleMismatchBlock = ruleMismatchBlock && TTKNativeNetworkManager.inTargetBlockRuleHashList()
        }

        return ruleMismatchBlock
    }

    // 将 hard block 配置同步到 native 层
    fun injectNativeConfig() {
        val isChannelNeedHardBlock = isChannelNeedHardBlock(Channel.NETWORK)
        val isTargetRuleGroup = isTargetRuleGroup
        val enableUnBlockOnRuleMismatch = hardBlockConfig?.enableUnBlockOnRuleMismatch == true
        val allowedCodeList = hardBlockConfig?.allowedCodeList
        TTKNativeNetworkManager.setNativeHardBlockConfig(
            isChannelNeedHardBlock,
            isTargetRuleGroup,
            enableUnBlockOnRuleMismatch,
            allowedCodeList,
            hardBlockConfig?.allowedDFIDList
        )
    }

    fun enableCleanupOnRuleMismatch(): Boolean {
        return hardBlockConfig?.enableCleanupOnRuleMismatch == true
    }

    fun inTargetBlockRuleHashList(ruleHash: String?): Boolean {
        return if (ruleHash.isNullOrEmpty()) false else (hardBlockConfig?.targetBlockRuleHashList?.contains(
            ruleHash
        ) ?: false)
    }
}
