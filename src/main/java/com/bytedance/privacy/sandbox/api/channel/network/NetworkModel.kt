package com.bytedance.privacy.sandbox.api.channel.network

import com.google.gson.annotations.SerializedName
import com.jalnemex.core.config.BootConfig

/**
 * Keys missing from the JSON keep these defaults: both escape checks off and no boot config.
 */
data class NetworkModel(
    @SerializedName("enable_check_ag_escape") var enableCheckAgEscape: Boolean = false,
    @SerializedName("enable_check_third_party_escape") var enableCheckThirdPartyEscape: Boolean = false,
    @SerializedName("net_dfid_config") var bootConfig: BootConfig? = null
)
