/*
 * Holds hard-block settings parsed by Gson, where each property is read from the snake_case JSON
 * key named in its SerializedName annotation.
 */
package com.jalnemex.core.init

import com.google.gson.annotations.SerializedName

/**
 * The list properties are nullable, so readers must handle null, and the two flags default to
 * false only when omitted in a direct constructor call.
 */
data class HardBlockConfig(
    @SerializedName("block_channel_list") val blockChannelList: List<String>?,
    @SerializedName("allowed_code_list") val allowedCodeList: List<Int>?,
    @SerializedName("allowed_dfid_list") val allowedDFIDList: List<String>?,
    @SerializedName("target_rule_group_list") val targetRuleGroupList: List<String>?,
    @SerializedName("target_rule_hash_list") val targetBlockRuleHashList: List<String>?,
    @SerializedName("enable_cleanup_on_rule_mismatch") val enableCleanupOnRuleMismatch: Boolean = false,
    @SerializedName("enable_unblock_on_rule_mismatch") val enableUnBlockOnRuleMismatch: Boolean = false
)
