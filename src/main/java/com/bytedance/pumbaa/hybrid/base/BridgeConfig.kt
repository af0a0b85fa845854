package com.bytedance.pumbaa.hybrid.base

import com.google.gson.annotations.SerializedName

/**
 * JS bridge hook switch and the bridge methods whose calls are not collected.
 */
data class BridgeConfig(
    @SerializedName("enable")
    var isEnable: Boolean = false,
    @SerializedName("ignore_bridge_method_list")
    val ignoreBridgeMethodList: List<BridgeMethod>? = null
)
